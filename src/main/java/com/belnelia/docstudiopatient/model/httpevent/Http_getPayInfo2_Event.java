/*
 * Requests the WeChat prepay data for an order and turns the reply into a PayReq that the WeChat
 * SDK uses to open payment. The constructor builds a POST with the order id as a query parameter,
 * and parseData fills reqParams from the resultData object.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

public class Http_getPayInfo2_Event extends HttpEvent {
	/**
	 * Stays null until parseData runs, then holds the seven signed fields copied from resultData.
	 */
	public PayReq reqParams;

	public Http_getPayInfo2_Event(String orderId, String total_fee) {
		mReqEvent = REQ_getPayInfo2_EVENT;
		mReqMethod = "/app/getWxPrepayInfo.do";
		mHttpMethod = HttpRequest.HttpMethod.POST;
		mParams = new RequestParams();
		double douTotalFee = Double.valueOf(total_fee) * 100;
		mParams.addQueryStringParameter("orderId", orderId);
		mParams.addQueryStringParameter("ipAddress", "192.168.0.1");
	}

	@Override
	public void parseData(JSONObject json) throws JSONException {
		// getJSONObject and each getString throw JSONException when a key is missing, so a partial
		// reply leaves reqParams half filled.
		JSONObject obj = json.getJSONObject("resultData");

		reqParams = new PayReq();
		reqParams.appId = obj.getString("appid");
		reqParams.partnerId = obj.getString("partnerid");
		reqParams.prepayId = obj.getString("prepayid");
		reqParams.packageValue = obj.getString("package");
		reqParams.nonceStr = obj.getString("noncestr");
		reqParams.timeStamp = obj.getString("timestamp");
		reqParams.sign = obj.getString("sign");
	}

}
