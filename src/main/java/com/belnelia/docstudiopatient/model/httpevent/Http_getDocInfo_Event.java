/*
 * Looks up one doctor's details by docId through /app/doc/queryDocInfo.do and keeps a single
 * DocInfo taken from the resultData array. The Context passed to the constructor is stored, but
 * parseData does not use it.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.belnelia.docstudiopatient.model.DocInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Http_getDocInfo_Event extends HttpEvent {
    public DocInfo docInfo;
    Context mContext;

    /**
     * 专家名医详情查询
     */
    public Http_getDocInfo_Event(String docId, Context mContext) {
        this.mReqEvent = REQ_getDocInfo_EVENT;
        this.mReqMethod = "/app/doc/queryDocInfo.do";
        this.isNeedToken = false;
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.mParams = new RequestParams();

        mParams.addQueryStringParameter("docId", docId);
        this.mContext = mContext;
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {
        // docInfo starts as an empty DocInfo, so an empty resultData array leaves an empty object
        // rather than null.
        docInfo = new DocInfo();

        JSONArray mArray = response.optJSONArray("resultData");
        // Each element overwrites docInfo, so with several elements only the last one is kept; a
        // missing resultData array makes mArray null, and length() then throws
        // NullPointerException.
        for (int i = 0; i < mArray.length(); i++) {
            JSONObject mObject = mArray.getJSONObject(i);
            docInfo = JSON.parseObject(mObject.toString(), DocInfo.class);
        }

    }

}
