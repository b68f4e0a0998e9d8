/*
 * Shows a doctor's schedule slot for confirmation and books it, paying through the PayTask SDK
 * when the server asks for payment. onCreate reads the doctor and plan extras and fills the views.
 * The buy button, with rb_alipay checked, requests prepay data for the plan's schedule id. The
 * reply reaches mHandler on the main thread: an empty payInfo finishes at once, otherwise alipay
 * runs the payment on a worker thread and posts its result string back to the same handler as
 * SDK_PAY_FLAG. A confirmed payment broadcasts PAY_SUCCEED within this package and closes the
 * screen.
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
import com.belnelia.docstudiopatient.model.Plan;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getOfflineSchPrepayInfo_Event;
import com.belnelia.docstudiopatient.utils.Constant;
import com.belnelia.docstudiopatient.wxapi.MyPayFragment;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 预约确认
 */
public class DoctorSchBuyActivity extends MyBaseActivity {

	private FamousDoc mDoctorInfo;
	private Plan plan;
	
	private ImageView iv_headicon;
	private TextView tv_name, tv_position ,tv_specialist;
	private RadioGroup mPayGroup;
	
	/**
	 * Message code for the payment result posted from the worker thread; mHandler tells it apart
	 * from the HTTP reply by this value.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private String mOrderID;
	private String mConnectID;
	private ProgressDialog mLoadingDialog;
	
	/** 微信支付 */
	private IWXAPI mWexinPay;//微信接口的实例
	private MyPayFragment fragment = null;//微信充值面板
	
	/**
	 * Action of the in-package broadcast sent after a confirmed payment; MyAdviceActivity listens
	 * for it to reload its lists.
	 */
	public static final String PAY_SUCCEED="PAY_SUCCEED";//支付成功广播标示
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_doctor_sch_buy);
		// Both extras must be present, because loadData dereferences mDoctorInfo and plan without
		// null checks.
		mDoctorInfo=(FamousDoc) getIntent().getSerializableExtra("DocInfo");
		plan=(Plan) getIntent().getSerializableExtra("Plan");
		initView();
		loadData();
	}
	
	private void initView() {
		iv_headicon=(ImageView) findViewById(R.id.iv_headicon);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_position=(TextView) findViewById(R.id.tv_position);
		tv_specialist=(TextView) findViewById(R.id.tv_specialist);
		mPayGroup=(RadioGroup) findViewById(R.id.rg_pay);
		((TextView)findViewById(R.id.tv_title_center)).setText("确认预约信息");
	}
	
	private void loadData() {
		MyApplication.imageLoader.displayImage("http://203.0.113.10:7001/km_jkyh_resource"+mDoctorInfo.getPortait(), iv_headicon,Constant.mOptions);
		tv_name.setText(mDoctorInfo.getDocName());
		tv_position.setText(mDoctorInfo.getPosition());
		tv_specialist.setText(mDoctorInfo.getSpecialist());
		((TextView)findViewById(R.id.tv_time)).setText(plan.getSchDateTime());
		((TextView)findViewById(R.id.tv_address)).setText(plan.getAddress());
		((TextView)findViewById(R.id.tv_money)).setText(plan.getPrice());
		((TextView)findViewById(R.id.tv_num)).setText(""+(Integer.valueOf(plan.getReserveNum())-Integer.valueOf(plan.getHadReserveNum())));
	}	

	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_buy:
			int checkid=mPayGroup.getCheckedRadioButtonId();
			switch (checkid) {
			case R.id.rb_wexinpay:
				Toast.makeText(mContext, "暂未开通微信支付", Toast.LENGTH_SHORT).show();
				break;
			case R.id.rb_alipay:
				getPrepayInfo();
				break;

			default:
				break;
			}
			break;
		case R.id.iv_tools_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getPrepayInfo(){
		// The dialog is kept in mLoadingDialog so the handler can dismiss it when the reply
		// arrives.
		mLoadingDialog = ProgressDialog.show(mContext, "", "正在预约...", true);
		Http_getOfflineSchPrepayInfo_Event event = new Http_getOfflineSchPrepayInfo_Event(plan.getSchId());
		HttpClient client = new HttpClient(mContext, mHandler, event);
		client.start();
	}
	
	
	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Any message closes the dialog first, and the field is cleared so a later message
			// does not dismiss it twice.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage(msg);
			Http_getOfflineSchPrepayInfo_Event event;
			switch (msg.what) {
			case SDK_PAY_FLAG: 
				// 支付宝支付结果
				PayResult payResult = new PayResult((String) msg.obj);
				System.out.println("payResult---->"+payResult.getResult());
				
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功,您已成功预约!", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent();
					intent.setAction(PAY_SUCCEED);//发送支付成功广播
					// Limiting the broadcast to this package keeps it among the app's own
					// receivers.
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
					finish();
				} else {
					// 8000代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case HttpEvent.REQ_getOfflineSchPrepayInfo_EVENT:
				if (msg.obj!=null&&msg.obj instanceof Http_getOfflineSchPrepayInfo_Event) {
					event=(Http_getOfflineSchPrepayInfo_Event) msg.obj;
					if (event.isValid&&event.mCode==1) {
						String payInfo = event.mPayInfo;
						// An empty payInfo means the booking needs no payment, so it counts as
						// done without calling the SDK.
						if (payInfo.equals("")) {
							Toast.makeText(mContext, "预约成功！", Toast.LENGTH_SHORT).show();
							finish();
						}else {
							alipay(payInfo);
						}
					}else {
						// On an invalid reply, or mCode other than 1, the server's mMsg is shown
						// and the screen stays open.
						Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT).show();
					}
				}				
				break;
			default:
				break;
			}
		};
	};	
	
	private void alipay(final String payInfo){
		Toast.makeText(mContext, "支付宝支付", Toast.LENGTH_SHORT).show();
		// PayTask.pay blocks until the payment ends, so it runs off the main thread; the result
		// goes back through mHandler because the views must be touched on the main thread.
		Thread payThread = new Thread(new Runnable() {
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(DoctorSchBuyActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		});
		payThread.start();
	}
}
