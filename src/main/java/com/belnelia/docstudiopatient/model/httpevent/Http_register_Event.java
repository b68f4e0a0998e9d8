/*
 * Registers a new account with phone, SMS code, password and temporary token, then stores the user
 * id, memId and access token from resultData, the same three fields login reads.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册请求事件
 */
public class Http_register_Event extends HttpEvent {
	/**
	 * These stay null until parseData runs; after it runs, a missing key leaves an empty string.
	 */
	public String mUserID;
	public String memId;
	public String mAccessToken;

	public Http_register_Event(String phone, String smsCode, String passWord,
			String tmpToken) {
		mReqEvent = REQ_register_EVENT;
		mReqMethod = "/app/user/paintReg.do";
		isNeedToken = false;
		mHttpMethod = HttpRequest.HttpMethod.POST;
		mParams = new RequestParams();
		mParams.addQueryStringParameter("mobilePhone", phone);
		mParams.addQueryStringParameter("smsCode", smsCode);
		// The key is passWord with a capital W and goes in the body; userType and phoneType are
		// fixed at A, as in login.
		mParams.addBodyParameter("passWord", passWord);
		mParams.addQueryStringParameter("userType", "A");
		mParams.addQueryStringParameter("phoneType", "A");
		mParams.addQueryStringParameter("tmpToken", tmpToken);
	}

	@Override
	public void parseData(JSONObject json) throws JSONException {

		JSONObject resultData = json.optJSONObject("resultData");
		mUserID = resultData.optString("userId");
		memId = resultData.optString("memId");
		mAccessToken = resultData.optString("accessToken");
	}
}
