/* Stand-in for the AnyChat video SDK (not served): the connection, login and room callbacks. */
package com.bairuitech.anychat;

/**
 * Answers to Connect, Login and EnterRoom, and changes of the users in the room. Every call
 * arrives on the main thread.
 */
public interface AnyChatBaseEvent {
	/** Connect finished; false when the server address was unusable. */
	void OnAnyChatConnectMessage(boolean bSuccess);

	/** Login finished; dwUserId is the id the server gave this user, dwErrorCode 0 on success. */
	void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode);

	/** EnterRoom finished; dwErrorCode 0 on success. */
	void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode);

	/** After entering a room: how many other users are in it (see GetOnlineUser). */
	void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId);

	/** Another user entered (bEnter true) or left the room. */
	void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter);

	/** The link to the server closed. */
	void OnAnyChatLinkCloseMessage(int dwErrorCode);
}
