/* Stand-in for the AnyChat video SDK (not served): device state callbacks of the users in the room. */
package com.bairuitech.anychat;

/**
 * State changes of the other users' devices. OnAnyChatCameraStateChgMessage reports dwState 2 when
 * that user's camera is open and sending, 0 when it is closed.
 */
public interface AnyChatStateChgEvent {
	void OnAnyChatMicStateChgMessage(int dwUserId, boolean bOpenMic);

	void OnAnyChatCameraStateChgMessage(int dwUserId, int dwState);

	void OnAnyChatChatModeChgMessage(int dwUserId, boolean bPublicChat);

	void OnAnyChatActiveStateChgMessage(int dwUserId, int dwState);

	void OnAnyChatP2PConnectStateMessage(int dwUserId, int dwState);
}
