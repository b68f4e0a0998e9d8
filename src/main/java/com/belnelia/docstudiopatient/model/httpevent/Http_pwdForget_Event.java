/*
 * Resets a forgotten password using the phone number, the SMS code, the new password and a
 * temporary token, with no access token required.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码请求事件
 */
public class Http_pwdForget_Event extends HttpEvent {
	public Http_pwdForget_Event(String phone, String smsCode, String newPwd,
			String tmpToken) {
		mReqEvent = REQ_forgetPwd_EVENT;
		mReqMethod = "/app/user/forgetPwd.do";
		isNeedToken = false;
		mHttpMethod = HttpRequest.HttpMethod.POST;
		mParams = new RequestParams();
		mParams.addQueryStringParameter("mobilePhone", phone);
		mParams.addQueryStringParameter("smsCode", smsCode);
		// Only the new password travels in the body; the other three fields are query parameters.
		mParams.addBodyParameter("newPwd", newPwd);
		mParams.addQueryStringParameter("tmpToken", tmpToken);
	}

	/**
	 * Reads nothing from the reply, so this event exposes no result fields.
	 */
	@Override
	public void parseData(JSONObject json) throws JSONException {
	}
}
