/*
 * Asks /app/alipay/getOfflineSchPrepayInfo.do for prepay data for one schId and stores the
 * resultData value as a string in mPayInfo.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Http_getOfflineSchPrepayInfo_Event extends HttpEvent {
    public String mPayInfo;

    public Http_getOfflineSchPrepayInfo_Event(String schId) {
        mReqEvent = REQ_getOfflineSchPrepayInfo_EVENT;
        mHttpMethod = HttpRequest.HttpMethod.POST;
        mReqMethod = "/app/alipay/getOfflineSchPrepayInfo.do";

        mParams = new RequestParams();
        mParams.addQueryStringParameter("schId", schId);
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {
        // getString throws JSONException when resultData is missing, so mPayInfo then stays null.
        mPayInfo = response.getString("resultData");
    }
}
