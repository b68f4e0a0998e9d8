/*
 * Shows a doctor's profile and a chosen consultation type, lets the patient pick a duration and
 * attach images, then creates an order and opens WXPayEntryActivity to pay. A buy tap runs
 * uploadImage, which either pays an existing mOrderID through goToPay or calls createOrder.
 * createOrder's HttpClient reply lands in mHandler, which calls goToPay. The pay result returns
 * through onActivityResult, which opens ServiceDetailActivity. mCharge and mDuration are shared by
 * the on-screen total, the order amount and the pay price, so all three stay equal.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.model.FamousDoc;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.ServiceItem;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_createOrder_Event;
import com.belnelia.docstudiopatient.utils.CommonUtils;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.utils.MyDialog;
import com.belnelia.docstudiopatient.view.MyGridView;
import com.belnelia.docstudiopatient.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 医生服务选项 -> 购买详细 界面
 * 图文咨询 语音咨询 视频咨询
 */
public class DoctorBuyActivity extends MyBaseActivity {

	/**
	 * Request code that onActivityResult matches to recognise the return from the pay screen.
	 */
	private static final int PayReqCode = 10001;
	/**
	 * Intent extra key for the FamousDoc; onCreate reads it, and every display, order and result
	 * step dereferences mDoctorInfo.
	 */
	public static final String TAG_DOCTORINFO = "TAG_DOCTORINFO";
	
	/**
	 * Filled from the "orderId" extra when resuming, or from a successful createOrder reply; once
	 * non-empty, uploadImage pays it directly instead of creating another order.
	 */
	private String mOrderID;
	private String mTime;
	private String mTypeString;
	/**
	 * Empty means a new purchase and non-empty means resuming an existing connection (see the
	 * onCreate branch); onActivityResult copies it into the ServiceItem.
	 */
	private String mConnectID;
	/**
	 * Shared by mHandler and mCallBack; each dismisses it and sets it to null, so a second reply
	 * finds nothing to close.
	 */
	private ProgressDialog mLoadingDialog;
	private double mCharge;			// 充值费用数额
	
	private int mType;				// 订单类型：0图文或 1语音或 2视频
	
	/**
	 * Total = mCharge * mDuration / 900, e.g. mCharge 30 with 1800 s gives 60.0.
	 */
	private int mDuration = 900;	// 时长，秒；mCharge 为每15分钟的费用
	
	@ViewInject(R.id.iv_face)
	private ImageView mFaceImage;
	
	@ViewInject(R.id.tv_name)
	private TextView mNameText;
	
	@ViewInject(R.id.tv_dept)
	private TextView mDeptText;
	
	@ViewInject(R.id.tv_position)
	private TextView mPosition;
	
	@ViewInject(R.id.tv_specialist)
	private TextView mSpecialist;
	
	@ViewInject(R.id.tv_type)
	private TextView mTypeText;
	
	@ViewInject(R.id.tv_buyTime)
	private TextView mTimeText;
	
	@ViewInject(R.id.tv_duration)
	private TextView mdurationText;
	
	@ViewInject(R.id.tv_total)
	private TextView mTotalText;
	
	@ViewInject(R.id.btn_buy)
	private Button mBuyButton;
	
	@ViewInject(R.id.tv_sex)
	private TextView mUserSex;
	
	@ViewInject(R.id.et_age)
	private EditText mUserAge;
	
	@ViewInject(R.id.et_userinfo)
	private EditText mUserInfo;
	
	@ViewInject(R.id.grid_userimage)
	private MyGridView mUserImage;
	
	@ViewInject(R.id.ib_minus)
	private ImageButton mMinusBtn;
	
	@ViewInject(R.id.ib_plus)
	private ImageButton mPlusBtn;
	
	@ViewInject(R.id.layout_yysc)
	private RelativeLayout mYyscLayout;
	
	@ViewInject(R.id.layout_zzms)
	private LinearLayout mZzmsLayout;
	
	private FamousDoc mDoctorInfo;
	/**
	 * Index 0 is an empty placeholder map for the "add" tile; real images start at index 1, each
	 * map keyed by a URL or a local path.
	 */
	private List<HashMap<String, Bitmap>> mImageFiles = new ArrayList<HashMap<String,Bitmap>>();
	
	private String mAlreadyImage;
	
	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(mLoadingDialog != null){
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpEvent.REQ_createOrder_EVENT:	// 创建订单
				if(msg.obj != null && msg.obj instanceof Http_createOrder_Event){
					Http_createOrder_Event retEvent = (Http_createOrder_Event) msg.obj;
					// Only a valid reply with mCode 1 goes on to payment; anything else shows the
					// server's message.
					if(retEvent.isValid && retEvent.mCode == 1){
						// 直接跳转到支付界面
						goToPay(retEvent.orderId);
						// goToPay reads only mCharge, mDuration and the title, so saving the ids
						// after it is harmless; mConnectID is needed later in onActivityResult.
						mOrderID = retEvent.orderId;
						mConnectID = retEvent.conId;
					}else{
						Toast.makeText(mContext, retEvent.mMsg, Toast.LENGTH_SHORT).show();
					}
				}
				break;

			default:
				break;
			}
			
		}
		
	};
	
	// 图片上传请求响应
	private RequestCallBack<String> mCallBack = new RequestCallBack<String>() {
		
		@Override
		public void onFailure(HttpException arg0, String message) {
			// The failure toast shows only if a loading dialog was still open.
			if(mLoadingDialog != null){
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
				Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
			}
			
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			if(mLoadingDialog != null){
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			String picUrl = arg0.result;
			// Example: result "a" with mAlreadyImage "b,c" gives "a,b,c"; an empty result gives
			// "b,c".
			if(!TextUtils.isEmpty(mAlreadyImage)){
				if(TextUtils.isEmpty(picUrl)){
					picUrl = mAlreadyImage;
				}else{
					picUrl += "," + mAlreadyImage;
				}
			}
			
			createOrder(picUrl);
		}
		
	};
	
	private BaseAdapter mGridAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			View resView = null;
			// Inflates a fresh item on every call instead of reusing the recycled view.
			resView = View.inflate(mContext, R.layout.item_image, null);
			ImageView imagePic = (ImageView) resView.findViewById(R.id.iv_image);
			
			// Position 0 is always the add tile, matching the placeholder at index 0.
			if(position == 0){	// 添加图片标志
				imagePic.setImageResource(R.drawable.image_add);
			}else{
				HashMap<String, Bitmap> tempMap = mImageFiles.get(position);
				Set<String> keys = tempMap.keySet();
				for (String key : keys) {
					
				}
			}
			
			return resView;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public int getCount() {
			// The count includes the placeholder, so it is 1 with no images and 4 with three.
			return mImageFiles == null? 0:mImageFiles.size();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctorbuy);
		// Keeps the soft keyboard hidden on entry, even though the age and info fields are
		// editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ViewUtils.inject(this);
		
		Intent intent = getIntent();
		
		mConnectID = intent.getStringExtra("connectid");
		mDoctorInfo = (FamousDoc) intent.getSerializableExtra(TAG_DOCTORINFO);
		String typeStr = intent.getStringExtra("type");
		// The "type" extra must be a numeric string; Integer.valueOf throws NumberFormatException
		// on null or non-numeric text.
		mType = Integer.valueOf(typeStr);
		
		mTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		
		// For a new purchase, label and price come from the doctor's arrays at index mType; when
		// resuming, they come from the intent extras.
		if(TextUtils.isEmpty(mConnectID)){
			mTypeString = mDoctorInfo.serviceType[mType];
			mCharge = Double.valueOf(mDoctorInfo.servicePrice[mType]);
		}else{
			mOrderID =  intent.getStringExtra("orderId");
			mTypeString = intent.getStringExtra("typestr");
			mCharge = Double.valueOf(intent.getStringExtra("charge"));
			mDuration = Integer.valueOf(intent.getStringExtra("time"));
			findVideoOrVoiceOrder(mConnectID);
		}
		
		mUserSex.setOnClickListener(this);
		
		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		
		mRightBtn = (Button) findViewById(R.id.iv_tools_right);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setText("记录");
		
		// Values 0, 1 and 3 get their own labels; any other value gets the video labels.
		if(mType == 0){
			mTypeText.setText("图文咨询");
			mTitleText.setText("图文咨询支付");
		}else if(1 == mType){
			mTypeText.setText("语音咨询");
			mTitleText.setText("语音咨询支付");
		}else if(3 == mType){
			mTitleText.setText("确认预约信息");
			mTypeText.setText("预约信息");
		}else{
			mTitleText.setText("视频咨询支付");
			mTypeText.setText("视频咨询");
		}
		
		MyApplication.imageLoader.displayImage("http://203.0.113.10:7001/km_jkyh_resource" + mDoctorInfo.portait, mFaceImage, MyApplication.options);
		mNameText.setText(mDoctorInfo.docName);
		mDeptText.setText(mDoctorInfo.deptName);
		mPosition.setText(mDoctorInfo.position);
		mSpecialist.setText(mDoctorInfo.specialist);
		
		// Type 0 is a one-time purchase with no time or duration controls; the other types enable
		// the minus and plus buttons.
		if(mType == 0){
			mTimeText.setVisibility(View.GONE);
			findViewById(R.id.tv_hint).setVisibility(View.GONE);
			mdurationText.setText("购买次数：1次");
			mTotalText.setText(mCharge + "元");
			mZzmsLayout.setVisibility(View.GONE);
		}else{
			mTimeText.setText(mTime);
			mdurationText.setText(CommonUtils.getTimeShowStringTwo(mDuration));
			mTotalText.setText(mCharge + "元");
			mMinusBtn.setOnClickListener(this);
			mPlusBtn.setOnClickListener(this);
		}
		
		// 点击购买
		mBuyButton.setOnClickListener(this);
		
		
		// The placeholder is added before the adapter is attached, so position 0 is the add tile
		// from the first layout.
		mImageFiles.add(new HashMap<String, Bitmap>());
		
		mUserImage.setAdapter(mGridAdapter);
		mUserImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// With count 4 (placeholder plus three images), tapping the add tile only shows
				// the limit toast; tapping any other tile removes that image and refreshes the
				// grid.
				if(position == 0){	// 最多只能添加 3张照片
					if(mGridAdapter.getCount() == 4){
						Toast.makeText(mContext, "最多只能上传3张照片", Toast.LENGTH_SHORT).show();
					}
				}else{
					mImageFiles.remove(position);
					mGridAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
	}
	
	void findVideoOrVoiceOrder(String conid) {
	}
	
	// 传递订单信息跳转到支付界面
	private void goToPay(String orderId){
		Intent intent = new Intent(mContext, WXPayEntryActivity.class);
		intent.putExtra("payType", "consultPay");
		intent.putExtra("orderId", orderId);
		// Example: mCharge 30 and mDuration 1800 send "60.0".
		intent.putExtra("price", ""+mCharge * mDuration / 900);//总价，double类型转换为String类型
		intent.putExtra("title", mTitleText.getText());

		Log.i("DoctorBuyActivity", "charge: " + mCharge);

		startActivityForResult(intent, PayReqCode);
	}
	
	// 创建订单
	private void createOrder(String picUrl){
		
		// mType 0, 1 and 2 map to 40, 50 and 60; any other value, such as 3, keeps 40.
		int orderType = 40;
		switch (mType) {
		case 0:
			orderType = 40;
			break;
		case 1:
			orderType = 50;
			break;
		case 2:
			orderType = 60;
			break;
		default:
			break;
		}
		
		// mHandler dismisses this dialog when the HttpClient reply arrives.
		mLoadingDialog = ProgressDialog.show(mContext, null, "正在创建订单...");
		
		// The amount uses the same formula as goToPay, so the order total matches the price sent
		// to payment.
		Http_createOrder_Event event = new Http_createOrder_Event(
				mDoctorInfo.docId + "", 
				MyDataUtil.getUserID(mContext), 
				mCharge * mDuration / 900 + "", 
				orderType + "", 
				"症状", 
				picUrl);
		
		HttpClient httpClient = new HttpClient(mContext, mHandler, event);
		httpClient.start();
	}
	
	private void uploadImage(){
		// Reset on each tap so repeated taps don't append the same URLs twice.
		mAlreadyImage = "";
		if(mImageFiles.size() > 1){
			List<String> listdata = new ArrayList<String>();
			for(int i=1; i< mImageFiles.size(); i++){
				HashMap<String, Bitmap> tempMap = mImageFiles.get(i);
				Set<String> keys = tempMap.keySet();
				for (String key : keys) {
					if(key.startsWith("http://")){
						if(TextUtils.isEmpty(mAlreadyImage)){
							mAlreadyImage = key;
						}else{
							mAlreadyImage += "," + key;
						}
					}else{
						listdata.add(key);
					}
				}
			}
			
			// 有本地图片时不继续
			if(listdata.size() > 0){
				return;
			}
			
		}
		
		// Reuses an existing order id so a second tap after a failed payment creates no new order.
		if(!TextUtils.isEmpty(mOrderID)){
			goToPay(mOrderID);
		}else{
			createOrder(mAlreadyImage);
		}
		
	}
	
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;
		case R.id.tv_sex:
			
			MyDialog.setUserDialog(new String[]{"女","男"}, this, mUserSex);
			break;
		case R.id.btn_buy:
			
			uploadImage();
			break;
		case R.id.ib_minus:
			// Subtracts 600 only from 1200 s or more, e.g. 1500 → 900; from 900 it shows the toast
			// instead.
			if(mDuration >= 20 * 60){
				mDuration -= 10 * 60;
				mdurationText.setText(mDuration / 60 + " 分钟");
				mTotalText.setText(mCharge * mDuration / 900 + "元");
			}else{
				Toast.makeText(mContext, "最少10分钟，最多60分钟", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ib_plus:
			// Adds 600 only up to 3000 s, e.g. 2700 → 3300; from 3300 it shows the toast. Starting
			// at 900, the steps run 900, 1500, …, 3300.
			if(mDuration <= 50 * 60){
				mDuration += 10 * 60;
				mdurationText.setText(mDuration / 60 + " 分钟");
				mTotalText.setText(mCharge * mDuration / 900 + "元");
			}else{
				Toast.makeText(mContext, "最少10分钟，最多60分钟", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}
	
	// 接收支付结果，并携带相关参数进入服务界面
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed payment leaves this screen open with its order id kept.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PayReqCode:
				//创建此对象只是为了将某些数据传递到对应界面
				ServiceItem serviceItem = new ServiceItem();
				serviceItem.conId = mConnectID;
				serviceItem.docName = mDoctorInfo.docName;
				serviceItem.deptName= mDoctorInfo.deptName;
				serviceItem.mobilePhone = mDoctorInfo.mobilePhone;
				serviceItem.docId = mDoctorInfo.docId;
				// The chosen duration in seconds, as a string.
				serviceItem.remainingTime = "" + mDuration;
				Intent intent  = new Intent(mContext, ServiceDetailActivity.class);
				intent.putExtra("TAG_SERVICEITEM", serviceItem);
				// Passes mType plus one, so type 0 arrives as 1.
				intent.putExtra("type", mType+1);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * Returns null for an empty path or a missing file; RGB_565 uses 2 bytes per pixel instead of
	 * ARGB_8888's 4.
	 */
	public static Bitmap getBitmap(String filePath) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(filePath)) {
			File fileSrc = new File(filePath);
			if (fileSrc != null && fileSrc.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();// 解析文件配置
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				bitmap = BitmapFactory.decodeFile(filePath, opts);
			}
		}
		return bitmap;
	}
}
