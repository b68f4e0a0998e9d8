/* Stand-in for the EaseMob chat demo UI library (not served): holder of the chat account. This is
 * a plain holder, not an android Application. */
package com.easemob.chatuidemo;

public class DemoApplication {
	private static final DemoApplication sInstance = new DemoApplication();
	/** Nickname shown to chat partners; empty until set. */
	public static String currentUserNick = "";

	private String mUserName;
	private String mPassword;

	public static DemoApplication getInstance() {
		return sInstance;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public void setPassword(String password) {
		mPassword = password;
	}
}
