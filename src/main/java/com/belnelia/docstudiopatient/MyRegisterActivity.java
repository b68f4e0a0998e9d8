/*
 * Registers a new account or resets a password over one shared form of phone, SMS code, password
 * and repeat, with the mode set by a boolean intent extra. The get-code button checks the phone
 * and sends an SMS-code request, and the submit button checks every field and sends a register or
 * reset request. Each request runs through HttpClient, and its reply reaches mHandler keyed by
 * msg.what, which dismisses the loading dialog and acts on the result. The temporary token from a
 * successful SMS reply is kept and sent with the later submit.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getSmsCode_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_pwdForget_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_register_Event;
import com.belnelia.docstudiopatient.utils.CommonUtils;
import com.belnelia.docstudiopatient.utils.MyDataUtil;

/**
 * 用户注册
 */
public class MyRegisterActivity extends MyBaseActivity {

	/**
	 * Intent extra naming the mode; when it is absent the screen opens in register mode.
	 */
	public static final String TAG_ISREGISTER = "TAG_ISREGISTER";

	/**
	 * Passed to MyDataUtil.getTimer for the get-code button, together with a 1000 ms step, once an
	 * SMS code has been sent.
	 */
	public static final int CHECKCODE_TIMEOUT = 60;

	private boolean isRegister = true;

	private EditText mPhoneEdit;
	private EditText mCodeEdit;
	private EditText mPwdEdit;
	private EditText mRePwdEdit;

	private Button mGetCodeBtn;
	private Button mRegisterBtn;

	private ProgressDialog mLoadingDialog;

	/**
	 * Set only by a successful SMS-code reply and sent with the register or reset request; it
	 * stays null until then.
	 */
	private String mTempToken;

	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the loading dialog first, so a failed or unmatched reply still
			// clears it.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}

			super.handleMessage(msg);
			switch (msg.what) {
			case HttpEvent.REQ_getSmsCode_EVENT://获取验证码返回数据响应
				if (msg.obj != null && msg.obj instanceof Http_getSmsCode_Event) {
					Http_getSmsCode_Event event = (Http_getSmsCode_Event) msg.obj;
					if (event.isValid && event.mCode == 1) {
						Toast.makeText(mContext, "验证码发送成功，请注意查收!", Toast.LENGTH_SHORT).show();
						MyDataUtil.getTimer(mGetCodeBtn, CHECKCODE_TIMEOUT,
								1 * 1000).start();
						mTempToken = event.mTempToken;
						mGetCodeBtn.setEnabled(false);
						// Breaking here skips the re-enable below, so after a successful send this
						// handler leaves the button disabled.
						break;
					} else {
						Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Reached on a failed reply or when obj is not the expected event, so the user can
				// ask for a code again.
				mGetCodeBtn.setEnabled(true);
				break;
			case HttpEvent.REQ_register_EVENT://注册请求返回数据响应
				if (msg.obj != null && msg.obj instanceof Http_register_Event) {
					Http_register_Event event = (Http_register_Event) msg.obj;
					if (event.isValid && event.mCode == 1) {
						Toast.makeText(mContext, "注册成功!", Toast.LENGTH_SHORT).show();
						// Saves the session token, user ID, phone and member ID before the profile
						// screen opens; the phone is read from the field when the reply arrives.
						MyDataUtil.setConfig(mContext,
								"USERTOKEN", event.mAccessToken);
						MyDataUtil.setConfig(mContext, "USERID",
								event.mUserID);
						MyDataUtil.setConfig(mContext, "USERPHONE",
								mPhoneEdit.getText().toString());
						
						MyDataUtil.setConfig(mContext, "MEMID",
								event.memId);

						Intent intent = new Intent(mContext,
								UserinfoActivity.class);
						startActivity(intent);
						// Finishing takes the form off the back stack, so pressing back on the
						// profile screen does not return here.
						finish();
					} else {
						Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case HttpEvent.REQ_forgetPwd_EVENT://密码重置响应
				if (msg.obj != null && msg.obj instanceof Http_pwdForget_Event) {
					Http_pwdForget_Event event = (Http_pwdForget_Event) msg.obj;
					if (event.isValid && event.mCode == 1) {
						Toast.makeText(mContext, "密码重置成功，请重新登录!",
								Toast.LENGTH_SHORT).show();
						// Closes the form after a successful reset so the user can log in again
						// with the new password.
						finish();
					} else {
						Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_register);

		isRegister = getIntent().getBooleanExtra(TAG_ISREGISTER, true);

		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mPhoneEdit = (EditText) findViewById(R.id.et_userphone);
		mCodeEdit = (EditText) findViewById(R.id.et_checkcode);
		mPwdEdit = (EditText) findViewById(R.id.et_password);
		mRePwdEdit = (EditText) findViewById(R.id.et_repassword);
		mGetCodeBtn = (Button) findViewById(R.id.btn_getcode);
		mRegisterBtn = (Button) findViewById(R.id.btn_register);

		mGetCodeBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);

		// Only the title and submit label differ between modes; the fields and checks stay the
		// same.
		if (isRegister) {
			mTitleText.setText("用户注册");
			mRegisterBtn.setText("注册");
		} else {
			mTitleText.setText("重置密码");
			mRegisterBtn.setText("提交");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;
		case R.id.btn_getcode:
			// The code type sent follows the mode read in onCreate.
			if (isRegister) {
				getCode("1");
			} else {
				getCode("3");
			}
			break;
		case R.id.btn_register:
			postReq();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode(String type) {

		String mPhoneNum = mPhoneEdit.getText().toString().trim();

		// An invalid number returns before the dialog is shown or the button is disabled, so the
		// button stays usable.
		if (!CommonUtils.isCellphone(mPhoneNum)) {
			Toast.makeText(mContext, "手机号码不合法", Toast.LENGTH_SHORT).show();
			return;
		}

		// 显示进度对话框
		mLoadingDialog = ProgressDialog.show(mContext, null, "正在请求发送验证码...");

		Http_getSmsCode_Event event = new Http_getSmsCode_Event(mPhoneNum, type);

		HttpClient httpClient = new HttpClient(mContext, mHandler, event);
		httpClient.start();

		// Stays disabled while the request is in flight; the handler re-enables it when the reply
		// fails.
		mGetCodeBtn.setEnabled(false);

	}

	private void postReq() {
		// Checks run in the order phone, code, password, repeat, and only the first one that fails
		// shows a toast. Values are trimmed before comparing, so "abc " and "abc" count as equal,
		// and two empty passwords stop at the empty-password check.
		String mPhoneNum = mPhoneEdit.getText().toString().trim();

		if (!CommonUtils.isCellphone(mPhoneNum)) {
			Toast.makeText(mContext, "手机号码不合法", Toast.LENGTH_SHORT).show();
		} else {
			String mCheckCode = mCodeEdit.getText().toString().trim();
			if ("".equals(mCheckCode)) {
				Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				String mPassword = mPwdEdit.getText().toString().trim();
				if ("".equals(mPassword)) {
					Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					String mRePassword = mRePwdEdit.getText().toString().trim();
					if (!mPassword.equals(mRePassword)) {
						Toast.makeText(mContext, "两次密码不一致", Toast.LENGTH_SHORT)
								.show();
					} else {
						// Both branches send the same four values, including the temporary token;
						// only the event type and the dialog text differ.
						if (isRegister) {
							mLoadingDialog = ProgressDialog.show(mContext,
									null, "正在注册...");

							Http_register_Event event = new Http_register_Event(
									mPhoneNum, mCheckCode, mPassword, mTempToken);

							HttpClient httpClient = new HttpClient(mContext,
									mHandler, event);
							httpClient.start();
						} else {
							mLoadingDialog = ProgressDialog.show(mContext,
									null, "正在重置密码...");

							Http_pwdForget_Event event = new Http_pwdForget_Event(
									mPhoneNum, mCheckCode, mPassword, mTempToken);

							HttpClient httpClient = new HttpClient(mContext,
									mHandler, event);
							httpClient.start();
						}
					}
				}
			}
		}
	}

}
