/*
 * Pays for a text consultation with Alipay: shows the doctor and the price, creates an order of
 * type "40" if none exists, fetches prepay info, and runs the Alipay PayTask. Every step reports
 * to mHandler on the main thread, which chains the next one: order reply to pay, then prepay reply
 * to alipay, then SDK_PAY_FLAG for the outcome. mOrderID is kept between taps, so a retry skips
 * order creation. On status "9000" it broadcasts PAY_SUCCEED and finishes.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.belnelia.docstudiopatient.model.FamousDoc;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.PayResult;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_createOrder_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_getAlipayPrepayInfo_Event;
import com.belnelia.docstudiopatient.utils.Constant;
import com.belnelia.docstudiopatient.utils.MyDataUtil;

/**
 * 医生服务选项 -> 购买详细 界面  图文咨询支付时用
 */
public class DoctorChatBuyActivity extends MyBaseActivity {
	/**
	 * Action of the broadcast sent when the SDK reports status "9000".
	 */
	public static final String PAY_SUCCEED = "PAY_SUCCEED";
	private TextView tv_name;
	private TextView tv_dept;
	private TextView tv_position;
	private TextView tv_specialist;
	private TextView tv_price;
	private ImageView iv_headicon;
	private RadioGroup mPayGroup;
	
	/**
	 * Null until set from the "orderId" extra or a create-order reply; createOrderAndPay checks
	 * for null to decide whether to create an order.
	 */
	private String mOrderID;
	private double mCharge;			// 充值费用数额
	private String mConnectID;
	
	private FamousDoc mDoctorInfo;
	private Intent intent;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_chat_buy);
		intent = getIntent();
		// loadData reads this extra again and overwrites the field with the same value.
		mDoctorInfo =(FamousDoc) intent.getSerializableExtra("DocInfo");
		initView();
		loadData();
		System.out.println( "DoctorChatBuy  orderId:" + mOrderID);
	}
	
	private void initView() {
		mPayGroup = (RadioGroup) findViewById(R.id.rg_pay);
		iv_headicon = (ImageView) findViewById(R.id.iv_headicon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_specialist = (TextView) findViewById(R.id.tv_specialist);
		tv_price = (TextView) findViewById(R.id.tv_price);
	}

	private void loadData() {
		((TextView) findViewById(R.id.tv_title_center)).setText("图文咨询支付");
		
		
		Intent intent = getIntent();
		mConnectID = intent.getStringExtra("connectid");
		mDoctorInfo =(FamousDoc) intent.getSerializableExtra("DocInfo");
		
		// Same split as DoctorBuyActivity: a new purchase uses servicePrice[0], and resuming uses
		// the "charge" extra.
		if(TextUtils.isEmpty(mConnectID)){
			mCharge = Double.valueOf(mDoctorInfo.servicePrice[0]);
		}else{
			mOrderID =  intent.getStringExtra("orderId");
			mCharge = Double.valueOf(intent.getStringExtra("charge"));
		}
		
		MyApplication.imageLoader.displayImage("http://203.0.113.10:7001/km_jkyh_resource" + mDoctorInfo.getPortait(), iv_headicon, Constant.mOptions);
		tv_name.setText(mDoctorInfo.getDocName());
		tv_dept.setText(mDoctorInfo.getDeptName());
		tv_position.setText(mDoctorInfo.getPosition());
		tv_specialist.setText(mDoctorInfo.getSpecialist());
		// Shows the raw double, e.g. 30.0.
		tv_price.setText(mCharge + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;
		case R.id.btn_buy:
			// 跳转到支付界面
			createOrderAndPay();

			break;
		default:
			break;
		}
	}
	
	private static final int SDK_PAY_FLAG = 1;
	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message passes here, including the SDK result, which usually arrives after the
			// dialog is already gone.
			if(mLoadingDialog != null){
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case SDK_PAY_FLAG:
				
				PayResult payResult = new PayResult((String) msg.obj);
				System.out.println("payResult---->" + payResult.getResult());
				
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					
					// 广播支付成功
					Intent intent = new Intent();
					intent.setAction(PAY_SUCCEED);
					mContext.sendBroadcast(intent);
					
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case HttpEvent.REQ_createOrder_EVENT:	// 创建订单
				if(msg.obj != null && msg.obj instanceof Http_createOrder_Event){
					Http_createOrder_Event retEvent = (Http_createOrder_Event) msg.obj;
					if(retEvent.isValid && retEvent.mCode == 1){
						// Saving the ids lets a later tap pay this order without creating another.
						mOrderID = retEvent.orderId;
						mConnectID = retEvent.conId;
						
						pay();
					}else{
						Toast.makeText(mContext, retEvent.mMsg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
			case HttpEvent.REQ_GETADVICEPAYINFO_EVENT:	// 获取支付宝预支付信息
				if(msg.obj != null && msg.obj instanceof Http_getAlipayPrepayInfo_Event){
					Http_getAlipayPrepayInfo_Event retEvent = (Http_getAlipayPrepayInfo_Event) msg.obj;
					if(retEvent.isValid && retEvent.mCode == 1){
						alipay(retEvent.mPayInfo);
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
	
	// 支付宝支付
	private void alipay(final String payInfo) {
		Toast.makeText(mContext, "支付宝支付", Toast.LENGTH_SHORT).show();
		
		// PayTask.pay blocks until the user finishes, so it runs on a new thread and posts its
		// result string back through mHandler for the UI work.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(DoctorChatBuyActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	// 获得支付宝预支付信息
	private void getAliPayInfo(){
		// mHandler dismisses this dialog when the prepay reply arrives.
		mLoadingDialog = ProgressDialog.show(mContext, null, "正在获取支付信息...");
		Http_getAlipayPrepayInfo_Event event = new Http_getAlipayPrepayInfo_Event(mOrderID, "1");
		HttpClient httpClient = new HttpClient(mContext, mHandler, event);
		httpClient.start();
	}

	
	// 根据用户选择的支付方式支付
	private void pay() {
		// Only rb_alipay starts a payment; any other checked id, or -1 when nothing is checked,
		// does nothing.
		int checkid = mPayGroup.getCheckedRadioButtonId();
		switch (checkid) {
		case R.id.rb_alipay:

			getAliPayInfo();

			
			break;
		
		}

	}
	
	// 创建订单 并支付
	private void createOrderAndPay(){
		// The order amount is mCharge with no duration scaling, sent with empty symptom and image
		// strings.
		if(mOrderID == null){
			mLoadingDialog = ProgressDialog.show(mContext, null, "正在创建订单...");
			Http_createOrder_Event event = new Http_createOrder_Event(
					mDoctorInfo.docId + "", 
					MyDataUtil.getUserID(mContext), 
					mCharge + "", 
					"40", 
					"", 
					"");
			
			HttpClient httpClient = new HttpClient(mContext, mHandler, event);
			httpClient.start();
		}else{
			pay();
		}
	}
	
}
