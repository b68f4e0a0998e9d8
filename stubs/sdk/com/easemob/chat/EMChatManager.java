/* Stand-in for the EaseMob chat SDK (not served): the chat manager, i.e. the sign-in to the chat
 * service. */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs a user in and out. Callbacks and listeners are called on the main thread. The connection
 * listeners hear "signed in on another device" only when the other side says so: a test calls
 * {@link #simulateConflict()}.
 */
public class EMChatManager {
	private static final EMChatManager sInstance = new EMChatManager();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<EMConnectionListener> mListeners = new ArrayList<EMConnectionListener>();
	private String mCurrentUser;
	private String mCurrentNick;

	public static EMChatManager getInstance() {
		return sInstance;
	}

	/** Succeeds for any non-empty user name and password. */
	public void login(final String userName, final String password, final EMCallBack callback) {
		mHandler.post(new Runnable() {
			public void run() {
				if (userName == null || userName.length() == 0 || password == null
						|| password.length() == 0) {
					if (callback != null) {
						callback.onError(EMError.INVALID_USER_NAME_OR_PASSWORD, "用户名或密码为空");
					}
					return;
				}
				mCurrentUser = userName;
				for (EMConnectionListener l : new ArrayList<EMConnectionListener>(mListeners)) {
					l.onConnected();
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/** Loads the signed-in user's conversations from local storage (none are kept). */
	public void loadAllConversations() {
	}

	/** Sets the nickname others see; false when nobody is signed in. */
	public boolean updateCurrentUserNick(String nick) {
		if (mCurrentUser == null) {
			return false;
		}
		mCurrentNick = nick;
		return true;
	}

	public void logout() {
		mCurrentUser = null;
		mCurrentNick = null;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * For tests: the service reports that the account signed in on another device. This device
	 * is signed out and every listener hears onDisconnected(EMError.CONNECTION_CONFLICT).
	 */
	public void simulateConflict() {
		mHandler.post(new Runnable() {
			public void run() {
				logout();
				for (EMConnectionListener l : new ArrayList<EMConnectionListener>(mListeners)) {
					l.onDisconnected(EMError.CONNECTION_CONFLICT);
				}
			}
		});
	}
}
