/*
 * Stores string settings by key in a private SharedPreferences file named "systemParam"; the
 * overloads open it, read with a default, or write a value.
 */
package com.belnelia.docstudiopatient.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemParamUtil {
	/**
	 * 系统参数保存用的 SharedPreferences
	 */
	public static SharedPreferences getConfig(Context context) {
		return context.getSharedPreferences("systemParam", Context.MODE_PRIVATE);
	}

	public static String getConfig(Context context, String configName, String defVal) {
		SharedPreferences config = getConfig(context);
		return config.getString(configName, defVal);
	}

	public static void setConfig(Context context, String configName,
			String setValue) {
		SharedPreferences config = getConfig(context);
		SharedPreferences.Editor editor = config.edit();
		editor.putString(configName, setValue);
		// commit writes to disk synchronously on the calling thread; its boolean result is ignored
		// here.
		editor.commit();
	}

}
