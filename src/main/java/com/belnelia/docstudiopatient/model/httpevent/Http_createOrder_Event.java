/*
 * Creates an order from a doctor, user, amount, order type, symptom text and picture URL, and
 * reads back orderId and conId from the reply.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单
 *
 */
public class Http_createOrder_Event extends HttpEvent {

    public String orderId;
    public String conId;

    public Http_createOrder_Event(String docId, String userId, String amount,
                                  String orderType, String symptom, String prictorUrl) {
        mReqEvent = REQ_createOrder_EVENT;
        mReqMethod = "/app/order/createOrderByPicture.do";
        mHttpMethod = HttpRequest.HttpMethod.POST;
        mParams = new RequestParams();
        mParams.addQueryStringParameter("docId", docId);
        mParams.addQueryStringParameter("userId", userId);
        mParams.addQueryStringParameter("amount", amount);
        mParams.addQueryStringParameter("orderType", orderType);
        mParams.addQueryStringParameter("symptom", symptom);
        mParams.addQueryStringParameter("prictorUrl", prictorUrl);

    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {

        // Uses the strict getters, so a missing resultData, orderId or conId throws JSONException
        // instead of leaving a field empty. A parse that returns normally has set both ids.
        JSONObject resultData = jsonObject.getJSONObject("resultData");
        orderId = resultData.getString("orderId");
        conId = resultData.getString("conId");
    }
}
