/* Stand-in for the EaseMob chat SDK (not served): result callback of chat-service calls. */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
