/* Stand-in for the AnyChat video SDK (not served): user information callbacks. */
package com.bairuitech.anychat;

/** User information and friend status changes (the stand-in has no friend lists, so it never calls them). */
public interface AnyChatUserInfoEvent {
	void OnAnyChatUserInfoUpdate(int dwUserId, int dwType);

	void OnAnyChatFriendStatus(int dwUserId, int dwStatus);
}
