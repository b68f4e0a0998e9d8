/*
 * Asks /app/getAlipayPrepayInfo.do for prepay data for an order of the given type and keeps the
 * resultData value as a string in mPayInfo.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Http_getAlipayPrepayInfo_Event extends HttpEvent {
    public String mPayInfo;

    public Http_getAlipayPrepayInfo_Event(String orderId, String type) {
        mReqEvent = REQ_GETADVICEPAYINFO_EVENT;
        mHttpMethod = HttpRequest.HttpMethod.POST;
        mReqMethod = "/app/getAlipayPrepayInfo.do";

        mParams = new RequestParams();
        mParams.addQueryStringParameter("orderId", orderId);
        mParams.addQueryStringParameter("type", type);
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {
        // getString throws JSONException when resultData is absent, so mPayInfo then stays null
        // instead of being set.
        mPayInfo = response.getString("resultData");
    }
}
