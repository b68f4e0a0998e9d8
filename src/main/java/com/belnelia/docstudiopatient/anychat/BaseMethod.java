/*
 * Formats a number of seconds as clock text for the call screens.
 */
package com.belnelia.docstudiopatient.anychat;

import java.util.Locale;

/**
 * 视频/语音通话界面的公共方法
 */
public class BaseMethod {

	/**
	 * 剩余时间显示：一小时以内为 "mm:ss"，否则为 "hh:mm:ss"。负数按 0 显示。
	 */
	public static String getTimeShowString(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// For example 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "01:02:05"; 125
		// seconds gives "02:05".
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		if (hour > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
		}
		return String.format(Locale.US, "%02d:%02d", minute, second);
	}
}
