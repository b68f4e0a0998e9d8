/*
 * Adds a doctor to, or removes one from, a user's saved doctors. dataType chooses the action, and
 * the reply body is not parsed.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏医师
 *
 */
public class Http_collectDoc_Event extends HttpEvent {
    // userId 操作者id docId 收藏或者取消收藏医生的id dataType 标识这个操作为添加收藏或者取消收藏
    // add 为添加  del为取消收藏
    public static final String COLLECT_ADD = "add";
    /**
     * Pass COLLECT_ADD or COLLECT_DELET as dataType. The constructor sends whatever string it
     * receives without checking it.
     */
    public static final String COLLECT_DELET = "del";

    public Http_collectDoc_Event(String docId, String userId, String dataType) {
        mReqEvent = REQ_COLLECTDOC_EVENT;
        mReqMethod = "/app/doctor/colDoctor.do";
        mHttpMethod = HttpRequest.HttpMethod.POST;
        mParams = new RequestParams();
        mParams.addQueryStringParameter("docId", docId);
        mParams.addQueryStringParameter("userId", userId);
        mParams.addQueryStringParameter("dataType", dataType);
    }


    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {

    }
}
