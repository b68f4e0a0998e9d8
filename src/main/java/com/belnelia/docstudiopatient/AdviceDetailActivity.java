/*
 * Loads one advice record by the "adviceId" extra and shows it next to the patient's stored
 * profile. getDetail posts Http_getAdviceDetail_Event through HttpClient and shows a loading
 * dialog. mHandler closes the dialog and, on success, passes the parsed detail to setMsg. setMsg
 * fills in the profile and advice texts and reveals the flagged check labels.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.belnelia.docstudiopatient.model.AdviceDetail;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.UserInfo;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getAdviceDetail_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;

/**
* 
* 建议详情
*/
public class AdviceDetailActivity extends MyBaseActivity {
	/**
	 * Set by getDetail and cleared by mHandler once the reply arrives.
	 */
	private ProgressDialog mLoadingDialog;// 加载提示
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_advice_detail);
		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mTitleText.setText("建议详情");
		String adviceId = getIntent().getStringExtra("adviceId");
		getDetail(adviceId);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;
		default:
			break;
		}
	}

	// 建议详情信息处理
	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 去除加载提示
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpEvent.REQ_getAdviceDetail_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof Http_getAdviceDetail_Event) {
					Http_getAdviceDetail_Event event = (Http_getAdviceDetail_Event) msg.obj;
					if (event.isValid && event.mCode == 1) {
						// 设置数据
						if (event.adviceDetail != null) {
							setMsg(event.adviceDetail);
						}
					} else if (event.mMsg != null && !"".equals(event.mMsg)) {
						Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			default:
				break;

			}
		}
	};
	// 获取建议详情
	private void getDetail(String adviceId) {
		Http_getAdviceDetail_Event event = new Http_getAdviceDetail_Event(adviceId);
		HttpClient client = new HttpClient(mContext, mHandler, event);
		client.start();
		mLoadingDialog = ProgressDialog.show(mContext, "", "加载中", true);
	}
	// 设置建议详情信息
	private void setMsg(AdviceDetail adviceDetail) {
		// 获取用户信息
		String userInfo_msg = MyDataUtil.getConfig(mContext, "userInfo");
		// The profile comes from the "userInfo" config, stored as JSON and parsed with fastjson.
		// Gender "w" or "m" in any case picks the sex text, and any other value leaves it
		// unchanged. With no stored profile, the name, age and sex texts keep their layout values.
		if (!TextUtils.isEmpty(userInfo_msg)) {
			UserInfo userInfo = JSONObject.parseObject(userInfo_msg,
					UserInfo.class);
			// 设置性别
			if ("w".equalsIgnoreCase(userInfo.getGenDer())) {
				((TextView) findViewById(R.id.tv_sex)).setText("性别：女");
			} else if ("m".equalsIgnoreCase(userInfo.getGenDer())) {
				((TextView) findViewById(R.id.tv_sex)).setText("性别：男");
			}
			((TextView) findViewById(R.id.tv_name)).setText("姓名："
					+ userInfo.getUserName());
			((TextView) findViewById(R.id.tv_age)).setText("年龄："
					+ userInfo.getAge());
		} 
		// The advice texts are filled whether or not a profile was found.
		TextView tv_history = ((TextView) findViewById(R.id.et1));
		TextView tv_diagnosis = ((TextView) findViewById(R.id.et2));
		TextView tv_advice = ((TextView) findViewById(R.id.et3));
		tv_history.setText(adviceDetail.getBriefHistory());
		tv_diagnosis.setText(adviceDetail.getClinicalDiagnosis());
		tv_advice.setText(adviceDetail.getAdvice());
		TextView tv_xRay=(TextView) findViewById(R.id.tv_xRay);
		TextView tv_blood=(TextView) findViewById(R.id.tv_blood);
		TextView tv_tumor=(TextView) findViewById(R.id.tv_tumor);
		TextView tv_other=(TextView) findViewById(R.id.tv_other);
		// Each check label becomes visible only when its flag is exactly "1"; any other value
		// leaves the layout's visibility unchanged.
		if("1".equals(adviceDetail.getChkXray())){
			tv_xRay.setVisibility(View.VISIBLE);
		}
		if("1".equals(adviceDetail.getChkBlood())){
			tv_blood.setVisibility(View.VISIBLE);
		}
		if("1".equals(adviceDetail.getChkTumor())){
			tv_tumor.setVisibility(View.VISIBLE);
		}
		// The "other" text is always shown, even when its content is empty.
		tv_other.setVisibility(View.VISIBLE);
		tv_other.setText(adviceDetail.getOtherContent());
	}
}
