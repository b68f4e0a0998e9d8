/*
 * Describes the request for a user's system message list, posted without a token. The reply's
 * resultData array is parsed into MsgItem objects with fastjson.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.alibaba.fastjson.JSON;
import com.belnelia.docstudiopatient.model.MsgItem;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取消息 list
 *
 */
public class Http_MsgList_Event extends HttpEvent {

    public List<MsgItem> msgItemList;

    // ===构造参数===
    public Http_MsgList_Event(String userId) {
        mReqEvent = REQ_MsgList_EVENT;
        // 请求url
        mReqMethod = "/app/doctor/getSysMsgList.do";
        isNeedToken = false;
        mHttpMethod = HttpRequest.HttpMethod.POST;
        mParams = new RequestParams();
        // userId goes in as a query-string parameter even though the method is POST.
        mParams.addQueryStringParameter("userId", userId);

    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        // optJSONArray returns null when resultData is missing or not an array, and toString on
        // the next line then throws NullPointerException. The reply must therefore contain the
        // array.
        JSONArray jsonArray = jsonObject.optJSONArray("resultData");
        // fastjson maps each element to a MsgItem by matching JSON keys to its properties; an
        // empty array gives an empty list.
        msgItemList = JSON.parseArray(jsonArray.toString(), MsgItem.class);
    }
}
