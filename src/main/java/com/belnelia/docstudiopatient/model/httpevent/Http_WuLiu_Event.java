/*
 * Requests shipment tracking for one order. The reply becomes a carrier name plus an ordered list
 * of WuLiuStatu steps. This request keeps the inherited isNeedToken value of true.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.belnelia.docstudiopatient.model.WuLiuStatu;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取物流
 *
 */
public class Http_WuLiu_Event extends HttpEvent {

    public String company;
    public List<WuLiuStatu> status;

    public Http_WuLiu_Event(String orderId) {
        mReqEvent = REQ_WULIU_EVENT;
        // 请求url
        mReqMethod = "/app/pharmacy/LogisticsRetrieve.do";
        mHttpMethod = HttpRequest.HttpMethod.POST;

        mParams = new RequestParams();
        mParams.addQueryStringParameter("orderId", orderId);

    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        // resultData must be an object holding a company object and a list array. If any of them
        // is absent, the opt call returns null and the dereference that follows throws
        // NullPointerException.
        JSONObject object = jsonObject.optJSONObject("resultData");
        company = object.optJSONObject("company").optString("logis_company");
        status = new ArrayList<WuLiuStatu>();
        JSONArray jsonArray = object.optJSONArray("list");
        // Steps keep the server's array order: addr_info becomes the step name and current_lo_time
        // the step time, both as strings.
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject yields null for an element that is not an object, and the optString
            // calls below then throw.
            JSONObject obj2 = jsonArray.optJSONObject(i);
            WuLiuStatu statu = new WuLiuStatu();
            statu.setStepName(obj2.optString("addr_info"));
            statu.setStepTime(obj2.optString("current_lo_time"));
            status.add(statu);
        }

    }

}
