/*
 * Requests a list from /app/user/getHxList.do with no parameters and turns each resultData element
 * into a map with the keys id, name and phone, filled from userId, userName and mobilePhone.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Http_getHxList_Event extends HttpEvent {
    public List<Map<String, String>> mDocList;

    /**
     * 聊天列表
     */
    public Http_getHxList_Event() {
        this.mReqEvent = REQ_getHxList_EVENT;
        this.mReqMethod = "/app/user/getHxList.do";
        this.isNeedToken = false;
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.mParams = new RequestParams();

    }

    @Override
    public void parseData(JSONObject response) throws JSONException {

        JSONArray mDatas = response.optJSONArray("resultData");

        mDocList = new ArrayList<Map<String, String>>();

        // An absent resultData array makes mDatas null and length() throw NullPointerException; an
        // element that is not an object makes getJSONObject throw JSONException; missing fields
        // become empty strings in the map.
        for (int i = 0; i < mDatas.length(); i++) {

            JSONObject mData = mDatas.getJSONObject(i);
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", mData.optString("userId"));
            map.put("name", mData.optString("userName"));
            map.put("phone", mData.optString("mobilePhone"));
            mDocList.add(map);

        }

    }


}
