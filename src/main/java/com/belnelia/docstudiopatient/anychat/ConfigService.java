/*
 * Reads the video call settings from the private "anychat_video_config" SharedPreferences into a
 * new ConfigEntity. Each key is read with the entity's own field as its default, so a key that was
 * never saved keeps the ConfigEntity default. Only reading happens here.
 */
package com.belnelia.docstudiopatient.anychat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 视频参数保存在 SharedPreferences 中，没有保存过的项使用 {@link ConfigEntity} 的默认值
 */
public class ConfigService {
	/**
	 * Any code that saves settings must use this file name, and the same key strings, which match
	 * the field names.
	 */
	private static final String PREFS = "anychat_video_config";

	public static ConfigEntity LoadConfig(Context context) {
		// Each call builds a fresh entity whose initialisers supply the defaults; for example, if
		// only "videoFps" = 15 was saved, the result has 15 fps and a resolution of 320x240.
		ConfigEntity c = new ConfigEntity();
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		c.configMode = sp.getInt("configMode", c.configMode);
		c.resolution_width = sp.getInt("resolution_width", c.resolution_width);
		c.resolution_height = sp.getInt("resolution_height", c.resolution_height);
		c.videoBitrate = sp.getInt("videoBitrate", c.videoBitrate);
		c.videoFps = sp.getInt("videoFps", c.videoFps);
		c.videoQuality = sp.getInt("videoQuality", c.videoQuality);
		c.videoPreset = sp.getInt("videoPreset", c.videoPreset);
		c.videoOverlay = sp.getInt("videoOverlay", c.videoOverlay);
		c.videorotatemode = sp.getInt("videorotatemode", c.videorotatemode);
		c.fixcolordeviation = sp.getInt("fixcolordeviation", c.fixcolordeviation);
		c.videoShowGPURender = sp.getInt("videoShowGPURender", c.videoShowGPURender);
		c.enableP2P = sp.getInt("enableP2P", c.enableP2P);
		c.useHWCodec = sp.getInt("useHWCodec", c.useHWCodec);
		c.enableAEC = sp.getInt("enableAEC", c.enableAEC);
		return c;
	}
}
