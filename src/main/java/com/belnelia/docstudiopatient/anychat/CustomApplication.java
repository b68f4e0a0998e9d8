/*
 * Application subclass that holds the other party of the current call; BussinessCenter sets the id
 * and DialogFactory reads the name.
 */
package com.belnelia.docstudiopatient.anychat;

import android.app.Application;

/**
 * 保存当前视频/语音通话对方（医生）的信息，供通话界面读取
 */
public class CustomApplication extends Application {
	/**
	 * -1 until onVideoCallStart stores the caller's id.
	 */
	private int targetUserId = -1; // 对方的AnyChat用户id
	/**
	 * When this is null or empty, DialogFactory asks the SDK for the name.
	 */
	private String targetUserName; // 对方显示的名字

	public int getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(int targetUserId) {
		this.targetUserId = targetUserId;
	}

	public String getTargetUserName() {
		return targetUserName;
	}

	public void setTargetUserName(String targetUserName) {
		this.targetUserName = targetUserName;
	}
}
