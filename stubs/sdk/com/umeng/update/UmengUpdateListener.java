/* Stand-in for the Umeng update SDK (not served): hears the result of UmengUpdateAgent.update. */
package com.umeng.update;

public interface UmengUpdateListener {
	/** status 0 update, 1 no update, 2 not on Wi-Fi, 3 timeout; info is null unless there is an update. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
