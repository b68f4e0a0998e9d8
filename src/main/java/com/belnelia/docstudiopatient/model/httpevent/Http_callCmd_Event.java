/*
 * Tells the server that a call was placed for an order, sending the order id under the key conId
 * together with a type. The reply carries nothing to read, so parseData is empty.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户打电话之后通知区服务器
 *
 */
public class Http_callCmd_Event extends HttpEvent {

    public Http_callCmd_Event(String orderid, int type) {
        mReqEvent = REQ_callCmd_EVENT;
        mReqMethod = "/app/call/callDoctor.do";
        mHttpMethod = HttpRequest.HttpMethod.POST;
        mParams = new RequestParams();
        mParams.addQueryStringParameter("conId", orderid);
        // Concatenating with an empty string turns the int into its decimal text, so 2 is sent as
        // "2".
        mParams.addQueryStringParameter("type", type+"");
    }


    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {

    }
}
