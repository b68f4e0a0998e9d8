/*
 * Requests a user's saved addresses without a token and parses resultData into Adress objects with
 * fastjson. The boolean flag is sent as a 1 or 0 parameter.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.alibaba.fastjson.JSON;
import com.belnelia.docstudiopatient.model.Adress;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址列表
 *
 */
public class Http_adressList_Event extends HttpEvent {

    // 的到的地址列表
    public List<Adress> adressList;

    // 构建地址列表
    public Http_adressList_Event(String userId, boolean isDefault) {
        mReqEvent = REQ_adressList_EVENT;
        // 请求url
        mReqMethod = "/app/user/myAddressList.do";
        isNeedToken = false;
        mHttpMethod = HttpRequest.HttpMethod.POST;
        mParams = new RequestParams();
        mParams.addQueryStringParameter("userId", userId);
        // The boolean is encoded as text: true sends isDefault=1 and false sends isDefault=0.
        if (isDefault) {
            mParams.addQueryStringParameter("isDefault", "1");
        } else {
            mParams.addQueryStringParameter("isDefault", "0");
        }
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        // resultData must be present as an array; otherwise optJSONArray returns null and toString
        // throws NullPointerException.
        JSONArray jsonArray = jsonObject.optJSONArray("resultData");
        adressList = JSON.parseArray(jsonArray.toString(), Adress.class);
    }
}
