/*
 * Requests the advice list for a memId from /app/recipe/getDiagNoseSadviceByMemId.do and turns the
 * resultData array into DiagnoseAdvice objects with fastjson.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.alibaba.fastjson.JSON;
import com.belnelia.docstudiopatient.model.DiagnoseAdvice;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Http_getAdviceList_Event extends HttpEvent {
    public List<DiagnoseAdvice> datas;

    /**
     * 诊疗建议列表
     */
    public Http_getAdviceList_Event(String memId) {
        this.mReqEvent = REQ_getAdviceList_EVENT;
        this.mReqMethod = "/app/recipe/getDiagNoseSadviceByMemId.do";
        this.isNeedToken = false;
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.mParams = new RequestParams();

        mParams.addQueryStringParameter("memId", memId);
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {
        // The org.json array is turned back into text so fastjson can bind each element to
        // DiagnoseAdvice by property name; if resultData is absent or not an array, optJSONArray
        // returns null and toString throws NullPointerException.
        datas = JSON.parseArray(response.optJSONArray("resultData").toString(), DiagnoseAdvice.class);
    }

}
