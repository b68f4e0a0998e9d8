/*
 * Runs the patient's waiting room for a video consultation. It builds a login name from the stored
 * phone, user ID, order and time, then connects to the video server, logs in and enters the room
 * named in the launching intent. It then waits for the doctor to call. Server callbacks drive the
 * rest: entering the room disarms a 15-second timeout, an incoming call shows a receive dialog,
 * and a started call is handed to BussinessCenter, which shares state with this screen through
 * static fields. Order state goes to the server through postCmd, and isCalled keeps onDestroy from
 * reporting a second state after a call started or the link closed.
 */
package com.belnelia.docstudiopatient;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.belnelia.docstudiopatient.anychat.BussinessCenter;
import com.belnelia.docstudiopatient.anychat.ConfigEntity;
import com.belnelia.docstudiopatient.anychat.ConfigService;
import com.belnelia.docstudiopatient.anychat.CustomApplication;
import com.belnelia.docstudiopatient.anychat.DialogFactory;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.Http_callCmd_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;

import java.util.TimerTask;

public class WaitRoomActivity extends MyBaseActivity implements
		AnyChatBaseEvent, AnyChatVideoCallEvent, View.OnClickListener {

	private final String TAG = "WaitRoomActivity";
	private AnyChatCoreSDK anyChatSDK;
	/**
	 * True only when this activity set up the SDK instance, which makes onDestroy leave the room,
	 * log out and release it.
	 */
	private boolean isNeedRelease = false;
	/**
	 * True once a call start or a link loss has already posted an order state; onDestroy then
	 * skips posting state 2.
	 */
	private boolean isCalled = false;
	private Dialog dialog;
	private String mLoginName;
	private int mRoomID;
	private String mOrderID;
	private int mTime;
	public static int REQUEST_CLOSE_VIDEO = 10;
	private TextView mHintText;
	private ProgressDialog progressDialog;
	private String mDocName;
	private String mOrderType;
	private boolean isEnteredRoom = false; // 记录超时时是否已进入房间
	private Handler mTimeoutHandler = new Handler(); // runs the timeout on the main thread

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_video);
		Intent intent = getIntent();

		// Missing extras fall back to 0 for time and room ID and to null for the strings; a null
		// order ID or time becomes the text "null" in the login name through string concatenation.
		mTime = intent.getIntExtra("time", 0);
		mRoomID = intent.getIntExtra("roomid", 0);
		mOrderID = intent.getStringExtra("orderid");
		mOrderType = intent.getStringExtra("ordertype");
		mDocName = intent.getStringExtra("docname");

		mLoginName = MyDataUtil.getConfig(mContext, "USERPHONE");

		// Any order type other than "1", including null, takes the BBB branch. Example: phone P,
		// user ID 7, order O1, name N, time 30 and type "1" give P_7_AAA_O1_N_30.
		if ("1".equals(mOrderType)) {
			mLoginName = mLoginName + "_"
					+ MyDataUtil.getUserID(mContext) + "_AAA" + "_" + mOrderID
					+ "_" + MyDataUtil.getUserName(this) + "_" + mTime;
		} else {
			mLoginName = mLoginName + "_"
					+ MyDataUtil.getUserID(mContext) + "_BBB" + "_" + mOrderID
					+ "_" + MyDataUtil.getUserName(this) + "_" + mTime;
		}

		// Views must exist before the SDK starts, since the enter-room callback writes to
		// mHintText.
		initViews();
		initAnyChatSdk();

		setTimoOut();
	}

	private void setTimoOut() {
		// The TimerTask is used only as a Runnable for the Handler; no Timer schedules it, so run
		// executes where Toast and finish are allowed.
		TimerTask mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// If no successful enter-room callback has arrived within the delay, the progress
				// dialog closes and the screen finishes; onDestroy then posts state 2 unless
				// isCalled was set.
				if (!isEnteredRoom) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					Toast.makeText(WaitRoomActivity.this, "进入医生诊所失败，请重试", Toast.LENGTH_SHORT).show();
					WaitRoomActivity.this.finish();
				}
			}
		};


		// 15 * 1000 ms is 15 seconds; onDestroy removes this callback, so a screen closed earlier
		// never runs it.
		mTimeoutHandler.postDelayed(mTimerTask, 15 * 1000);
	}

	/**
	 * 初始化AnychatSdk 并进入到视频房间
	 */
	private void initAnyChatSdk() {
		// The SDK is set up only once per activity instance, and isNeedRelease ties the release in
		// onDestroy to this set-up.
		if (anyChatSDK == null) {
			anyChatSDK = AnyChatCoreSDK.getInstance(this);
			anyChatSDK.SetBaseEvent(this);
			anyChatSDK.SetVideoCallEvent(this);
			anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0);
			isNeedRelease = true;
			AnyChatCoreSDK.SetSDKOptionInt(98, 1);
		}
		/*
		 * 应用视频参数设置
		 */
		ApplyVideoConfig();

		BussinessCenter.getBussinessCenter();

		// The dialog stays until the enter-room callback or the timeout dismisses it; touches
		// outside it do not close it.
		progressDialog = ProgressDialog.show(this, "提示","正在进入医生空中诊所");
		progressDialog.setCanceledOnTouchOutside(false);

		// Connect, Login and EnterRoom are issued back to back without waiting; their results
		// arrive later through OnAnyChatLoginMessage and OnAnyChatEnterRoomMessage.
		anyChatSDK.Connect(MyDataUtil.getConfig(this, "anychat_server"), 8906);
		anyChatSDK.Login(mLoginName, "");
		anyChatSDK.EnterRoom(mRoomID, "");
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		TextView centerTitle = (TextView) findViewById(R.id.tv_title_center);
		centerTitle.setText("等待接诊");

		View leftButton = findViewById(R.id.iv_tools_left);
		leftButton.setOnClickListener(this);

		mHintText = (TextView) findViewById(R.id.hint_tv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;

		default:
			break;
		}

	}

	// 在onDestroy中释放SDK
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending timeout so it cannot toast or finish after destruction.
		mTimeoutHandler.removeCallbacksAndMessages(null);
		// State 2 is posted only when neither a call start nor a link loss has already reported a
		// state.
		if (!isCalled) {
			postCmd(mContext, mOrderID, 2);
		}
		if (isNeedRelease) {
			anyChatSDK.LeaveRoom(-1);
			anyChatSDK.Logout();
			anyChatSDK.Release();
		}
		// Shared call state is released on every destroy, whether or not this screen set up the
		// SDK.
		BussinessCenter.getBussinessCenter().realse();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BussinessCenter keeps a static context, which is pointed back at this screen each time
		// it returns to the foreground.
		BussinessCenter.mContext = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning result, whatever its request or result code, closes the waiting room.
		finish();
	}

	/**
	 * Sends the order state to the clinic server in the background; the new Handler is not read
	 * again here, so this class does not act on the reply. new Handler() needs a Looper on the
	 * calling thread.
	 */
	public static void postCmd(Context context, String orderid, int state) {
		Http_callCmd_Event event = new Http_callCmd_Event(orderid, state);
		HttpClient httpclient = new HttpClient(context, new Handler(), event);
		httpclient.setBaseUrl("http://203.0.113.10:7001/clinic_app");
		httpclient.start();
	}

	@Override
	/**
	 * connect快速通话拨号服务器 成功的回调函数
	 */
	public void OnAnyChatConnectMessage(boolean bSuccess) {
	}

	@Override
	// 登录回调,快速通话拨号服务器 成功登录 后也有此回调
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {

		// Error code 0 marks success; only then are the user ID and its name stored in
		// BussinessCenter's static fields.
		if (dwErrorCode == 0) {
			BussinessCenter.selfUserId = dwUserId;
			BussinessCenter.selfUserName = anyChatSDK
					.GetUserName(dwUserId);
		}

	}

	@Override
	// 快速通话拨号服务器，进房间回调
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {

		// The progress dialog is closed on either outcome, so the timeout task later finds it
		// null.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (dwErrorCode != 0) {
			Toast.makeText(this, "进入房间失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Setting this disarms the timeout task, which checks the flag when it runs.
			isEnteredRoom = true;
			mHintText.setText("进入医生房间成功,等待医生接诊...");
		}
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {

	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {

	}

	@Override
	// 快速通话拨号服务器，链接关闭
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		Toast.makeText(this, "与服务器断开连接，请检查网络", Toast.LENGTH_LONG).show();
		// Set before posting state 5 so that the finish below does not also post state 2 from
		// onDestroy.
		isCalled = true;
		postCmd(mContext, mOrderID, 5);
		finish();
	}

	// 视频呼叫事件处理
	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		System.out.println("OnAnyChatVideoCallEvent---->" + dwEventType);
		CustomApplication mApplication = (CustomApplication) getApplication();
		switch (dwEventType) {
		// Event 1 forwards the request to BussinessCenter, records the doctor name as the call
		// target and replaces any showing dialog with a fresh receive dialog.
		case 1:
			BussinessCenter.getBussinessCenter().onVideoCallRequest(dwUserId,
					dwFlags, dwParam, userStr);
			mApplication.setTargetUserName(mDocName);

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			dialog = DialogFactory.getDialog(DialogFactory.DIALOG_CALL_RECEIVE, dwUserId,
					WaitRoomActivity.this, mApplication);
			dialog.show();
			break;
		// Event 2 closes the receive dialog and tells the patient the doctor withdrew the call.
		case 2:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			Toast.makeText(mContext, "医生取消呼叫！", Toast.LENGTH_SHORT).show();
			break;
		// Event 3 dismisses the dialog without clearing the field, marks the order as reported,
		// starts the call with this order's time, type and ID, then posts state 3.
		case 3:
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			Log.i(TAG, "OnAnyChatVideoCallEvent() 通话开始");
			isCalled = true;
			BussinessCenter.getBussinessCenter().onVideoCallStart(dwUserId,
					mTime, dwParam, userStr, mApplication, mOrderType, mOrderID);
			postCmd(mContext,mOrderID,3);
			break;
		// Event 4 forwards the end to BussinessCenter and closes the screen; onDestroy skips state
		// 2 only if event 3 or a link loss set isCalled.
		case 4:
			BussinessCenter.getBussinessCenter().onVideoCallEnd(dwUserId,
					dwFlags, dwParam, userStr);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Loads the saved video settings and pushes them into the SDK as integer options. Encoder
	 * values apply only in custom mode, while the mode, P2P, overlay, audio, codec, rotation,
	 * colour and render options are set on every call.
	 */
	private void ApplyVideoConfig() {
		ConfigEntity configEntity = ConfigService
				.LoadConfig(this);
		// Custom mode applies the stored encoder values, and the key-frame interval is derived as
		// four times the frame rate, so 15 fps gives an interval of 60.
		if (configEntity.configMode == ConfigEntity.VIDEO_MODE_CUSTOMCONFIG) // 自定义视频参数配置
		{
			// 设置本地视频编码的码率（如果码率为0，则表示使用质量优先模式）
			AnyChatCoreSDK.SetSDKOptionInt(30,
					configEntity.videoBitrate);
			// A bitrate of 0 selects quality-priority mode, so only then is the quality option
			// set.
			if (configEntity.videoBitrate == 0) {
				// 设置本地视频编码的质量
				AnyChatCoreSDK.SetSDKOptionInt(31,
						configEntity.videoQuality);
			}
			// 设置本地视频编码的帧率
			AnyChatCoreSDK.SetSDKOptionInt(33,
					configEntity.videoFps);
			// 设置本地视频编码的关键帧间隔
			AnyChatCoreSDK.SetSDKOptionInt(32,
					configEntity.videoFps * 4);
			// 设置本地视频采集分辨率
			AnyChatCoreSDK.SetSDKOptionInt(38,
					configEntity.resolution_width);
			// Width and height go in as two separate options taken from the stored resolution.
			AnyChatCoreSDK.SetSDKOptionInt(39,
					configEntity.resolution_height);
			// 设置视频编码预设参数
			AnyChatCoreSDK.SetSDKOptionInt(34,
					configEntity.videoPreset);
		}
		// 设置配置模式
		AnyChatCoreSDK.SetSDKOptionInt(35,
				configEntity.configMode);

		// 设置P2P模式
		AnyChatCoreSDK.SetSDKOptionInt(40,
				configEntity.enableP2P);
		AnyChatCoreSDK.SetSDKOptionInt(92,
				configEntity.videoOverlay);

		// 各项音频处理选项统一使用回音消除的配置
		AnyChatCoreSDK.SetSDKOptionInt(3, configEntity.enableAEC);
		AnyChatCoreSDK.SetSDKOptionInt(1,
				configEntity.enableAEC);
		AnyChatCoreSDK.SetSDKOptionInt(2,
				configEntity.enableAEC);
		AnyChatCoreSDK.SetSDKOptionInt(4,
				configEntity.enableAEC);
		AnyChatCoreSDK.SetSDKOptionInt(7,
				configEntity.enableAEC);

		// 使用硬件编解码
		AnyChatCoreSDK.SetSDKOptionInt(18,
				configEntity.useHWCodec);

		AnyChatCoreSDK.SetSDKOptionInt(94,
				configEntity.videorotatemode);

		AnyChatCoreSDK.SetSDKOptionInt(96,
				configEntity.fixcolordeviation);
		AnyChatCoreSDK.SetSDKOptionInt(84,
				configEntity.videoShowGPURender);
	}
}
