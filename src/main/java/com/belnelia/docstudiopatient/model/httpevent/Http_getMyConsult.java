/*
 * Queries /app/user/getVoiceAndVideo.do for a user's orders of one type and builds a ServiceItem
 * for each resultData element. The orderType argument has two roles: it is sent as the orderType
 * parameter and is also stored as mReqEvent. As a result, the event code of this request equals
 * the order type rather than a named REQ_ constant. Fields are copied one by one with the opt
 * getters.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.belnelia.docstudiopatient.model.ServiceItem;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Http_getMyConsult extends HttpEvent {
    public List<ServiceItem> datas;

    /**
     * 我的咨询
     */
    public Http_getMyConsult(int orderType, String userId) {
        // Example: orderType 2 gives mReqEvent 2 and an orderType parameter of "2".
        this.mReqEvent = orderType;
        this.mReqMethod = "/app/user/getVoiceAndVideo.do";
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.mParams = new RequestParams();

        mParams.addQueryStringParameter("orderType", String.valueOf(orderType));
        mParams.addQueryStringParameter("userId", userId);
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {

        // getJSONArray throws JSONException when resultData is missing, and that happens before
        // datas is assigned, so datas keeps its earlier value.
        JSONArray mDataList = response.getJSONArray("resultData");
        datas = new ArrayList<ServiceItem>();

        for (int i = 0; i < mDataList.length(); i++) {
            JSONObject mData = mDataList.getJSONObject(i);

            ServiceItem voiceVideo = new ServiceItem();

            voiceVideo.orderId = mData.optString("orderId");
            voiceVideo.docName = mData.optString("docName");
            voiceVideo.mobilePhone = mData.optString("mobilePhone");
            // docId and docUserId are read as ints and give 0 when missing or not numeric; the
            // other fields are strings that default to empty.
            voiceVideo.docId = mData.optInt("docId");
            voiceVideo.portait = mData.optString("portait");

            voiceVideo.orderStatus = mData.optString("orderStatus");
            voiceVideo.buyTime = mData.optString("buyTime");
            voiceVideo.paytime = mData.optString("paytime");
            voiceVideo.price = mData.optString("price");
            voiceVideo.consultType = mData.optString("consultType");

            voiceVideo.status = mData.optString("status");
            voiceVideo.conId = mData.optString("conId");
            voiceVideo.deptName = mData.optString("deptName");
            voiceVideo.docUserId = mData.optInt("docUserId");
            voiceVideo.remainingTime = mData.optString("remainingTime");
            voiceVideo.callStarttime = mData.optString("callStarttime");
            datas.add(voiceVideo);

        }

    }

}
