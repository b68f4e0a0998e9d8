/*
 * Shows a bill and lets the user pay it through Alipay or WeChat. onActivityCreated chooses
 * between a consultation bill described by fragment arguments and a prescription order read from
 * the activity intent, which also fetches the default delivery address. Pressing pay checks the
 * address rule, shows a progress dialog and starts an HttpClient request given mHandler; the
 * handler dismisses the dialog and, on a valid reply, runs the Alipay PayTask on a worker thread
 * or sends the server's PayReq through the WeChat API. The Alipay outcome returns to the same
 * handler as SDK_PAY_FLAG.
 */
package com.belnelia.docstudiopatient.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.belnelia.docstudiopatient.AdressListActicity;
import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.framgent.MyBaseFragment;
import com.belnelia.docstudiopatient.model.Adress;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.PayResult;
import com.belnelia.docstudiopatient.model.RecipeOrder;
import com.belnelia.docstudiopatient.model.UserInfo;
import com.belnelia.docstudiopatient.model.httpevent.Http_adressList_Event;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getAlipayPrepayInfo_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_getPayInfo1_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_getPayInfo2_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MyPayFragment extends MyBaseFragment {

	/**
	 * These share the switch in mHandler with the HttpEvent request codes, so their values must
	 * stay distinct from them.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private TextView tv_order_num;
	private TextView tv_charge;
	private TextView tv_charge_type;
	private TextView tv_adress_msg;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_adress;
	private RadioGroup mPayGroup;
	private Button mPayButton;
	private RelativeLayout container_user_msg;

	/**
	 * Starts as an empty Adress and is replaced by the default address or by the user's choice;
	 * pay reads addr, recipient and phone from it.
	 */
	private Adress mAdress;

	/**
	 * Set by each request starter and dismissed and cleared at the start of every message the
	 * handler receives.
	 */
	private ProgressDialog mLoadingDialog;
	private IWXAPI wxApi;
	private Context mContext;

	private RecipeOrder recipe;
	/**
	 * Only set in prescription mode; consultation mode leaves it false, so pay skips the address
	 * check.
	 */
	private boolean isNeedAdress;//是否需要收货地址
	private String payType;
	private String orderId;//订单号

	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage(msg);
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// PayResult parses the raw string returned by PayTask.pay.
					PayResult payResult = new PayResult((String) msg.obj);
					System.out.println("payResult---->"+payResult.getResult());
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
						// On success the activity returns RESULT_OK, the "PAY_SUCCEED" broadcast
						// lets other components react, and the payment screen closes.
						Intent intent = new Intent();
						intent.setAction("PAY_SUCCEED");
						mActivity.setResult(Activity.RESULT_OK);
						mActivity.sendBroadcast(intent);
						mActivity.finish();

					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(mActivity, "支付结果确认中",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					Toast.makeText(mActivity, "检查结果为：" + msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				}
				case HttpEvent.REQ_getPayInfo1_EVENT://获取支付宝支付信息
					if(msg.obj!=null && msg.obj instanceof Http_getPayInfo1_Event){
						Http_getPayInfo1_Event event = (Http_getPayInfo1_Event) msg.obj;
						// A reply counts as usable only when isValid is set and mCode is 1;
						// otherwise the server's message is shown.
						if(event.isValid && event.mCode==1){
							String payInfo = event.mPayInfo;
							alipay(payInfo);
						}else{
							Toast.makeText(mActivity, event.mMsg, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case HttpEvent.REQ_getPayInfo2_EVENT://获取微信支付信息
					if(msg.obj!=null && msg.obj instanceof Http_getPayInfo2_Event){
						Http_getPayInfo2_Event event = (Http_getPayInfo2_Event) msg.obj;
						if(event.isValid && event.mCode==1){
							PayReq payInfo = event.reqParams;
							weixinpay(payInfo);
						}else{
							Toast.makeText(mActivity, event.mMsg, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case HttpEvent.REQ_adressList_EVENT://获取收货地址列表
					if(msg.obj!=null && msg.obj instanceof Http_adressList_Event){
						Http_adressList_Event event = (Http_adressList_Event) msg.obj;
						if(event.isValid && event.mCode==1){
							// Only the first address in the list is used as the default; an empty
							// list leaves mAdress unchanged.
							if(event.adressList!=null && event.adressList.size()>0){
								setAdress(event.adressList.get(0));
							}
						}else{
							Toast.makeText(mActivity, event.mMsg, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// Reply to the consultation-mode request made in getAliPayInfo; it is handled the
				// same way as the prescription order string.
				case HttpEvent.REQ_GETADVICEPAYINFO_EVENT://获取支付宝预支付信息
					if(msg.obj!=null && msg.obj instanceof Http_getAlipayPrepayInfo_Event){
						Http_getAlipayPrepayInfo_Event event = (Http_getAlipayPrepayInfo_Event) msg.obj;
						if(event.isValid && event.mCode==1){
							String payInfo = event.mPayInfo;
							alipay(payInfo);
						}else{
							Toast.makeText(mActivity, event.mMsg, Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay, null);
		mContext = container.getContext();
		// This IWXAPI instance is the one weixinpay registers and sends through.
		wxApi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID", false);

		mTitleText = (TextView)view.findViewById(R.id.tv_title_center);
		mTitleText.setText("账单支付");

		mLeftBtn = (Button)view.findViewById(R.id.iv_tools_left);
		mLeftBtn.setOnClickListener(this);

		mPayGroup = (RadioGroup)view.findViewById(R.id.rg_pay);
		mPayButton = (Button)view.findViewById(R.id.btn_pay);
		mPayButton.setOnClickListener(this);

		view.findViewById(R.id.container_user_msg).setOnClickListener(this);

		tv_order_num = (TextView)view.findViewById(R.id.tv_order_num);
		tv_charge = (TextView)view.findViewById(R.id.tv_charge);
		tv_charge_type = (TextView)view.findViewById(R.id.tv_charge_type);
		tv_adress_msg = (TextView)view.findViewById(R.id.tv_adress_msg);
		container_user_msg = (RelativeLayout)view.findViewById(R.id.container_user_msg);
		
		// An empty Adress lets pay read mAdress.addr safely before any address has arrived.
		mAdress = new Adress();
		tv_name = (TextView)view.findViewById(R.id.tv_name);
		tv_phone = (TextView)view.findViewById(R.id.tv_phone);
		tv_adress = (TextView)view.findViewById(R.id.tv_adress);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		// Consultation mode applies only when the arguments carry payType "consultPay"; the
		// address views are hidden and the price and optional title come from the arguments.
		if(bundle !=null && "consultPay".equals(bundle.getString("payType"))){
			payType = bundle.getString("payType");
			tv_adress_msg.setVisibility(View.GONE);
			container_user_msg.setVisibility(View.GONE);
			orderId = bundle.getString("orderId");
			String totalfee = bundle.getString("price");
			tv_charge_type.setText("账单金额");
			tv_charge.setText(totalfee + "元");
			if(!TextUtils.isEmpty(bundle.getString("title"))){
				mTitleText.setText(bundle.getString("title"));
			}
		} else {
			// Prescription mode reads order id, fee and the address flag from the host activity's
			// intent instead of the arguments.
			recipe = (RecipeOrder) mActivity.getIntent().getSerializableExtra("recipe");
			Intent mIntent = mActivity.getIntent();
			orderId = mIntent.getStringExtra("orderId");
			String totalfee = mIntent.getStringExtra("totalfee");
			isNeedAdress = mIntent.getBooleanExtra("isNeedAdress", false);
			// The default address is requested whether or not isNeedAdress is set.
			getDefultAdress();
			tv_charge_type.setText("药费");
			tv_charge.setText(totalfee +"元");
			String userInfo_msg = MyDataUtil.getConfig(mContext, "userInfo");
			UserInfo info = JSONObject.parseObject(userInfo_msg, UserInfo.class);
		}
		tv_order_num.setText(orderId);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_tools_left:
				mActivity.finish();
				break;
			case R.id.container_user_msg://选择收货地址
				Intent intent = new Intent(mActivity, AdressListActicity.class);
				intent.putExtra("isSelect", true);
				intent.putExtra("from", "pay");
				// Request code 100 is the one onActivityResult matches to receive the chosen
				// address.
				startActivityForResult(intent, 100);
				break;
			case R.id.btn_pay:
				pay();
				break;
		}
	}

	private void pay() {
		// Payment proceeds when an address is filled in or none is needed; if no payment option is
		// checked, nothing happens.
		if((mAdress.addr!=null && !"".equals(mAdress.addr)) || !isNeedAdress){
			int checkid = mPayGroup.getCheckedRadioButtonId();
			switch (checkid) {
				case R.id.rb_alipay://支付宝支付
					getAliPayInfo();
					break;
				case R.id.rb_wexinpay://微信支付
					getWexinPayInfo();
					break;
			}
		}else{
			Toast.makeText(mContext, "收货地址不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	private void getAliPayInfo() {
		mLoadingDialog = ProgressDialog.show(mActivity, null,//提交服务器数据
				"正在获取支付信息...");
		HttpClient httpClient;
		// Consultation bills use the prepay request, answered as REQ_GETADVICEPAYINFO_EVENT;
		// prescription orders use the pay-info request, answered as REQ_getPayInfo1_EVENT, and
		// include recipient, phone and address only when an address is required.
		if("consultPay".equals(payType)){
			Http_getAlipayPrepayInfo_Event event = new Http_getAlipayPrepayInfo_Event(orderId, "1");
			httpClient = new HttpClient(mActivity, mHandler, event);
		}else{
			Http_getPayInfo1_Event event;
			if(isNeedAdress){
				event = new Http_getPayInfo1_Event(orderId, "",
						mAdress.addr, mAdress.recipient, mAdress.phone);
			}else{
				event = new Http_getPayInfo1_Event(orderId);
			}
			httpClient = new HttpClient(mActivity, mHandler, event);
		}
		httpClient.start();
	}
	
	private void getWexinPayInfo(){
		mLoadingDialog = ProgressDialog.show(mActivity, null,//提交服务器数据
				"正在获取支付信息...");
		//发起请求获取oreder信息--
		Http_getPayInfo2_Event event = new Http_getPayInfo2_Event(orderId, "0.11");
		// The reply arrives in mHandler as REQ_getPayInfo2_EVENT carrying a ready PayReq.
		HttpClient httpClient = new HttpClient(mActivity, mHandler, event);
		httpClient.start();
	}

	private void alipay(final String payInfo) {
		Toast.makeText(mActivity, "支付宝支付", Toast.LENGTH_SHORT).show();
		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and hands
		// the result string back through mHandler.
		Thread payThread = new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		});
		payThread.start();
	}

	private void weixinpay(PayReq reqParams){
		Toast.makeText(mActivity, "微信支付", Toast.LENGTH_SHORT).show();
		// The app id from the server's PayReq is registered before the request is sent.
		wxApi.registerApp(reqParams.appId);
		wxApi.sendReq(reqParams);
	}

	/**
	 * @Description: 设置地址信息
	 */
	private void setAdress(Adress adress) {
		mAdress = adress;
		tv_name.setText("收货人：" + adress.recipient);
		tv_phone.setText("号码：" + adress.phone);
		// Commas are stripped only for display, so "A,B,C" shows as "ABC" while mAdress keeps the
		// original text sent to the server.
		tv_adress.setText("收货地址：" + adress.addr.replaceAll(",", ""));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; any non-null data carrying an "adress" extra replaces the
		// current address.
		if(requestCode == 100 && data != null){
			Adress adress = (Adress) data.getSerializableExtra("adress");
			if(adress!=null){
				setAdress(adress);
			}
		}
	}

	/**
	 * @Description: 获取默认收货地址
	 */
	private void getDefultAdress() {
		// The progress dialog is shown after the request starts, and the REQ_adressList_EVENT
		// reply dismisses it in mHandler.
		Http_adressList_Event event = new Http_adressList_Event(MyDataUtil.getUserID(mContext), true);
		HttpClient client = new HttpClient(mContext, mHandler, event);
		client.start();
		mLoadingDialog = ProgressDialog.show(mContext, "", "获取默认收货地址", true);
	}

}
