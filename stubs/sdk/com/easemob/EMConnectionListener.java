/* Stand-in for the EaseMob chat SDK (not served): connection state listener. */
package com.easemob;

/** Hears the chat connection come up, or go down with a reason from EMError. */
public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
