/*
 * Requests the current user's orders from /app/offlineSch/getMyOrder.do with no parameters, marks
 * the request as needing a token, and binds resultData to SchInfo objects with fastjson.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.alibaba.fastjson.JSON;
import com.belnelia.docstudiopatient.model.SchInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Http_getMyOrder_Event extends HttpEvent {

    public List<SchInfo> list;

    public Http_getMyOrder_Event() {
        this.mReqEvent = REQ_getMyOrder_EVENT;
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.isNeedToken = true;
        this.mReqMethod = "/app/offlineSch/getMyOrder.do";
        this.mParams = new RequestParams();
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {
        // The empty list made here is replaced on the next line by the list fastjson returns; a
        // missing resultData array makes toString throw NullPointerException before that
        // assignment, so the empty list remains.
        list = new ArrayList<SchInfo>();
        list = JSON.parseArray(response.optJSONArray(
                "resultData").toString(), SchInfo.class);
    }

}
