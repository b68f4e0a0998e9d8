/* Stand-in for the xUtils 2 library (not served): logging helper, writes to android.util.Log. */
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {

	private LogUtils() {
	}

	public static void i(String content) {
		Log.i(callerTag(), String.valueOf(content));
	}

	private static String callerTag() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace.length < 3) {
			return "LogUtils";
		}
		String name = trace[2].getClassName();
		return name.substring(name.lastIndexOf('.') + 1) + "." + trace[2].getMethodName();
	}
}
