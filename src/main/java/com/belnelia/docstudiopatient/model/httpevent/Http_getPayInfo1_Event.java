/*
 * Builds the request to /app/alipay/getDrugPrepayInfo.do for an order's prepay data and keeps the
 * resultData value as a string. Both constructors set the same event code, path and method. The
 * longer one also sends the address id, address text, recipient and phone, while the shorter one
 * sends only orderId.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Http_getPayInfo1_Event extends HttpEvent{
	public String mPayInfo;

	public Http_getPayInfo1_Event(String orderId, String addrId, String addr, String recipient, String phone) {
		this.mReqEvent = REQ_getPayInfo1_EVENT;
		this.mReqMethod = "/app/alipay/getDrugPrepayInfo.do";
		this.mHttpMethod = HttpRequest.HttpMethod.POST;
		this.mParams = new RequestParams();

		mParams.addQueryStringParameter("orderId", orderId);
		mParams.addQueryStringParameter("addrId", addrId);
		mParams.addQueryStringParameter("addr", addr);
		mParams.addQueryStringParameter("recipient", recipient);
		mParams.addQueryStringParameter("phone", phone);
	}

	public Http_getPayInfo1_Event(String orderId) {
		this.mReqEvent = REQ_getPayInfo1_EVENT;
		this.mReqMethod = "/app/alipay/getDrugPrepayInfo.do";
		this.mHttpMethod = HttpRequest.HttpMethod.POST;
		this.mParams = new RequestParams();

		mParams.addQueryStringParameter("orderId", orderId);
	}

	@Override
	public void parseData(JSONObject response) throws JSONException {
		// getString throws JSONException when resultData is absent, which leaves mPayInfo null.
		mPayInfo = response.getString("resultData");
	}
}
