/* Stand-in for the AnyChat video SDK (not served): the core object, together with its server and
 * the doctor at the other end of the call. */
package com.bairuitech.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * One object per process. Connect, Login and EnterRoom answer through the registered event
 * objects on the main thread. Every room already holds a doctor (a second user, named "doctor" +
 * id); once this user is in the room the doctor sends a video-call request (event 1). Replying
 * with VideoCallControl(2, doctor, 0, ...) starts the call (event 3), a reply with a non-zero error
 * code refuses it (event 4). VideoCallControl(4, doctor, ...) ends the call on the doctor's side.
 * Nothing here touches a camera, a microphone or the network.
 */
public class AnyChatCoreSDK {
	/** Answers for calls that cannot be served in the current state. */
	private static final int ERR_NOT_CONNECTED = 1;
	private static final int ERR_BAD_ARGUMENT = 2;
	private static final int ERR_NO_CALL = 3;

	private static final int CALL_NONE = 0;
	private static final int CALL_REQUESTED = 1;
	private static final int CALL_RUNNING = 2;

	public static AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();
	public AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();
	public AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();

	private static AnyChatCoreSDK sInstance;
	private static final Map<Integer, Integer> sOptions = new HashMap<Integer, Integer>();
	/** User ids handed out by the stand-in server, the same sequence in every run. */
	private static int sNextUserId = 1001;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<Integer, String> mUserNames = new HashMap<Integer, String>();

	private AnyChatBaseEvent mBaseEvent;
	private AnyChatVideoCallEvent mVideoCallEvent;
	private AnyChatStateChgEvent mStateChgEvent;
	private AnyChatUserInfoEvent mUserInfoEvent;

	/** 0 not connected yet, 1 connected, -1 the last Connect failed. */
	private int mConnectState = 0;
	private int mSelfUserId = -1;
	private int mPendingRoomId = -1;
	private int mRoomId = -1;
	private int mDoctorUserId = -1;
	private int mCallState = CALL_NONE;
	private String mVideoCapture;
	/** Raised by LeaveRoom, Logout and Release: answers posted before are then dropped. */
	private int mSession = 0;

	private AnyChatCoreSDK() {
	}

	public static synchronized AnyChatCoreSDK getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AnyChatCoreSDK();
		}
		return sInstance;
	}

	public void SetBaseEvent(AnyChatBaseEvent e) {
		mBaseEvent = e;
	}

	public void SetVideoCallEvent(AnyChatVideoCallEvent e) {
		mVideoCallEvent = e;
	}

	public void SetStateChgEvent(AnyChatStateChgEvent e) {
		mStateChgEvent = e;
	}

	public void SetUserInfoEvent(AnyChatUserInfoEvent e) {
		mUserInfoEvent = e;
	}

	public int InitSDK(int osVersion, int flags) {
		return 0;
	}

	public static int SetSDKOptionInt(int optName, int value) {
		synchronized (sOptions) {
			sOptions.put(optName, value);
		}
		return 0;
	}

	/** The value last set for this option, 0 when it was never set. */
	public static int GetSDKOptionInt(int optName) {
		synchronized (sOptions) {
			Integer v = sOptions.get(optName);
			return v == null ? 0 : v;
		}
	}

	public int Connect(String address, int port) {
		final boolean ok = address != null && address.trim().length() > 0
				&& port > 0 && port < 65536;
		mConnectState = ok ? 1 : -1;
		post(new Runnable() {
			public void run() {
				if (mBaseEvent != null) {
					mBaseEvent.OnAnyChatConnectMessage(ok);
				}
			}
		});
		return ok ? 0 : ERR_BAD_ARGUMENT;
	}

	public int Login(String userName, String password) {
		if (mConnectState != 1 || userName == null || userName.length() == 0) {
			final int err = mConnectState != 1 ? ERR_NOT_CONNECTED : ERR_BAD_ARGUMENT;
			post(new Runnable() {
				public void run() {
					if (mBaseEvent != null) {
						mBaseEvent.OnAnyChatLoginMessage(-1, err);
					}
				}
			});
			return err;
		}
		final int userId = nextUserId();
		mSelfUserId = userId;
		mUserNames.put(userId, userName);
		post(new Runnable() {
			public void run() {
				if (mBaseEvent != null) {
					mBaseEvent.OnAnyChatLoginMessage(userId, 0);
				}
			}
		});
		if (mPendingRoomId != -1) {
			int room = mPendingRoomId;
			mPendingRoomId = -1;
			enterRoom(room);
		}
		return 0;
	}

	/** Before Login the room is remembered and entered once the login succeeds. */
	public int EnterRoom(final int roomId, String password) {
		if (mConnectState == -1) {
			post(new Runnable() {
				public void run() {
					if (mBaseEvent != null) {
						mBaseEvent.OnAnyChatEnterRoomMessage(roomId, ERR_NOT_CONNECTED);
					}
				}
			});
			return ERR_NOT_CONNECTED;
		}
		if (mSelfUserId == -1) {
			mPendingRoomId = roomId;
			return 0;
		}
		enterRoom(roomId);
		return 0;
	}

	private void enterRoom(final int roomId) {
		mRoomId = roomId;
		final int doctor = nextUserId();
		mDoctorUserId = doctor;
		mUserNames.put(doctor, "doctor" + doctor);
		mCallState = CALL_REQUESTED;
		post(new Runnable() {
			public void run() {
				if (mBaseEvent != null) {
					mBaseEvent.OnAnyChatEnterRoomMessage(roomId, 0);
				}
			}
		});
		post(new Runnable() {
			public void run() {
				if (mBaseEvent != null) {
					mBaseEvent.OnAnyChatOnlineUserMessage(1, roomId);
				}
			}
		});
		// 医生看到患者进入房间后发起呼叫
		postCallEvent(1, doctor, 0, 0, 0, "");
	}

	public int LeaveRoom(int roomId) {
		mPendingRoomId = -1;
		if (mRoomId != -1 && (roomId == -1 || roomId == mRoomId)) {
			mRoomId = -1;
			mDoctorUserId = -1;
			mCallState = CALL_NONE;
			mSession++;
		}
		return 0;
	}

	public int Logout() {
		LeaveRoom(-1);
		mSelfUserId = -1;
		mSession++;
		return 0;
	}

	public int Release() {
		Logout();
		mConnectState = 0;
		mBaseEvent = null;
		mVideoCallEvent = null;
		mStateChgEvent = null;
		mUserInfoEvent = null;
		return 0;
	}

	/**
	 * dwEventType 2 answers the doctor's request (dwErrorCode 0 accepts, anything else refuses),
	 * 4 ends the running call. Other types are not served by the stand-in.
	 */
	public int VideoCallControl(int dwEventType, int dwUserId, int dwErrorCode,
			int dwFlags, int dwParam, String szUserStr) {
		if (dwUserId != mDoctorUserId || mDoctorUserId == -1) {
			return ERR_NO_CALL;
		}
		if (dwEventType == 2 && mCallState == CALL_REQUESTED) {
			if (dwErrorCode == 0) {
				mCallState = CALL_RUNNING;
				postCallEvent(3, dwUserId, 0, dwFlags, mRoomId, "");
			} else {
				mCallState = CALL_NONE;
				postCallEvent(4, dwUserId, dwErrorCode, 0, 0, "");
			}
			return 0;
		}
		if (dwEventType == 4 && mCallState != CALL_NONE) {
			// 医生一端收到结束通知，本端不再回调
			mCallState = CALL_NONE;
			return 0;
		}
		return ERR_NO_CALL;
	}

	/** For tests: the doctor hangs up the running call, which reaches this side as event 4. */
	public void simulateRemoteFinish() {
		if (mCallState == CALL_RUNNING) {
			mCallState = CALL_NONE;
			postCallEvent(4, mDoctorUserId, 0, 0, 0, "");
		}
	}

	/** For tests: the server drops the connection, which reaches this side as a link close. */
	public void simulateLinkClose() {
		mCallState = CALL_NONE;
		post(new Runnable() {
			public void run() {
				if (mBaseEvent != null) {
					mBaseEvent.OnAnyChatLinkCloseMessage(0);
				}
			}
		});
	}

	/**
	 * Opens (1) or closes (0) a user's video; -1 is this user. Opening the doctor's video during
	 * the call reports the doctor's camera as open (state 2).
	 */
	public int UserCameraControl(final int dwUserId, int bOpen) {
		if (bOpen == 1 && dwUserId == mDoctorUserId && mCallState == CALL_RUNNING) {
			post(new Runnable() {
				public void run() {
					if (mStateChgEvent != null) {
						mStateChgEvent.OnAnyChatCameraStateChgMessage(dwUserId, 2);
					}
				}
			});
		}
		return isKnownUser(dwUserId) ? 0 : ERR_BAD_ARGUMENT;
	}

	public int UserSpeakControl(int dwUserId, int bOpen) {
		return isKnownUser(dwUserId) ? 0 : ERR_BAD_ARGUMENT;
	}

	/** Name used at login for this user, "doctor" + id for the doctor, null when unknown. */
	public String GetUserName(int dwUserId) {
		if (dwUserId == -1) {
			dwUserId = mSelfUserId;
		}
		return mUserNames.get(dwUserId);
	}

	/** The other users in the room: the doctor, while this user is in the room. */
	public int[] GetOnlineUser() {
		if (mRoomId != -1 && mDoctorUserId != -1) {
			return new int[] { mDoctorUserId };
		}
		return new int[0];
	}

	/**
	 * Network status (12) is 0, the best, for every user in the room; other states read 0 too.
	 * -1 for users not in the room.
	 */
	public int QueryUserStateInt(int dwUserId, int infoName) {
		if (!isKnownUser(dwUserId) || mRoomId == -1) {
			return -1;
		}
		return 0;
	}

	/** Capture devices: none without a camera. */
	public String[] EnumVideoCapture() {
		return new String[0];
	}

	public int SelectVideoCapture(String deviceName) {
		mVideoCapture = deviceName;
		return 0;
	}

	private boolean isKnownUser(int userId) {
		return userId == -1 || userId == mSelfUserId
				|| (mDoctorUserId != -1 && userId == mDoctorUserId);
	}

	private static synchronized int nextUserId() {
		return sNextUserId++;
	}

	private void postCallEvent(final int type, final int userId, final int errorCode,
			final int flags, final int param, final String userStr) {
		post(new Runnable() {
			public void run() {
				if (mVideoCallEvent != null) {
					mVideoCallEvent.OnAnyChatVideoCallEvent(type, userId, errorCode, flags,
							param, userStr);
				}
			}
		});
	}

	/** Runs the answer on the main thread, unless the room or session was left in between. */
	private void post(final Runnable r) {
		final int session = mSession;
		mHandler.post(new Runnable() {
			public void run() {
				if (session == mSession) {
					r.run();
				}
			}
		});
	}
}
