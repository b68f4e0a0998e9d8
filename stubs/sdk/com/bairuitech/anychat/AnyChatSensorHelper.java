/* Stand-in for the AnyChat video SDK (not served): the orientation sensor helper. */
package com.bairuitech.anychat;

import android.content.Context;

/** Would follow the device orientation to rotate the local video. Here it only holds the context while it is on. */
public class AnyChatSensorHelper {
	private Context mContext;

	public void InitSensor(Context context) {
		mContext = context;
	}

	public void DestroySensor() {
		mContext = null;
	}
}
