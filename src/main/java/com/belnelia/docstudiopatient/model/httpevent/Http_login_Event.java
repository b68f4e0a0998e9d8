/*
 * Logs a user in with phone and password, needing no existing token, and reads the user id, access
 * token and memId from resultData.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求事件
 */
public class Http_login_Event extends HttpEvent {
	public String mUserID;
	public String mAccessToken;
	public String memId;

	public Http_login_Event(String phone, String pwd) {
		mReqEvent = REQ_login_EVENT;
		mReqMethod = "/app/user/login.do";
		isNeedToken = false;
		mHttpMethod = HttpRequest.HttpMethod.POST;
		mParams = new RequestParams();
		mParams.addQueryStringParameter("mobilePhone", phone);
		// The password goes in the request body while the other fields go in the query string;
		// userType and phoneType are fixed at A.
		mParams.addBodyParameter("password", pwd);
		mParams.addQueryStringParameter("userType", "A");
		mParams.addQueryStringParameter("phoneType", "A");
	}

	@Override
	public void parseData(JSONObject json) throws JSONException {
		// Missing fields become empty strings through optString, so callers get an empty token
		// rather than null.
		JSONObject resultData = json.optJSONObject("resultData");
		mUserID = resultData.optString("userId");
		mAccessToken = resultData.optString("accessToken");
		memId = resultData.optString("memId");
	}
}
