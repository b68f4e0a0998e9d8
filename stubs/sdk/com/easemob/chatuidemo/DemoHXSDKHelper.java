/* Stand-in for the EaseMob chat demo UI library (not served): the SDK helper, used for logout. */
package com.easemob.chatuidemo;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper {
	private static final DemoHXSDKHelper sInstance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return sInstance;
	}

	/**
	 * Signs out of the chat service and forgets the stored account. unbindDeviceToken would stop
	 * push delivery to this device; the stand-in has no push. callback may be null.
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		DemoApplication.getInstance().setUserName(null);
		DemoApplication.getInstance().setPassword(null);
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
