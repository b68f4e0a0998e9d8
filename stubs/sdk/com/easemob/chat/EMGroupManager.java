/* Stand-in for the EaseMob chat SDK (not served): group manager. */
package com.easemob.chat;

/** The stand-in service keeps no groups, so loading finds none. */
public class EMGroupManager {
	private static final EMGroupManager sInstance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return sInstance;
	}

	/** Loads the signed-in user's groups from local storage (there are none). */
	public void loadAllGroups() {
	}
}
