/*
 * Asks the server to text a verification code of the given smsType to a phone number, without an
 * access token, and keeps the temporary token the reply returns.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码请求事件
 */
public class Http_getSmsCode_Event extends HttpEvent {
	/**
	 * Set by parseData; optString makes it an empty string when tmpToken is absent.
	 */
	public String mTempToken;

	public Http_getSmsCode_Event(String phone, String smsType) {
		mReqEvent = REQ_getSmsCode_EVENT;
		mReqMethod = "/app/commons/getSmsCode.do";
		isNeedToken = false;
		mHttpMethod = HttpRequest.HttpMethod.POST;
		mParams = new RequestParams();
		mParams.addQueryStringParameter("mobilePhone", phone);
		mParams.addQueryStringParameter("smsType", smsType);
	}

	@Override
	public void parseData(JSONObject json) throws JSONException {
		mTempToken = json.optString("tmpToken");
	}
}
