/* Stand-in for the AnyChat video SDK (not served): the video-call signalling callback. */
package com.bairuitech.anychat;

/**
 * Call signalling between two users. dwEventType: 1 request, 2 reply (a cancelled request when it
 * reaches the callee), 3 start, 4 finish. Calls arrive on the main thread.
 */
public interface AnyChatVideoCallEvent {
	void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode,
			int dwFlags, int dwParam, String userStr);
}
