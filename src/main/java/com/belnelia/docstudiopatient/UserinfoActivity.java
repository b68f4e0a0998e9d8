/*
 * Shows and edits a patient's profile and saves it to the server through a chain of asynchronous
 * steps. The intent's type extra selects the mode: COMPLETE_REG starts with a blank form, and
 * UPDATA fills the fields from a serialized UserInfo. Text fields are edited in EditInfoActicity
 * and written back in onActivityResult, while choice fields use MyDialog and pictures come through
 * SelectImgUtil. Saving uploads a newly picked head picture first, then any new medical-record
 * pictures, then sends the complete-registration request. Its success starts a patient-detail
 * request, and mHandler receives both results and dismisses the shared loading dialog.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.adapter.IllnessAdapter;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.IllnessImg;
import com.belnelia.docstudiopatient.model.UserInfo;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_completeReg_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_getPaintDetail_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_uploadImage_Event;
import com.belnelia.docstudiopatient.security.Des3;
import com.belnelia.docstudiopatient.utils.Constant;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.utils.MyDialog;
import com.belnelia.docstudiopatient.utils.SelectImgUtil;
import com.belnelia.docstudiopatient.view.ChildClickableLinearLayout;
import com.belnelia.docstudiopatient.view.CustomProgressDialog;
import com.belnelia.docstudiopatient.view.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserinfoActivity extends MyBaseActivity {

	private TextView tv_name;
	private TextView tv_sex;
	private TextView tv_birthdate;
	private TextView tv_card;
	private TextView tv_marriage;
	private TextView tv_fetation;
	private TextView tv_link;
	private TextView tv_adress;
	private TextView tv_allergy;
	private TextView tv_illness;
	private TextView tv_family;

	private IllnessAdapter mGridAdapter;

	/**
	 * Value of the "type" intent extra that opens the screen with existing data and the right
	 * button labelled 修改.
	 */
	public static final int UPDATA = 1;
	/**
	 * Request code for EditInfoActicity; onActivityResult uses it to tell text-edit results from
	 * image-picker results.
	 */
	private static final int EtMsg = 105;
	/**
	 * One loading dialog shared by the whole save chain; each step that ends it dismisses it and
	 * sets it to null, so later null checks skip work.
	 */
	private CustomProgressDialog mLoadingDialog;

	/**
	 * Destination of the next picked image: 0 adds it to the medical-record grid, 1 makes it the
	 * head picture.
	 */
	private int selectImgType = 0;

	private SelectImgUtil selectImgUtil;
	public UserInfo userInfo;

	private int length;

	/**
	 * Receives the results of HttpClient requests; every message first closes any loading dialog
	 * before its case runs.
	 */
	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpEvent.REQ_completeReg_EVENT:
				if (msg.obj != null && msg.obj instanceof Http_completeReg_Event) {
					Http_completeReg_Event event = (Http_completeReg_Event) msg.obj;
					if (event.isValid == true && event.mCode == 1) {
						// A successful registration save is followed by a patient-detail request,
						// whose reply in the next case shows the success toast and finishes.
						getPaintDetail(MyDataUtil.getMEMID(mContext));
					} else {
						Toast.makeText(mContext, event.mMsg,
								Toast.LENGTH_SHORT).show();
					}
					// In registration mode a successful save also restarts the app at
					// MyLoginActivity in a new task, clearing the back stack.
					if (type == COMPLETE_REG && event.isValid && event.mCode == 1) {
						Intent intent = new Intent(mContext,
								MyLoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				}
				break;
			case HttpEvent.REQ_getPaintDetail_EVENT:
				if (msg.obj != null && msg.obj instanceof Http_getPaintDetail_Event) {
					Http_getPaintDetail_Event event = (Http_getPaintDetail_Event) msg.obj;
					if (event.isValid == true && event.mCode == 1) {
						Toast.makeText(mContext, "保存成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// A failed detail request with no server message ends silently, without a
						// toast.
						if (event.mMsg == null || "".equals(event.mMsg)) {
							return;
						}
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

	/**
	 * Called after the medical-record pictures are uploaded; the decoded response becomes
	 * upIllness_pic, which getIllnessPic appends before the profile is sent.
	 */
	private RequestCallBack<String> illnessCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String arg1) {
			Log.e("aaa", arg1);
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
				// The toast shows only when the dialog still exists, so a failure after the dialog
				// has been cleared goes unreported.
				Toast.makeText(mContext, "病历上传失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			upIllness_pic = Des3.decode(responseInfo.result);
			saveUserInfo();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
		}

	};

	/**
	 * Called after the head picture is uploaded; the loading dialog stays open because the chain
	 * continues with upLoadBl.
	 */
	private RequestCallBack<String> headCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String arg1) {
			Log.e("aaa", arg1);
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
				Toast.makeText(mContext, "头像上传失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The decoded server path replaces the old head path for the profile request and is
			// also stored under the "head_iv" config key.
			head_pic = Des3.decode(responseInfo.result);
			MyDataUtil.setConfig(mContext, "head_iv", head_pic);
			upLoadBl();
		}

	};

	private String msg;
	private List<IllnessImg> illnessImgs;
	private static final int Type_Card = 1;
	private static final int Type_Birthdate = 2;

	private DatePickerDialog yearDialog;
	private Calendar calendar;
	/**
	 * type holds the launch mode, and EtMsg_type records which text field (0 name to 6 family
	 * history) the open editor will fill.
	 */
	private int type, EtMsg_type = 0;
	/**
	 * Holds at most one local file path for a newly picked head picture; an empty list means the
	 * head picture is not uploaded.
	 */
	private List<String> headImags;
	private String head_path;

	/**
	 * head_pic is the server path sent as the portrait, illness_pic is the joined record list, and
	 * upIllness_pic holds the paths returned by the latest record upload.
	 */
	private String head_pic = "", illness_pic = "", upIllness_pic = "";

	private ImageView head_iv;

	private ChildClickableLinearLayout info_container;

	public static final int COMPLETE_REG = 0;

	public MyGridView mUserImage;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_userinfo);
		selectImgUtil = new SelectImgUtil();
		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mTitleText.setText("个人信息");
		mLeftBtn = (Button) findViewById(R.id.iv_tools_left);
		mRightBtn = (Button) findViewById(R.id.iv_tools_right);
		mRightBtn.setVisibility(View.VISIBLE);
		info_container = (ChildClickableLinearLayout) findViewById(R.id.info_container);
		// Without the extra the screen runs in registration mode.
		type = getIntent().getIntExtra("type", COMPLETE_REG);
		findViewById(R.id.head).setOnClickListener(this);
		findViewById(R.id.container_name).setOnClickListener(this);
		findViewById(R.id.container_sex).setOnClickListener(this);
		findViewById(R.id.container_birthdate).setOnClickListener(this);
		findViewById(R.id.container_adress).setOnClickListener(this);
		findViewById(R.id.container_link).setOnClickListener(this);
		findViewById(R.id.container_card).setOnClickListener(this);
		findViewById(R.id.container_marriage).setOnClickListener(this);
		findViewById(R.id.container_fetation).setOnClickListener(this);
		findViewById(R.id.container_allergy).setOnClickListener(this);
		findViewById(R.id.container_illness).setOnClickListener(this);
		findViewById(R.id.container_family).setOnClickListener(this);
		findViewById(R.id.head).setOnClickListener(this);
		headImags = new ArrayList<String>();
		head_iv = (ImageView) findViewById(R.id.head_iv);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Returns the form to the top each time the activity becomes visible.
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Index 0 of illnessImgs is an empty placeholder added before any real picture; upLoadBl skips
	 * it by starting at index 1.
	 */
	void addHisView() {
		mUserImage = (MyGridView) findViewById(R.id.grid_userimage);
		illnessImgs = new ArrayList<IllnessImg>();
		mGridAdapter = new IllnessAdapter(mContext,illnessImgs);
		illnessImgs.add(new IllnessImg());
		mUserImage.setAdapter(mGridAdapter);
		mUserImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last grid position opens the picker. Other positions map to list index
				// position + 1, which skips the placeholder at index 0.
				if (illnessImgs.size() - 1 == position) {
					selectImgType = 0;
					selectImgUtil.selectImg(mContext, UserinfoActivity.this);
				} else {
					Intent intent = new Intent(mContext,
							MyImageDisplayer.class);
					intent.putExtra("illnessImg",
							illnessImgs.get(position + 1));
					startActivity(intent);
				}
			}
		});
		mUserImage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell is not removable; for other cells the same position + 1 offset
				// picks the entry to delete.
				if (illnessImgs.size() - 1 != position) {
					MyDialog.removeImgDialog(position + 1, illnessImgs,
							mGridAdapter, mContext);
				}
				return true;
			}
		});
	}

	void initView() {
		addHisView();
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birthdate = (TextView) findViewById(R.id.tv_birthdate);
		tv_adress = (TextView) findViewById(R.id.tv_adress);
		tv_link = (TextView) findViewById(R.id.tv_link);
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_marriage = (TextView) findViewById(R.id.tv_marriage);
		tv_fetation = (TextView) findViewById(R.id.tv_fetation);
		tv_allergy = (TextView) findViewById(R.id.tv_allergy);
		tv_illness = (TextView) findViewById(R.id.tv_illness);
		tv_family = (TextView) findViewById(R.id.tv_family);

		// In UPDATA mode setChildClickable is passed false here and true once 修改 is pressed. The
		// left back button is shown only in this mode.
		if (type == UPDATA) {
			mRightBtn.setText("修改");
			info_container.setChildClickable(false);
			mLeftBtn.setVisibility(View.VISIBLE);
			userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
			setUserInfo(userInfo);
		} else {
			mRightBtn.setText("保存");
			mLeftBtn.setVisibility(View.INVISIBLE);
		}
		calendar = Calendar.getInstance();
		yearDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dialog, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months start at 0, so one is added. No zero padding is
						// applied: month index 0 and day 5 give "…-1-5".
						tv_birthdate.setText(year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent(mContext, EditInfoActicity.class);
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;
		case R.id.iv_tools_right:
			// The same button switches between entering edit mode and saving; its label decides
			// which.
			if (mRightBtn.getText().equals("修改")) {
				mRightBtn.setText("保存");
				info_container.setChildClickable(true);
			} else {
				mLoadingDialog = CustomProgressDialog.createDialog(mContext,
						"正在保存信息");
				mLoadingDialog.show();
				// The save chain starts with the head upload when a head picture was picked;
				// otherwise it goes straight to the record upload.
				if (headImags != null && headImags.size() > 0) {
					uploadImage(headImags, headCallBack);
				} else if (headImags == null || headImags.size() == 0) {
					upLoadBl();
				}
			}
			break;
		case R.id.head:
			selectImgType = 1;
			selectImgUtil.selectImg(mContext, this);
			break;
		case R.id.container_name:
			EtMsg_type = 0;
			intent.putExtra("msg", tv_name.getText().toString());
			intent.putExtra("text", "姓名");
			startActivityForResult(intent, EtMsg);
			break;
		case R.id.container_sex:
			MyDialog.setUserDialog(new String[] { "男", "女" }, mContext, tv_sex);
			break;
		case R.id.container_birthdate:
			yearDialog.show();
			break;
		case R.id.container_adress:
			EtMsg_type = 1;
			intent.putExtra("msg", tv_adress.getText().toString());
			intent.putExtra("text", "地址");
			startActivityForResult(intent, EtMsg);
			break;
		case R.id.container_link:
			EtMsg_type = 2;
			intent.putExtra("msg", tv_link.getText().toString());
			intent.putExtra("text", "联系方式");
			startActivityForResult(intent, EtMsg);
			break;
		case R.id.container_card:
			EtMsg_type = 3;
			intent.putExtra("msg", tv_card.getText().toString());
			// Only the ID-card editor gets a type extra of 1.
			intent.putExtra("type", 1);
			intent.putExtra("text", "身份证号码");
			startActivityForResult(intent, EtMsg);
			break;
		case R.id.container_marriage:
			MyDialog.setUserDialog(new String[] { "已婚", "未婚" }, mContext,
					tv_marriage);
			break;
		case R.id.container_fetation:
			MyDialog.setUserDialog(new String[] { "是", "否" }, mContext,
					tv_fetation);
			break;
		case R.id.container_allergy:
			EtMsg_type = 4;
			intent.putExtra("msg", tv_allergy.getText().toString());
			intent.putExtra("text", "药物过敏史");
			startActivityForResult(intent, EtMsg);
			break;
		case R.id.container_illness:
			EtMsg_type = 5;
			intent.putExtra("msg", tv_illness.getText().toString());
			intent.putExtra("text", "既往病史");
			startActivityForResult(intent, EtMsg);
			break;
		case R.id.container_family:
			EtMsg_type = 6;
			intent.putExtra("msg", tv_family.getText().toString());
			intent.putExtra("text", "家庭史");
			startActivityForResult(intent, EtMsg);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result other than the text editor is treated as an image-picker result
		// and resolved to a file path by SelectImgUtil.
		if (RESULT_OK == resultCode && requestCode != EtMsg) {
			String filePath = selectImgUtil.getImgFile(requestCode, data,
					mContext, this);
			if (!TextUtils.isEmpty(filePath) && selectImgType == 0) {
				// Newly picked record pictures are marked type "0" so that upLoadBl uploads them;
				// server pictures carry "1".
				illnessImgs.add(new IllnessImg(filePath, "0"));
				mGridAdapter.notifyDataSetChanged();
			} else if (!TextUtils.isEmpty(filePath) && selectImgType == 1) {
				// Clearing first keeps only the latest head picture.
				headImags.clear();
				headImags.add(filePath);
				head_iv.setImageBitmap(MyDataUtil.getBitmap(filePath));
			}
		}
		if (RESULT_OK == resultCode && requestCode == EtMsg) {
			// EtMsg_type, set when the editor was opened, chooses which field receives the
			// returned text.
			msg = data.getStringExtra("msg");
			switch (EtMsg_type) {
			case 0:
				tv_name.setText(msg);
				break;
			case 1:
				tv_adress.setText(msg);
				break;
			case 2:
				tv_link.setText(msg);
				break;
			case 3:
				tv_card.setText(msg);
				break;
			case 4:
				tv_allergy.setText(msg);
				break;
			case 5:
				tv_illness.setText(msg);
				break;
			case 6:
				tv_family.setText(msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the profile request from the visible text and sends it. The reply reaches mHandler as
	 * REQ_completeReg_EVENT.
	 */
	private void saveUserInfo() {
		String name = tv_name.getText().toString();
		// Any sex text other than 男 is sent as "W".
		String sex = "W";
		if ("男".equals(tv_sex.getText().toString())) {
			sex = "M";
		}
		String birthdate = tv_birthdate.getText().toString();
		String adress = tv_adress.getText().toString();
		String link = tv_link.getText().toString();
		String card = tv_card.getText().toString();
		String marriage = "N";
		if ("已婚".equals(tv_marriage.getText().toString())) {
			marriage = "Y";
		}
		// Pregnancy is coded "1" for 是 and "2" for anything else, the same codes setUserInfo reads
		// back.
		String fetation = "2";
		if ("是".equals(tv_fetation.getText().toString())) {
			fetation = "1";
		}
		String allergy = tv_allergy.getText().toString();
		String illness = tv_illness.getText().toString();
		String family = tv_family.getText().toString();

		Http_completeReg_Event event = new Http_completeReg_Event(
				MyDataUtil.getUserID(mContext),
				name,
				"A",
				birthdate,
				sex,
				adress, link, card, marriage, allergy, fetation, illness,
				family, getIllnessPic(), head_pic);
		HttpClient client = new HttpClient(mContext, mHandler, event);
		client.start();
	}

	/**
	 * Joins the paths of server pictures (type "1") with commas, then appends the newly uploaded
	 * paths. Example: "a" and "b" with upIllness_pic "c" give "a,b,c". With an empty
	 * upIllness_pic, "a,b," is trimmed to "a,b".
	 */
	private String getIllnessPic() {
		illness_pic = "";
		for (int i = 0; i < illnessImgs.size(); i++) {
			if ("1".equals(illnessImgs.get(i).getType())) {
				illness_pic += illnessImgs.get(i).getPath() + ",";
			}
		}
		illness_pic += upIllness_pic;
		if (illness_pic.endsWith(",")) {
			illness_pic = illness_pic.substring(0, illness_pic.length() - 1);
		}
		return illness_pic;
	}

	/**
	 * Sends the files with xUtils to the resource base URL plus the event's request method, using
	 * a 15-second timeout and cache expiry 0.
	 */
	private void uploadImage(List<String> listdata,
			RequestCallBack<String> callBack) {
		Http_uploadImage_Event event = new Http_uploadImage_Event(listdata);
		HttpUtils httpUtils = new HttpUtils(15 * 1000); // 设置网络连接超时时间，15秒
		httpUtils.configCurrentHttpCacheExpiry(0); // 设置缓存时间
		httpUtils.configDefaultHttpCacheExpiry(0); // 默认缓存时间
		Log.e("MyHttpClient",
				"请求地址：http://203.0.113.10:7001/km_jkyh_resource"
						+ event.mReqMethod);
		httpUtils
				.send(event.mHttpMethod,
						"http://203.0.113.10:7001/km_jkyh_resource"
								+ event.mReqMethod, event.mParams, callBack);
	}

	/**
	 * Collects only the locally picked record pictures (type "0"). When none exist it skips the
	 * upload and saves the profile directly.
	 */
	private void upLoadBl() {
		List<String> listdata = new ArrayList<String>();
		for (int i = 1; i < illnessImgs.size(); i++) {
			if ("0".equals(illnessImgs.get(i).getType())) {
				listdata.add(illnessImgs.get(i).getPath());
			}
		}
		if (listdata.size() > 0) {
			uploadImage(listdata, illnessCallBack);
		} else {
			saveUserInfo();
		}
	}

	/**
	 * Fills the form from the passed UserInfo and loads the portrait from the resource base URL.
	 * The stored portrait path is kept in head_pic so that a save without a new head picture
	 * resends it.
	 */
	private void setUserInfo(UserInfo userInfo) {
		head_pic = userInfo.getPortait();
		MyApplication.imageLoader.displayImage(
				"http://203.0.113.10:7001/km_jkyh_resource" + userInfo.getPortait(),
				head_iv, Constant.mOptions);
		tv_name.setText(userInfo.getUserName());
		tv_adress.setText(userInfo.getAddress());
		tv_birthdate.setText(userInfo.getBirthdate());
		tv_link.setText(userInfo.getMobilePhone());
		tv_card.setText(userInfo.getIdCard());
		tv_allergy.setText(userInfo.getDrugallergies());
		tv_illness.setText(userInfo.getBriefHistory());
		tv_family.setText(userInfo.getFamilyHistory());
		// Only isPregnant 2 shows 否, and every other value shows 是. Gender "M" and marital status
		// "Y" are compared ignoring case.
		if (userInfo.getIsPregnant() == 2) {
			tv_fetation.setText("否");
		} else {
			tv_fetation.setText("是");
		}

		if ("M".equalsIgnoreCase(userInfo.getGenDer())) {
			tv_sex.setText("男");
		} else {
			tv_sex.setText("女");
		}

		if ("Y".equalsIgnoreCase(userInfo.getMaritalStatus())) {
			tv_marriage.setText("已婚");
		} else {
			tv_marriage.setText("未婚");
		}
		head_path = userInfo.getPortait();
		illness_pic = userInfo.getMedicalRecordpath();
		// An empty record path or 无 adds no pictures. Otherwise each comma-separated path is added
		// after the placeholder as a server picture of type "1".
		if (!TextUtils.isEmpty(illness_pic) && !"无".equals(illness_pic)) {
			String[] illness_pics = illness_pic.split(",");
			for (int i = 0; i < illness_pics.length; i++) {
				illnessImgs.add(new IllnessImg(illness_pics[i], "1"));
			}
		}
	}

	/**
	 * Opens its own loading dialog and requests the patient's details; mHandler handles the reply
	 * as REQ_getPaintDetail_EVENT.
	 */
	public void getPaintDetail(String memId) {
		mLoadingDialog = CustomProgressDialog.createDialog(mContext,
				"保存信息");
		mLoadingDialog.show();
		Http_getPaintDetail_Event event = new Http_getPaintDetail_Event(memId, mContext);
		HttpClient client = new HttpClient(mContext,
				mHandler, event);
		client.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
