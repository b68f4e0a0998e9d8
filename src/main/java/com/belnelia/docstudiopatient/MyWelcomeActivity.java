/*
 * Splash screen that fetches system parameters on every resume and then sends the user on. A valid
 * reply saves version, update and server settings, then after a two-second delay opens the login
 * screen when no token is stored, or the main screen otherwise, and finishes. A failed reply shows
 * a toast and a dialog that offers the wireless settings screen or exits the app.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.SysParam;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getSysParam_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;

/**
 * 启动页面
 */

public class MyWelcomeActivity extends MyBaseActivity {

	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_welcom);
	}

	private void checkParamList() {
		Http_getSysParam_Event event = new Http_getSysParam_Event();
		HttpClient client = new HttpClient(mContext, mHandler, event);
		// mHandler dismisses this dialog when any reply arrives; the indeterminate flag means it
		// shows no progress value.
		mLoadingDialog = ProgressDialog.show(mContext, "", "正在登录", true);

		client.start();

	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}

			switch (msg.what) {
			case HttpEvent.REQ_getSysParam_EVENT://获取系统参数返回数据类型
				if (msg.obj != null
						&& msg.obj instanceof Http_getSysParam_Event) {
					Http_getSysParam_Event paramList_Event = (Http_getSysParam_Event) msg.obj;
					if (paramList_Event.isValid && paramList_Event.mCode == 1) {
						SysParam sysParam = paramList_Event.sysParam;
						// 保存版本信息
						MyDataUtil.getConfig(mContext, "icdVer");
						String old_herbsVer = MyDataUtil.getConfig(mContext,
								"herbsVer");

						// Both version values are rewritten only when the stored herbs version
						// differs from the server's, so a change in the icd version alone does not
						// update storage.
						if (sysParam != null
								&& !old_herbsVer.equals(sysParam.herbsVer)) {
							MyDataUtil.setConfig(mContext, "icdVer",
									sysParam.icdVer);
							MyDataUtil.setConfig(mContext, "herbsVer",
									sysParam.herbsVer);
						}

						// The update flag and server address are refreshed on every valid reply,
						// unlike the version values.
						if (sysParam != null) {
							MyDataUtil.setIsUpdate(sysParam.force_user_android);
							MyDataUtil.setConfig(mContext, "anychat_server",
									sysParam.anychat_server);
						}

						enterApp();
					} else {
						Toast.makeText(mContext, "您的网络不稳定，请重新启动", Toast.LENGTH_SHORT).show();
						showNetDialog();
					}
				}
				break;
			}

		}
	};

	/**
	 * The delayed task runs on the main thread because enterApp is called from mHandler there; the
	 * two-second wait applies even when the reply comes back quickly.
	 */
	protected void enterApp() {
		// 两秒进入主页面
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isFinishing()) {
					return; // an earlier reply already opened the next screen
				}

				String mToken = MyDataUtil.getToken(mContext);

				// An empty or missing token sends the user to login and any other token opens the
				// main screen; this screen finishes in both cases.
				if (TextUtils.isEmpty(mToken)) {
					// 跳转到登录注册页面
					Intent loginIntent = new Intent(mContext,
							MyLoginActivity.class);
					startActivity(loginIntent);
				} else {
					// 跳转到登录后主页面
					Intent mainIntent = new Intent(mContext,
							MyMainActivity.class);
					startActivity(mainIntent);
				}
				finish();
			}
		}, 2 * 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkParamList();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 提示网络异常时前往设置界面
	 */
	public void showNetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Intent intent;
						// Newer systems open the wireless settings action, and older ones target
						// the settings component directly.
						if (android.os.Build.VERSION.SDK_INT > 10) {
							intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							final ComponentName component = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction(Intent.ACTION_VIEW);
						}

						// Starting the intent only when some activity resolves it avoids an
						// ActivityNotFoundException on devices that lack that screen.
						if (intent.resolveActivity(getPackageManager()) != null) {
							startActivity(intent);
						}
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining closes the screen and ends the whole process.
						finish();
						System.exit(0);
					}
				}).create().show();
	}
}
