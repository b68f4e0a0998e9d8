/*
 * Sends one request described by an HttpEvent through xUtils HttpUtils and hands the result back
 * to the caller's Handler. start() checks its inputs and the network, builds the URL from the base
 * plus the event's request method, optionally adds the stored access token, Des3-encodes each
 * query value when encryption is on, appends the locale and sends. The shared callback decodes the
 * reply, fills the event's code, message and parsed data, then calls stop(), which posts the event
 * to the Handler. The token-timeout reply is the one handled outcome that skips stop() and calls
 * reLogin() instead.
 */
package com.belnelia.docstudiopatient.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belnelia.docstudiopatient.MyLoginActivity;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.security.Des3;
import com.belnelia.docstudiopatient.utils.ActivityUtil;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 网络请求帮助类
 */
@TargetApi(11)
public class HttpClient{
	public static final String TAG = "MyHttpClient";
	/**
	 * JSON keys read from every reply: the numeric result code and the message text.
	 */
	public static final String TAG_CODE = "resultCode";
	public static final String TAG_MSG = "msg";
	/**
	 * Added as locale=zh after the encryption loop, so that loop never passes it through Des3.
	 */
	public static final String TAG_CN = "zh";
	public static final String TAG_LOCALE = "locale";
	
	/**
	 * Query key for the token; its value is shown as *** in the parameter log.
	 */
	public static final String TAG_TOKEN = "accessToken";
	/** 返回成功	 */
	public static final int RESPONSE_SUCCESS = 1;
	/** 返回失败	 */
	public static final int RESPONSE_FAIL = 0;
	/** 未知异常	 */
	public static final int ERROR_SYSTEM = 10001;
	/** 接口繁忙	 */
	public static final int ERROR_OUT_OF_SERVICE = 10002;
	/** 连接超时	 */
	public static final int ERROR_TIME_OUT = 10003;
	/** 请求异常	 */
	public static final int ERROR_REQUEST = 10004;
	/** token为空	 */
	public static final int ERROR_TOKEN_NOT_NULL = 10005;
	/** token超时（需要重新登录）	 */
	public static final int ERROR_TOKEN_TIMEOUT = 10006;
	/** 参数错误	 */
	public static final int ERROR_PARAMETER_ERROR = 10007;
	/** 业务异常	 */
	public static final int ERROR_BISNUESS_EXCEPTION = 10008;
	/** 当前版本号为空	 */
	public static final int ERROR_VERSION_NULL = 10009;
	/** 当前客户端版本太低,请更新客户端	 */
	public static final int ERROR_VERSION_UPDATE = 10010;
	
	private HttpEvent mHttpEvent;
	private Handler mHandler;
	private Context mContext;
	/**
	 * When left null, start() falls back to a fixed default base address.
	 */
	private String mBaseUrl;
	
	/**
	 * Governs both Des3 encoding of outgoing query values and Des3 decoding of the reply body, so
	 * the server must match this setting in both directions.
	 */
	private boolean encrypt = true;
	
	public HttpClient(Context context, Handler handler, HttpEvent httpEvent) {
		this.mContext = context;
		this.mHandler = handler;
		this.mHttpEvent = httpEvent;
	}
	
	public HttpClient(Context context, Handler handler, HttpEvent httpEvent, boolean encrypt) {
		this.mContext = context;
		this.mHandler = handler;
		this.mHttpEvent = httpEvent;
		this.encrypt = encrypt;
	}
	
	/**
	 * Takes effect only if called before start(); the request method is appended with no separator
	 * added.
	 */
	public void setBaseUrl(String baseUrl){
		this.mBaseUrl = baseUrl;
	}
	
    public void  start(){
    	
    	// Missing collaborators or no network mark the event invalid and report it through stop()
    	// without sending anything.
    	if(mContext == null || mHandler == null || mHttpEvent == null){
    		Log.i(TAG,"数据请求参数有空");
    		mHttpEvent.isValid = false;
    		stop();
    		return;
    	}
    	
    	if(!ActivityUtil.isNetworkConnected(mContext)){
    		Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
			Log.i(TAG, "网络连接失败");
			mHttpEvent.isValid = false;
			stop();
			return;
		}
    	
    	String reqUrl = "";
    	if(mBaseUrl!=null){
    		// Plain concatenation, e.g. base ".../app" plus method "/login" gives ".../app/login".
    		reqUrl = mBaseUrl + mHttpEvent.mReqMethod;
    	}else{
    		reqUrl = "http://203.0.113.10:7001/tumorsp_app"
    				+ mHttpEvent.mReqMethod;
    	}

		RequestParams params = mHttpEvent.mParams;
		//判断是否需要增加TOKEN
		if(mHttpEvent.isNeedToken){
			params.addQueryStringParameter(TAG_TOKEN, MyDataUtil.getToken(mContext));
		}
		
		Log.i(TAG, "请求URL:" + reqUrl);
		
		String desParams = "";
		
		List<NameValuePair> mList = params.getQueryStringParams();
		
		//需要进行加密
		if (mList != null && encrypt) {
			NameValuePair nvp = null;
			for (int i = 0; i < mList.size(); i++) {
				nvp = mList.get(i);
				//日志中不输出TOKEN
				String logValue = TAG_TOKEN.equals(nvp.getName()) ? "***" : nvp.getValue();
				if (TextUtils.isEmpty(desParams)) {
					desParams = nvp.getName() + ":" + logValue;
				} else {
					desParams = desParams + "," + nvp.getName() + ":" + logValue;
				}
				mList.set(i, new BasicNameValuePair(nvp.getName(), Des3.encode(nvp.getValue())));
			}
			
			Log.i(TAG, "请求参数：" + desParams);
			// After the loop nvp holds the last parameter; its encoded form is logged unless it is
			// the token.
			if (nvp != null && !TAG_TOKEN.equals(nvp.getName())) {
				Log.i("加密请求参数", Des3.encode(nvp.getValue()));
			}
			System.err.println("请求地址：" + reqUrl + "?" + desParams);
		}
		
		params.addQueryStringParameter(TAG_LOCALE, TAG_CN);
		
		
		// 15,000 ms timeout; cache expiry 0 sends every call to the network.
		HttpUtils http = new HttpUtils(1000 * 15);// 设置连接超时时间
		http.configCurrentHttpCacheExpiry(0);  //设置页面缓存时间
		http.configDefaultHttpCacheExpiry(0);
		
		// The choice uses the list read before the locale was added.
		if(mList == null){
			http.send(mHttpEvent.mHttpMethod, reqUrl, mCallBack);
		}else{
			http.send(mHttpEvent.mHttpMethod, reqUrl, params, mCallBack);
		}
    }
    
    
    /**
     * The Handler gets the event in obj and its request id in what, and reads isValid, mCode and
     * mMsg from it.
     */
    private void stop(){
    	Message msg = new Message();
		msg.obj = mHttpEvent;
		msg.what = mHttpEvent.mReqEvent;
		mHandler.sendMessage(msg);
    }
    
    private RequestCallBack<String> mCallBack = new RequestCallBack<String>() {
		
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Log.i(TAG,"数据获取失败:" + arg1);
			mHttpEvent.isValid = false;
			
			// Overwrites any earlier message with a user-facing text saying the network is
			// unstable.
			mHttpEvent.mMsg = "您的当前网络不稳定，请重新获取";
        	stop();
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			
			try {
				String str = "";
				Log.i("服务器数据", arg0.result);
				if (encrypt) {
					str = Des3.decode(arg0.result);
				} else {
					str = arg0.result;
				}
				Log.i(TAG, "数据获取成功:" + str);
				JSONObject jsonObject = new JSONObject(str);
				// optInt yields 0, equal to RESPONSE_FAIL, when the code is absent; getString
				// throws if msg is absent, which lands in the catch branch.
				mHttpEvent.mCode = jsonObject.optInt(HttpClient.TAG_CODE);
				mHttpEvent.mMsg = jsonObject.getString(HttpClient.TAG_MSG);
				
				//TOKEN超时，跳转到登录页面
				if(mHttpEvent.mCode == HttpClient.ERROR_TOKEN_TIMEOUT){
					Log.i(TAG,"TOKEN超时:" + str);
					mHttpEvent.isValid = false;
					HttpClient.reLogin(mContext);
					return;
				}
				
				// Any other code counts as a valid reply; parseData runs only when the code is 1.
				mHttpEvent.isValid = true;
				if(mHttpEvent.mCode == HttpClient.RESPONSE_SUCCESS) {
					mHttpEvent.parseData(jsonObject);
				}
				
			} catch (JSONException e) {
				Log.i(TAG,"数据解析失败:JSONException");
				// A parse error still reaches stop() below, with the event marked invalid.
				mHttpEvent.isValid = false;

				e.printStackTrace();
			}
			stop();
		}
	};
	
	/**
	 * Only logs if the login screen is already in front; otherwise it clears the stored token and
	 * restarts the login screen in a new, cleared task, since CLEAR_TASK takes effect only
	 * together with NEW_TASK.
	 */
	public static void reLogin(Context context){

		boolean isforeground = ActivityUtil.isForeground(context, MyLoginActivity.class.getName());
		if(isforeground){
			System.err.println("已经在登陆界面了，不在执行跳转操作");
		}else{
			Toast.makeText(context, "用户登录过期，跳转到登录页面!", Toast.LENGTH_SHORT).show();
			
			//清空数据
			MyDataUtil.setConfig(context, "USERTOKEN", "");
			
			Intent intent = new Intent(context, MyLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		}
	}
}
