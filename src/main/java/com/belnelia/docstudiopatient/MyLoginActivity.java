/*
 * Handles phone-and-password login, then a second login to the chat service before opening the
 * main screen. login validates the input and sends a login request; mHandler takes the reply,
 * stores the token, user id, member id and phone in config, starts a patient-detail request and
 * calls loginHx. loginHx derives a chat name from the user id and phone, with its password taken
 * from that name. On success it saves these credentials, loads local groups and conversations, and
 * replaces the task with MyMainActivity. A loading dialog covers each step and is dismissed by
 * whichever callback finishes that step.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getPaintDetail_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_login_Event;
import com.belnelia.docstudiopatient.security.MD5Encrypt;
import com.belnelia.docstudiopatient.utils.CommonUtils;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.view.CustomProgressDialog;

public class MyLoginActivity extends MyBaseActivity {

	private EditText mPhoneEdit;
	private EditText mPwdEdit;
	private CustomProgressDialog mLoadingDialog;
	/**
	 * Receives only the login reply; the chat login reports back through its own callback.
	 */
	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpEvent.REQ_login_EVENT:
				if (msg.obj != null && msg.obj instanceof Http_login_Event) {
					Http_login_Event mResponse = (Http_login_Event) msg.obj;
					if (mResponse.isValid && mResponse.mCode == 1) {

						Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT)
								.show();
						// 保存access token
						MyDataUtil.setConfig(mContext, "USERTOKEN",
								mResponse.mAccessToken);
						// 保存user ID
						MyDataUtil.setConfig(mContext, "USERID",
								mResponse.mUserID);
						MyDataUtil.setConfig(mContext, "MEMID",
								mResponse.memId);
						MyDataUtil.setConfig(mContext, "USERPHONE",
								mPhoneEdit.getText().toString());
						// This call is given a new Handler that nobody reads from, so its reply is
						// not processed here.
						getPaintDetail(mResponse.memId);

						// A new dialog covers the chat login and is dismissed in loginHx's
						// onSuccess or onError.
						mLoadingDialog = CustomProgressDialog.createDialog(
								mContext, "正在加载...");
						mLoadingDialog.show();
						// The chat name joins a fixed prefix, the user id and the phone: user id
						// 42 with phone 12345 gives "kmxda_42_12345".
						loginHx("kmxda_" + mResponse.mUserID + "_"
								+  mPhoneEdit.getText().toString().trim());

					} else {
						if (mResponse.mMsg != null
								&& !"".equals(mResponse.mMsg)) {
							Toast.makeText(mContext, mResponse.mMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 先设置contentView 用findViewById来实例化控件
		super.setContentView(R.layout.activity_login);
		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mTitleText.setVisibility(View.INVISIBLE);
		mLeftBtn = (Button) findViewById(R.id.iv_tools_left);

		mLeftBtn.setVisibility(View.INVISIBLE);
		mPhoneEdit = (EditText) findViewById(R.id.et_userphone);
		mPwdEdit = (EditText) findViewById(R.id.et_password);

	}

	@Override
	public void onClick(View v) {
		// tv_title1 sets the flag to false and then falls through into the tv_title2 branch, so
		// both open MyRegisterActivity and only the flag differs.
		boolean isRegister = true;
		switch (v.getId()) {
		case R.id.btn_login:
			login();

			break;
		case R.id.tv_title1:
			isRegister = false;
		case R.id.tv_title2:
			Intent intent = new Intent(mContext, MyRegisterActivity.class);
			intent.putExtra("TAG_ISREGISTER", isRegister);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// 登录
	private void login() {
		String mPhoneNum = mPhoneEdit.getText().toString().trim();

		// The phone is checked before the password, so only the first failing check shows a toast
		// and no request is sent.
		if (!CommonUtils.isCellphone(mPhoneNum)) {
			Toast.makeText(mContext, "手机号码不合法", Toast.LENGTH_SHORT).show();
			return;
		}

		String mPassword = mPwdEdit.getText().toString().trim();
		if ("".equals(mPassword)) {
			Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		mLoadingDialog = CustomProgressDialog.createDialog(mContext,
				"正在登录...");
		mLoadingDialog.show();
		Http_login_Event loginEvent = new Http_login_Event(mPhoneNum,
				mPassword);
		HttpClient httpClient = new HttpClient(mContext, mHandler, loginEvent);
		httpClient.start();
	}

	/**
	 * 登陆环信
	 */
	private void loginHx(final String name) {

		// 调用sdk登陆方法登陆聊天服务器
		final String password = MD5Encrypt.encryptMD5(name);
		// The password is the MD5 of the name, so the name alone determines both chat credentials.
		EMChatManager.getInstance().login(name, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}

				// 登陆成功，保存用户名密码
				DemoApplication.getInstance().setUserName(name);
				DemoApplication.getInstance().setPassword(password);
				// If groups or conversations fail to load, the chat session is logged out and the
				// user stays on this screen.
				try {
					// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，不让进入主页面
					runOnUiThread(new Runnable() {
						public void run() {
							DemoHXSDKHelper.getInstance().logout(true, null);
							Toast.makeText(
									getApplicationContext(),
									R.string.login_failure_failed, Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}

				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance()
						.updateCurrentUserNick(
								DemoApplication.currentUserNick.trim());
				// A failed nickname update is only logged; navigation still goes ahead.
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
				// 进入主页面

				Intent intent = new Intent(mContext, MyMainActivity.class);
				// Clearing the task removes this login screen, so Back from the main screen does
				// not return here.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				// A chat-login failure leaves the earlier server login settings saved and shows
				// the chat service's message after a fixed prefix.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
				runOnUiThread(new Runnable() {
					public void run() {

						Toast.makeText(
								getApplicationContext(),
								getString(R.string.Login_failed)
										+ message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	public void getPaintDetail(String memId) {
		Http_getPaintDetail_Event reportDetail_Event = new Http_getPaintDetail_Event(
				memId, mContext);
		HttpClient httpClient = new HttpClient(mContext, new Handler(),
				reportDetail_Event);
		httpClient.start();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes hides the keyboard for the focused field.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(
					focus.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
}
