/*
 * Marks one of a user's addresses as the default by sending userId and addrId in a POST that needs
 * no token; the reply is not parsed.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置默认地址请求事件
 */
public class Http_setDefaultAddr_Event extends HttpEvent {
	public Http_setDefaultAddr_Event(String userId, String addrId) {
		mReqEvent = REQ_setDefaultAddr_EVENT;
		mReqMethod = "/app/user/setDefaultAddr.do";
		isNeedToken = false;
		mHttpMethod = HttpRequest.HttpMethod.POST;
		mParams = new RequestParams();
		mParams.addQueryStringParameter("userId", userId);
		mParams.addQueryStringParameter("addrId", addrId);
	}

	@Override
	public void parseData(JSONObject json) throws JSONException {
	}
}
