/*
 * Creates a picture-based consultation order for a doctor and a user with a POST that needs no
 * token, sending all six arguments as query parameters. parseData maps resultData onto an
 * AdviceOrder with fastjson.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.alibaba.fastjson.JSON;
import com.belnelia.docstudiopatient.model.AdviceOrder;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Http_onlineAdvice_Event extends HttpEvent {

	public AdviceOrder mOrder;

	public Http_onlineAdvice_Event(String docId, String userId, String amount,
			String orderType, String symptom, String prictorUrl) {
		mReqEvent = REQ_ONLINEADVICE_EVENT;
		mHttpMethod = HttpRequest.HttpMethod.POST;
		mReqMethod = "/app/order/createOrderByPicture.do";
		isNeedToken = false;
		mParams = new RequestParams();
		mParams.addQueryStringParameter("docId", docId);
		mParams.addQueryStringParameter("userId", userId);
		mParams.addQueryStringParameter("amount", amount);
		mParams.addQueryStringParameter("orderType", orderType);
		mParams.addQueryStringParameter("prictorUrl", prictorUrl);
		mParams.addQueryStringParameter("symptom", symptom);
	}

	@Override
	public void parseData(JSONObject json) throws JSONException {
		JSONObject obj = json.optJSONObject("resultData");
		// resultData must be present because toString is called on it; fastjson then matches its
		// keys to AdviceOrder properties by name and skips keys that have no matching property.
		mOrder = JSON.parseObject(obj.toString(), AdviceOrder.class);

	}

}
