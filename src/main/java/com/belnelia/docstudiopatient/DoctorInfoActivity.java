/*
 * Shows one doctor's details and lets the patient collect the doctor or open a paid service.
 * onCreate reads the doctor passed in the intent and uses only its docId to request the full
 * record. The reply reaches cHandler, which swaps in the server's FamousDoc and fills the views
 * through initView. The collect toggle sends "add" or "del" according to the isCal string, and the
 * handler flips isCal and the icon once the server confirms. The service buttons route to a
 * purchase or offline schedule screen, gated by the serviceOpen flags.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.model.FamousDoc;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_collectDoc_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_getDoctorInfo_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class DoctorInfoActivity extends MyBaseActivity {

	/**
	 * Starts as the doctor passed in by the caller, where getDocInfo reads its docId, and is
	 * replaced by the server's full record when the detail reply succeeds.
	 */
	private FamousDoc mDoctorInfo;
	
	/**
	 * Intent extra key for a serializable FamousDoc, used both to open this screen and to pass the
	 * doctor on to DoctorBuyActivity.
	 */
	public static final String TAG_DOCTORINFO = "TAG_DOCTORINFO";

	@ViewInject(R.id.iv_face)
	private ImageView mFaceImage;
	@ViewInject(R.id.tv_name)
	private TextView mNameText;
	@ViewInject(R.id.tv_dept)
	private TextView mDeptText;
	@ViewInject(R.id.tv_position)
	private TextView mPositionText;
	@ViewInject(R.id.tv_specialist)
	private TextView mSpecialistText;
	@ViewInject(R.id.tv_synopsis)
	private TextView mSynopsisText;
	@ViewInject(R.id.tv_dept_synopsis)
	private TextView mDeptSynopsis;
	@ViewInject(R.id.btn_msg)
	private LinearLayout mMsgBtn;
	@ViewInject(R.id.iv_msg)
	private ImageView mMsgIv;
	@ViewInject(R.id.tv_msg)
	private TextView mMsg;
	@ViewInject(R.id.btn_call)
	private LinearLayout mCallBtn;
	@ViewInject(R.id.iv_call)
	private ImageView mCallIv;
	@ViewInject(R.id.tv_call)
	private TextView mCall;
	@ViewInject(R.id.btn_video)
	private LinearLayout mVideoBtn;
	@ViewInject(R.id.iv_video)
	private ImageView mVideoIv;
	@ViewInject(R.id.tv_video)
	private TextView mVideo;
	@ViewInject(R.id.btn_offline)
	private LinearLayout mOfflineBtn;
	@ViewInject(R.id.iv_offline)
	private ImageView mOfflineIv;
	@ViewInject(R.id.tv_offline)
	private TextView mOffline;
	@ViewInject(R.id.tv_status)
	private TextView mStatusText;

	// 医生收藏按钮
	@ViewInject(R.id.iv_collect)
	private ImageView mCollect;
	/**
	 * Disabled while a collect request is pending and re-enabled when any collect reply reaches
	 * the handler.
	 */
	@ViewInject(R.id.ll_collect)
	private LinearLayout mCollectBtn;
	private ProgressDialog mLoadingDialog;
	/**
	 * 是否要刷新数据
	 */
	private boolean isRefreshCollect = false;
	private int mClickIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctorinfo);
		// Must follow setContentView so the annotated fields can be found in the inflated layout.
		ViewUtils.inject(this);

		mDoctorInfo = (FamousDoc) getIntent().getSerializableExtra(TAG_DOCTORINFO);

		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mTitleText.setText("医生详情");
		mRightBtn = (Button) findViewById(R.id.iv_tools_right);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setText("记录");

		// initView is not called here, so views stay empty and the collect and service buttons
		// have no listeners until a detail reply succeeds.
		getDocInfo();
	}

	/**
	 * Called from the handler once per successful detail reply and reads only the server's record;
	 * the portrait path is appended to a fixed resource base.
	 */
	private void initView() {
		// 设置头像
		MyApplication.imageLoader.displayImage("http://203.0.113.1:7001/km_jkyh_resource" + mDoctorInfo.portait, mFaceImage, MyApplication.options);
		
		mNameText.setText(mDoctorInfo.docName);
		mDeptText.setText(mDoctorInfo.deptName);
		mPositionText.setText(mDoctorInfo.position);
		mSpecialistText.setText(mDoctorInfo.specialist);
		mSynopsisText.setText(mDoctorInfo.medicalbg);
		mDeptSynopsis.setText(mDoctorInfo.clinicintro);

		// isCal is a string flag, and any value other than "true" shows the not-collected icon.
		if (mDoctorInfo.isCal.equals("true")) {
			mCollect.setBackgroundResource(R.drawable.favor_yes);
		} else {
			mCollect.setBackgroundResource(R.drawable.favor_no);
		}
		// 设置按钮事件
		mCollectBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCollectBtn.setEnabled(false); // until the reply, so one request flips the state once
						// Picks the request tag from the current state, "del" when collected and
						// "add" otherwise; isCal itself changes only when the reply arrives.
						if (mDoctorInfo.isCal.equals("true")) {
							collectDoctor("del");
						} else {
							collectDoctor("add");
						}
					}
				});
		// Price indexes 0, 1 and 2 are message, call and video, the same order used for
		// serviceOpen in onClick.
		mMsg.setText(mDoctorInfo.servicePrice[0] + "元/次");
		mCall.setText(mDoctorInfo.servicePrice[1] + "元/15分钟");
		mVideo.setText(mDoctorInfo.servicePrice[2] + "元/15分钟");

		mMsgBtn.setOnClickListener(this);
		mCallBtn.setOnClickListener(this);
		mVideoBtn.setOnClickListener(this);
		mOfflineBtn.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			
			switch (msg.what) {
			
			case HttpEvent.REQ_getDoctorInfo_EVENT: { // 请求医生详情
				if (msg.obj != null && msg.obj instanceof Http_getDoctorInfo_Event) {
					Http_getDoctorInfo_Event event = (Http_getDoctorInfo_Event) msg.obj;
					if (event.isValid && event.mCode == 1) {
						mDoctorInfo = event.famousDoc;
						initView();
					}
				}
			}
				break;
			// 收藏与取消收藏
			case HttpEvent.REQ_COLLECTDOC_EVENT:
				// Re-enabled before any check, so a failed or invalid reply still lets the user
				// try again.
				mCollectBtn.setEnabled(true);
				if (msg.obj != null && msg.obj instanceof Http_collectDoc_Event) {
					Http_collectDoc_Event event = (Http_collectDoc_Event) msg.obj;
					if (event.isValid && event.mCode == 1) {
						// On success the state flips: isCal "true" becomes "false" with the
						// favor_no icon and isRefreshCollect true, and the reverse happens after
						// an add.
						if (mDoctorInfo.isCal.equals("true")) { // 表示当前已收藏
							mDoctorInfo.isCal = "false";
							mCollect.setBackgroundResource(R.drawable.favor_no);
							isRefreshCollect = true;
						}else{
							mDoctorInfo.isCal = "true";
							mCollect.setBackgroundResource(R.drawable.favor_yes);
							isRefreshCollect = false;
						}
						Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}

		}
	};

	/**
	 * Sends the stored user ID and the docId as a string, and the reply is posted to cHandler.
	 */
	public void getDocInfo() {
		Http_getDoctorInfo_Event event = new Http_getDoctorInfo_Event(MyDataUtil.getUserID(this),mDoctorInfo.docId+"");
		HttpClient httpClient = new HttpClient(mContext, cHandler, event);
		httpClient.setBaseUrl("http://203.0.113.1:7001/belnelia_tumorsp_app");
		httpClient.start();
	}

	/**
	 * tag is "add" or "del" and is passed unchanged to the collect request.
	 */
	public void collectDoctor(String tag) {
		Http_collectDoc_Event event = new Http_collectDoc_Event(mDoctorInfo.docId + "", MyDataUtil.getUserID(this),tag);
		HttpClient httpClient = new HttpClient(mContext, cHandler, event);
		httpClient.setBaseUrl("http://203.0.113.1:7001/belnelia_tumorsp_app");
		httpClient.start();
	}

	/**
	 * 跳入医生默认的购买页面
	 * 
	 * @param type
	 */
	private void goToBuy(FamousDoc info, String isOpen, String type) {
		// The flag is matched case-insensitively against "y", so a null flag also shows the
		// unavailable toast.
		if ("y".equalsIgnoreCase(isOpen)) {
			// Type "1" (call) and "2" (video) go to DoctorBuyActivity with the type extra, while
			// "0" (message) goes to the chat purchase screen under the "DocInfo" key.
			if (!"0".equals(type)) {
				Intent intent = new Intent(mContext, DoctorBuyActivity.class);
				intent.putExtra(DoctorInfoActivity.TAG_DOCTORINFO, info);
				intent.putExtra("type", type);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, DoctorChatBuyActivity.class);
				intent.putExtra("DocInfo", info);
				startActivity(intent);
			}
		} else {
			Toast.makeText(mContext, "该医生暂不提供此服务！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tools_left:
			// Result 1 is set only when isCal is exactly "false", the same rule onBackPressed
			// uses.
			if ("false".equals(mDoctorInfo.isCal)) {
				setResult(1);
			}
			finish();
			break;
		case R.id.btn_video:
			goToBuy(mDoctorInfo, mDoctorInfo.serviceOpen[2], "2");
			break;
		case R.id.btn_msg:
			goToBuy(mDoctorInfo, mDoctorInfo.serviceOpen[0], "0");
			break;
		case R.id.btn_call:
			goToBuy(mDoctorInfo, mDoctorInfo.serviceOpen[1], "1");
			break;
		case R.id.btn_offline:
			// Offline service uses index 3, has no price step, and opens the schedule screen
			// directly.
			if ("y".equalsIgnoreCase(mDoctorInfo.serviceOpen[3])) {
				Intent intent = new Intent(mContext, OfflineSchActivity.class);
				intent.putExtra("DocInfo", mDoctorInfo);
				startActivity(intent);
			}else{
				Toast.makeText(mContext, "该医生暂不提供此服务！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if ("false".equals(mDoctorInfo.isCal)) {
			setResult(1);
		}
		super.onBackPressed();
	}
}
