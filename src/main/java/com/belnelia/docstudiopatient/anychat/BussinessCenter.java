/*
 * Process-wide singleton that tracks the AnyChat caller id through a call and opens the call
 * screen when a call starts. Static fields hold the foreground Context and the local user's id and
 * name, which other screens set. onVideoCallStart picks the voice or the video screen by order
 * type and launches it from mContext, or from the Application when mContext is unset. realse
 * clears the caller and those static fields.
 */
package com.belnelia.docstudiopatient.anychat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belnelia.docstudiopatient.WaitRoomActivity;

/**
 * 视频/语音呼叫的业务处理：记录呼叫方、通话开始时打开通话界面
 */
public class BussinessCenter {
	/**
	 * Created lazily by getBussinessCenter.
	 */
	private static BussinessCenter mBussinessCenter;
	/** 当前在前台的界面，由各界面的 onResume 设置 */
	public static Context mContext;
	/** 本端在AnyChat中的用户id和名字，登录成功后设置 */
	public static int selfUserId = -1;
	public static String selfUserName;

	private int mCallerUserId = -1; // 呼叫本端的用户

	private BussinessCenter() {
	}

	/**
	 * synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized BussinessCenter getBussinessCenter() {
		if (mBussinessCenter == null) {
			mBussinessCenter = new BussinessCenter();
		}
		return mBussinessCenter;
	}

	/** 收到对方的呼叫请求 */
	public void onVideoCallRequest(int dwUserId, int dwFlags, int dwParam, String userStr) {
		mCallerUserId = dwUserId;
	}

	/**
	 * 通话开始：记下对方id，订单类型 "1" 打开语音看诊界面，其它打开视频看诊界面。
	 * 从 Activity 打开时等待其结果（WaitRoomActivity 在通话界面关闭后结束）。
	 *
	 * @param time 可通话的时间（秒）
	 */
	public void onVideoCallStart(int dwUserId, int time, int dwParam, String userStr,
			CustomApplication app, String orderType, String orderId) {
		mCallerUserId = dwUserId;
		app.setTargetUserId(dwUserId);
		// Falls back to the Application when no screen has registered itself; the Application is
		// not an Activity, so the plain-start branch below runs.
		Context context = mContext != null ? mContext : app;
		Class<?> target = "1".equals(orderType) ? VoiceChatActivity.class
				: VideoChatActivity.class;
		Intent intent = new Intent(context, target);
		intent.putExtra("time", time);
		intent.putExtra("orderId", orderId);
		// Only an Activity can receive a result, so the REQUEST_CLOSE_VIDEO request code is used
		// only in this case.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent,
					WaitRoomActivity.REQUEST_CLOSE_VIDEO);
		} else {
			// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 通话结束或呼叫被拒绝 */
	public void onVideoCallEnd(int dwUserId, int dwFlags, int dwParam, String userStr) {
		mCallerUserId = -1;
	}

	/** 离开等待/通话时释放 */
	public void realse() {
		mCallerUserId = -1;
		mContext = null;
		// -1 is the "no user" value, the same as the field's initial value.
		selfUserId = -1;
		selfUserName = null;
	}
}
