/*
 * Runs a voice-only consultation over the AnyChat SDK. onCreate makes this activity the SDK's
 * base, video-call and user-info listener, opens both parties' audio, picks a front camera, and
 * starts a per-second countdown from the "time" intent extra. A Timer thread posts ticks to
 * mHandler on the main thread, which shows the seconds left and ends the call once the counter
 * drops below zero. Ending by timer, by the exit dialog, by link loss or by the peer's end event
 * all go through sendType, which reports the order's end to the server. handler finishes the
 * activity on a code-1 reply, and onDestroy closes audio, stops the timer and leaves the room.
 */
package com.belnelia.docstudiopatient.anychat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.belnelia.docstudiopatient.MyBaseActivity;
import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_callCmd_Event;

import java.util.Timer;
import java.util.TimerTask;

public class VoiceChatActivity extends MyBaseActivity implements
		AnyChatBaseEvent, AnyChatVideoCallEvent, AnyChatUserInfoEvent,
		View.OnClickListener {
	public AnyChatCoreSDK anyChatSDK;
	/**
	 * The peer whose audio is opened and closed, and who receives the end-call control. It is read
	 * from the application in onCreate.
	 */
	private int dwTargetUserId;
	private ConfigEntity configEntity;
	public CustomApplication mApplication;

	private TextView mVideogesprekTimeTV;
	private Timer mVideogesprekTimer;
	private TimerTask mTimerTask;
	private static final int MSG_VIDEOGESPREK = 1;
	/**
	 * Remaining call seconds. It starts at the "time" extra, or 0 when the extra is absent, and is
	 * shown and then lowered once per tick.
	 */
	private int mVideogesprekSec = 0;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (CustomApplication) this.getApplication();
		setContentView(R.layout.activity_voice_chat);
		mVideogesprekSec = getIntent().getIntExtra("time", 0);
		// The SDK must be set up before InitLayout uses anyChatSDK. dwTargetUserId must be set
		// before it too, because InitLayout opens that user's audio.
		InitSDK();
		dwTargetUserId = mApplication.getTargetUserId();
		InitLayout();
		updateTime();
	}

	private void InitSDK() {
		anyChatSDK = AnyChatCoreSDK.getInstance(this);
		anyChatSDK.SetBaseEvent(this);
		anyChatSDK.SetVideoCallEvent(this);
		anyChatSDK.SetUserInfoEvent(this);
		anyChatSDK.mSensorHelper.InitSensor(this);
		AnyChatCoreSDK.mCameraHelper.SetContext(this);
	}

	private void InitLayout() {
		((TextView) findViewById(R.id.tv_title_center)).setText("语音看诊");
		findViewById(R.id.iv_tools_left).setOnClickListener(this);
		findViewById(R.id.close_camera_iv).setOnClickListener(this);
		mVideogesprekTimeTV = (TextView) findViewById(R.id.videogesprekTime);
		// 读取配置信息
		configEntity = ConfigService.LoadConfig(this);
		// The room callbacks below repeat this call, so the peer's audio is also opened when the
		// peer is listed or enters the room later.
		anyChatSDK.UserSpeakControl(dwTargetUserId, 1);
		// This option value decides how the camera is chosen: by index through the camera helper,
		// or by name from the enumerated capture devices.
		if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
			if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
				// 默认打开前置
				AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
			}
		} else {
			String[] strVideoCaptures = anyChatSDK.EnumVideoCapture();
			if (strVideoCaptures != null && strVideoCaptures.length > 1) {
				for (int i = 0; i < strVideoCaptures.length; i++) {
					String strDevices = strVideoCaptures[i];
					// The name test is a case-sensitive substring match. If no device name
					// contains "Front", no device is selected here.
					if (strDevices.indexOf("Front") >= 0) {
						anyChatSDK.SelectVideoCapture(strDevices);
						break;
					}
				}
			}
		}
		// 打开自己的音频
		anyChatSDK.UserSpeakControl(-1, 1);
	}

	private void updateTime() {
		// The Handler is created in onCreate, so handleMessage runs on the main thread even though
		// ticks are posted from the Timer thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_VIDEOGESPREK:
					// Example with "time" = 3: ticks 1 to 4 show 3, 2, 1 and 0, leaving -1. On
					// tick 5 the task cancels itself, and this branch ends the call about five
					// seconds after start.
					if (mVideogesprekSec < 0) {
						// 时间用完，结束通话
						anyChatSDK.VideoCallControl(4, dwTargetUserId, 0,
								0, BussinessCenter.selfUserId, "");
						Toast.makeText(mContext, "购买咨询时间到了", Toast.LENGTH_SHORT).show();
						sendType(4);
						break;
					}
					// The post-decrement shows the current value first and only then lowers it.
					mVideogesprekTimeTV.setText(BaseMethod
							.getTimeShowString(mVideogesprekSec--));
					break;

				default:
					break;
				}
			}
		};
		initVideogesprekTimer();
	}

	/**
	 * One Timer is kept for the activity. The first tick comes one second after scheduling, then
	 * one every second after that.
	 */
	private void initVideogesprekTimer() {
		if (mVideogesprekTimer == null) {
			mVideogesprekTimer = new Timer();
		}
		// 表示一个具体的可以执行的任务
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer stops itself once the counter has gone below zero. That last tick is still
				// posted after the check, and ending the call is left to the handler.
				if (mVideogesprekSec < 0) {
					// 停止 Timer
					mVideogesprekTimer.cancel();
					mTimerTask.cancel();
				}
				mHandler.sendEmptyMessage(MSG_VIDEOGESPREK);
			}
		};
		mVideogesprekTimer.schedule(mTimerTask, 1000, 1000);
	}

	/**
	 * One listener serves both buttons. The dialog is always dismissed, but only the positive
	 * button ends the call and sends type 4; the negative button just closes the dialog.
	 */
	private void showEndVideoDialog() {
		Log.e("VoiceChatActivity", "showEndVideoDialog:");
		DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// 结束通话
					anyChatSDK.VideoCallControl(4,
							dwTargetUserId, 0, 0, BussinessCenter.selfUserId, "");

					sendType(4);
					break;
				default:
					break;
				}
			}

		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否要退出语音就诊就诊？");
		builder.setPositiveButton(getResources().getString(R.string.str_resume),
				dialogOnclicListener);
		builder.setNegativeButton(getResources()
				.getString(R.string.str_cancel), dialogOnclicListener);
		builder.create().show();
	}

	/**
	 * Reports the end of the call for this order. Type 4 comes from local ending (timer or
	 * dialog), and type 5 from link loss or the peer's end event. The reply goes to handler.
	 */
	private void sendType(int type) {
		// Any dialog already showing is dismissed first, so repeated calls leave only one progress
		// dialog on screen.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		mLoadingDialog = ProgressDialog.show(mContext, null, "正在断开连接...");
		// orderId comes from the launching intent. getStringExtra returns null when that extra is
		// absent.
		Http_callCmd_Event event = new Http_callCmd_Event(getIntent()
				.getStringExtra("orderId"), type);
		HttpClient client = new HttpClient(mContext, handler, event);
		client.setBaseUrl("http://203.0.113.10:7001/app");
		client.start();
	}

	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpEvent.REQ_callCmd_EVENT:
				if (null != msg.obj
						&& msg.obj instanceof Http_callCmd_Event) {
					Http_callCmd_Event event = (Http_callCmd_Event) msg.obj;
					if (event.isValid && event.mCode == 1) {
						finish();
					}
				}
				break;

			default:
				break;
			}

		};
	};

	/**
	 * Registers this activity again as the base and video-call listener, so SDK callbacks come
	 * here once more after the activity returns to the foreground.
	 */
	protected void onRestart() {
		super.onRestart();
		anyChatSDK.SetBaseEvent(this);
		anyChatSDK.SetVideoCallEvent(this);
	}

	protected void onResume() {
		super.onResume();
		// Puts this activity in the shared static context that BussinessCenter reads.
		BussinessCenter.mContext = this;
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Closes the peer's audio and then its own, stops the countdown timer, leaves the room and
	 * releases the sensor. It also broadcasts a service update and sets RESULT_OK for the caller.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.e("VoiceChatActivity", "onDestroy:");
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		// 通知服务更新数据
		sendBroadcast(new Intent("ACTION_SERVICE_UPDATE"));
		Intent it = new Intent();
		setResult(RESULT_OK, it);
		// 关闭对方音频
		anyChatSDK.UserSpeakControl(dwTargetUserId, 0);
		// 停止说话
		anyChatSDK.UserSpeakControl(-1, 0);
		mVideogesprekTimer.cancel();
		anyChatSDK.LeaveRoom(-1);
		anyChatSDK.mSensorHelper.DestroySensor();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dialog takes the event, so the screen stays until it is answered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showEndVideoDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// Both toolbar buttons lead to the same confirmation dialog.
		switch (view.getId()) {
		case R.id.iv_tools_left:
			showEndVideoDialog();
			break;
		case R.id.close_camera_iv:
			showEndVideoDialog();
			break;
		}
	}

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		Log.e("VoiceChatActivity", "OnAnyChatLoginMessage:" + dwErrorCode);
		// On a successful login, the user id and name are stored in BussinessCenter. The
		// VideoCallControl calls pass that id as the sender.
		if (dwErrorCode == 0) {
			BussinessCenter.selfUserId = dwUserId;
			BussinessCenter.selfUserName = anyChatSDK.GetUserName(dwUserId);
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		Log.e("VoiceChatActivity", "OnAnyChatEnterRoomMessage:" + dwErrorCode);
		// Once the room is entered, local audio is opened again so it is on even if the earlier
		// call came before entry.
		if (dwErrorCode == 0) {
			anyChatSDK.UserSpeakControl(-1, 1);
		}

	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		Log.e("VoiceChatActivity", "OnAnyChatOnlineUserMessage:" + dwUserNum);
		anyChatSDK.UserSpeakControl(dwTargetUserId, 1);
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		Log.e("VoiceChatActivity", "OnAnyChatUserAtRoomMessage:" + bEnter);
		anyChatSDK.UserSpeakControl(dwTargetUserId, 1);
	}

	/**
	 * On a lost link, both audio streams are closed, type 5 is reported, and the activity finishes
	 * without waiting for the reply.
	 */
	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		Log.e("VoiceChatActivity", "OnAnyChatLinkCloseMessage:" + dwErrorCode);
		anyChatSDK.UserSpeakControl(-1, 0);
		anyChatSDK.UserSpeakControl(dwTargetUserId, 0);
		sendType(5);
		finish();
	}

	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		Log.e("VoiceChatActivity", "OnAnyChatVideoCallEvent:" + dwErrorCode);
		// Only event type 4 is acted on. Other types are just logged.
		if (dwEventType == 4) {
			// 对方结束通话
			sendType(5);
		}
	}

	@Override
	public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {

	}

	@Override
	public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {

	}

	int videoIndex = 0;

}
