/*
 * Changes a user's password, sending the user id as a query parameter and both the old and the new
 * password in the request body; nothing is read from the reply.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码请求事件
 */
public class Http_updatePwd_Event extends HttpEvent {
	public Http_updatePwd_Event(String userId, String oldPassword,
			String password) {
		mReqEvent = REQ_updatePwd_EVENT;
		mReqMethod = "/app/user/updatePwd.do";
		isNeedToken = false;
		mHttpMethod = HttpRequest.HttpMethod.POST;
		mParams = new RequestParams();
		mParams.addQueryStringParameter("userId", userId);
		// Both passwords are body parameters, unlike userId, which goes in the query string.
		mParams.addBodyParameter("oldPassword", oldPassword);
		mParams.addBodyParameter("password", password);
	}

	@Override
	public void parseData(JSONObject json) throws JSONException {
	}
}
