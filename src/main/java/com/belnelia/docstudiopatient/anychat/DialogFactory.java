/*
 * Builds the incoming-call dialog. getDialog returns null for any type but DIALOG_CALL_RECEIVE.
 * Otherwise the dialog shows the caller's name and answers through
 * AnyChatCoreSDK.VideoCallControl, with error code 0 on accept and CALL_REFUSE_ERRORCODE on
 * refuse, passing BussinessCenter.selfUserId in both cases.
 */
package com.belnelia.docstudiopatient.anychat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bairuitech.anychat.AnyChatCoreSDK;

/**
 * 通话相关的对话框
 */
public class DialogFactory {
	/** 对方呼叫本端：接受或拒绝 */
	public static final int DIALOG_CALL_RECEIVE = 2;
	/** 拒绝呼叫时回复的错误码（非0即拒绝） */
	public static final int CALL_REFUSE_ERRORCODE = 100;

	/**
	 * @param type 对话框类型，目前只有 {@link #DIALOG_CALL_RECEIVE}；其它类型返回 null
	 * @param userId 呼叫方的AnyChat用户id
	 */
	public static Dialog getDialog(int type, final int userId, Activity activity,
			CustomApplication app) {
		if (type != DIALOG_CALL_RECEIVE) {
			return null;
		}
		// Held in a final local so that the anonymous button listeners can reach the SDK instance.
		final Context context = activity;
		// Prefers the name stored in the application; the SDK lookup by user id runs only when
		// that name is null or empty.
		String name = app.getTargetUserName();
		if (name == null || name.length() == 0) {
			name = AnyChatCoreSDK.getInstance(context).GetUserName(userId);
		}
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("医生呼叫")
				.setMessage((name == null ? "医生" : name) + " 邀请您开始看诊，是否接受？")
				.setPositiveButton("接受", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Passes 0 as the error code, which accepts the call; the refusal below
						// differs only in that argument.
						AnyChatCoreSDK.getInstance(context).VideoCallControl(2, userId, 0, 0,
								BussinessCenter.selfUserId, "");
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						AnyChatCoreSDK.getInstance(context).VideoCallControl(2, userId,
								CALL_REFUSE_ERRORCODE, 0, BussinessCenter.selfUserId, "");
					}
				})
				.create();
		// With both cancel paths off, the back key and outside touches are ignored, so the dialog
		// closes only through a button, and each button sends a reply.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
