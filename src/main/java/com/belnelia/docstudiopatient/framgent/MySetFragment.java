/*
 * Profile and settings screen: it shows the cached user's name, phone and avatar, and each menu
 * row either opens a screen or runs an action. onResume fills the header from the "userInfo" JSON
 * in the app config, and asks the server for the patient detail only when that entry is empty.
 * Only the update button sets the progress dialog field, but both the request handler and the
 * update listener dismiss and clear it.
 */
package com.belnelia.docstudiopatient.framgent;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.belnelia.docstudiopatient.AdressListActicity;
import com.belnelia.docstudiopatient.ChangePwdActivity;
import com.belnelia.docstudiopatient.MsgListActivity;
import com.belnelia.docstudiopatient.MyApplication;
import com.belnelia.docstudiopatient.UserDownloadCodeActivity;
import com.belnelia.docstudiopatient.MyRecordActivity;
import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.UserinfoActivity;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.UserInfo;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getPaintDetail_Event;
import com.belnelia.docstudiopatient.utils.Constant;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.utils.MyDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MySetFragment extends MyBaseFragment {
	private Context mContext;
	private ImageView head_iv;
	private TextView name_tv;
	private TextView ph_tv;
	private ProgressDialog  mLoadingDialog;
	/**
	 * Set only when onResume parses a cached profile; otherwise it stays null and is passed as is
	 * to the profile screen.
	 */
	private UserInfo userInfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View rootView = inflater.inflate(R.layout.activity_set, null);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		// Every row routes to onClick on this fragment, which switches on the view id.
		rootView.findViewById(R.id.message).setOnClickListener(this);
		rootView.findViewById(R.id.btn_exit).setOnClickListener(this);
		rootView.findViewById(R.id.btn_xxzx).setOnClickListener(this);
		rootView.findViewById(R.id.btn_mycode).setOnClickListener(this);
		rootView.findViewById(R.id.btn_myadress).setOnClickListener(this);
		rootView.findViewById(R.id.btn_feedback).setOnClickListener(this);
		rootView.findViewById(R.id.btn_updata).setOnClickListener(this);
		rootView.findViewById(R.id.btn_myrecord).setOnClickListener(this);
		rootView.findViewById(R.id.btn_about).setOnClickListener(this);
		rootView.findViewById(R.id.btn_change_pwd).setOnClickListener(this);
		head_iv = (ImageView) rootView.findViewById(R.id.head_iv);
		name_tv = (TextView) rootView.findViewById(R.id.name_tv);
		ph_tv = (TextView) rootView.findViewById(R.id.ph_tv);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so the header shows whatever the cache holds at that moment.
		String userInfo_msg = MyDataUtil.getConfig(mContext, "userInfo");
		if (!TextUtils.isEmpty(userInfo_msg)) {
			userInfo = JSONObject.parseObject(userInfo_msg, UserInfo.class);
			String name = userInfo.getUserName();
			// A blank or missing name falls back to a placeholder label; the phone is shown
			// exactly as stored.
			if (TextUtils.isEmpty(name)) {
				name_tv.setText("未知名患者");
			} else {
				name_tv.setText(name);
			}
			ph_tv.setText(userInfo.getMobilePhone());
			// The avatar URL is a fixed server resource prefix with the stored portrait path
			// appended; the shared image loader fetches it into head_iv using the app's display
			// options.
			MyApplication.imageLoader.displayImage(
					"http://203.0.113.10:7001/resource"+userInfo.getPortait(), head_iv,
					Constant.mOptions);
		} else {
			// No cached profile, so it is fetched from the server; no dialog is shown for this
			// request.
			getPaintDetail();
		}
	}

	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses whatever progress dialog is open, which can be the one started by the
			// update check.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpEvent.REQ_getPaintDetail_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof Http_getPaintDetail_Event) {
					Http_getPaintDetail_Event event = (Http_getPaintDetail_Event) msg.obj;
					// A successful reply only closes the dialog; a failure that carries a nonempty
					// message becomes a toast.
					if (event.isValid && event.mCode == 1) {

					} else if (event.mMsg != null && !"".equals(event.mMsg)) {
						Toast.makeText(mContext, event.mMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// One intent is built per click and given a target only in the branches that start an
		// activity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_xxzx:
			intent.setClass(mContext, MsgListActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_myadress:
			// Opens the address list with isSelect true and from "set" as extras.
			intent.putExtra("isSelect", true);
			intent.putExtra("from", "set");
			intent.setClass(mContext, AdressListActicity.class);
			startActivity(intent);
			break;
		case R.id.message:
			intent.setClass(mContext, UserinfoActivity.class);
			// Carries the parsed profile, which is null if nothing was cached, and the UPDATA
			// mode.
			intent.putExtra("userInfo", userInfo);
			intent.putExtra("type", UserinfoActivity.UPDATA);
			startActivity(intent);
			break;
		case R.id.btn_mycode:
			intent.setClass(mContext, UserDownloadCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_myrecord:
			intent.setClass(mContext, MyRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_feedback:
			Toast.makeText(mContext, "该功能尚未开放", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_updata:
			// The dialog stays up until the update listener receives a status.
			mLoadingDialog = ProgressDialog.show(getActivity(), null, "正在检测...");
			checkUpdate();
			break;
		case R.id.btn_about:
			Toast.makeText(mContext, "该功能尚未开放", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_change_pwd:
		    startActivity(new Intent(mContext,ChangePwdActivity.class));
			break;
		case R.id.btn_exit:
			MyDialog.exitDialog(mContext);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查版本更新
	 */
	private void checkUpdate() {
		// With auto popup off, results come only through the listener, which decides what to show.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			/* 实现监听类 */
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// The dialog is dismissed for every status; statuses other than 0, 1 and 3 end
				// with no message.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT).show();
					break;
				}
			}

		});
		// The check starts only after the listener is installed, so the result has somewhere to
		// go.
		UmengUpdateAgent.update(mContext);
	}

	/**
	 * Sends the patient-detail request for the cached member id; the reply reaches mHandler as
	 * REQ_getPaintDetail_EVENT.
	 */
	public void getPaintDetail() {
		Http_getPaintDetail_Event event = new Http_getPaintDetail_Event(
				MyDataUtil.getMEMID(mContext),mContext);
		HttpClient client = new HttpClient(mContext, mHandler, event);
		client.start();
	}
}
