/*
 * Requests one advice record by adviceId from /app/recipe/getDiagNoseSadviceDetail.do and maps the
 * resultData object into an AdviceDetail with fastjson.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.alibaba.fastjson.JSON;
import com.belnelia.docstudiopatient.model.AdviceDetail;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Http_getAdviceDetail_Event extends HttpEvent {
    public AdviceDetail adviceDetail;

    /**
     * 诊疗建议详情
     */
    public Http_getAdviceDetail_Event(String adviceId) {
        this.mReqEvent = REQ_getAdviceDetail_EVENT;
        this.mReqMethod = "/app/recipe/getDiagNoseSadviceDetail.do";
        this.isNeedToken = false;
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.mParams = new RequestParams();

        mParams.addQueryStringParameter("adviceId", adviceId);
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {
        // The org.json object is turned back into text so fastjson can fill AdviceDetail by
        // matching property names; without a resultData object, optJSONObject returns null and
        // toString throws NullPointerException.
        adviceDetail = JSON.parseObject(response.optJSONObject("resultData").toString(),AdviceDetail.class);
    }

}
