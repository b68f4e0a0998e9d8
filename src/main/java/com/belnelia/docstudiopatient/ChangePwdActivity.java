/*
 * Lets the user change their password. onCreate binds the old, new and confirm fields and the
 * submit button. onClick validates the input in a fixed order and, if every check passes, calls
 * updatePwd. updatePwd sends the user id and both passwords through HttpClient and shows a
 * progress dialog. mHandler stops that dialog, closes the screen on success and shows the server's
 * message whether or not the request succeeded.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_updatePwd_Event;
import com.belnelia.docstudiopatient.utils.ActivityUtil;
import com.belnelia.docstudiopatient.utils.MyDataUtil;

public class ChangePwdActivity extends MyBaseActivity {
	private EditText old_pwd, new_pwd,new2_pwd;
	/**
	 * Trimmed copies of the three inputs, refreshed on each submit.
	 */
	private String oldPwd,newPwd,newPwd2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mTitleText.setText("修改密码");

		mLeftBtn = (Button) findViewById(R.id.iv_tools_left);
		// 原密码
		old_pwd = (EditText) findViewById(R.id.et_old);
		// 新密码
		new_pwd = (EditText) findViewById(R.id.et_new);
		
		new2_pwd = (EditText) findViewById(R.id.et_new2);
		// 提交
		findViewById(R.id.btn_commit).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;
		case R.id.btn_commit:
			oldPwd= old_pwd.getText().toString().trim();
			newPwd=new_pwd.getText().toString().trim();
			newPwd2=new2_pwd.getText().toString().trim();
			// Only the first failing check shows its toast. Whitespace-only input counts as empty
			// after trimming. For example, old "abc", new "abc" and confirm "x" gives "密码没有变化",
			// not the mismatch message.
			if (TextUtils.isEmpty(oldPwd)) {
				Toast.makeText(mContext, "原始密码不能为空",
						Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(newPwd)) {
				Toast.makeText(mContext, "新密码不能为空",
						Toast.LENGTH_SHORT).show();
			
			}else if(newPwd.equals(oldPwd)){
				Toast.makeText(mContext, "密码没有变化",
						Toast.LENGTH_SHORT).show();
				
			}else if(!newPwd.equals(newPwd2)){
				Toast.makeText(mContext, "两次密码不一样",
						Toast.LENGTH_SHORT).show();
			}else{
				// Only the old and the new password are sent; the confirmation is used only for
				// the local check.
				updatePwd(oldPwd, newPwd);
			}
			break;
		default:
			break;
		}
	}

	
//	修改密码
		private void updatePwd(String oldP,String newP){
			Http_updatePwd_Event event=new Http_updatePwd_Event(MyDataUtil.getUserID(mContext), oldP, newP);
			HttpClient client=new HttpClient(mContext, mHandler, event);
			client.start();
			// Shown after the request starts; mHandler stops it when any reply arrives.
			mLoadingDialog = ProgressDialog.show(mContext, "", "保存中...", true);
		}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// Stopped before the message type is checked, so any reply ends the dialog.
			ActivityUtil.stopProgressDialog(mLoadingDialog);
			switch (msg.what) {
			case HttpEvent.REQ_updatePwd_EVENT:
				if (msg.obj != null
						&& (msg.obj instanceof Http_updatePwd_Event)) {
					Http_updatePwd_Event event = (Http_updatePwd_Event)msg.obj;
					// On success the activity finishes, and the toast below still shows the server
					// message, because it is built from mContext; on failure only the toast
					// appears.
					if(event.isValid && event.mCode == 1){
						finish();
					}
					Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}
	};
	

}
