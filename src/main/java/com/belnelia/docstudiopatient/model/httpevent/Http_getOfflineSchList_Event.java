/*
 * Requests a doctor's plans between two dates from /app/doc/getOfflineSchList.do and builds a Plan
 * for each resultData element from six string fields.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.belnelia.docstudiopatient.model.Plan;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Http_getOfflineSchList_Event extends HttpEvent {
    public List<Plan> list;

    /**
     * 计划列表
     */
    public Http_getOfflineSchList_Event(String docId, String startDate, String endDate) {
        this.mReqEvent = REQ_getOfflineSchList_Event;
        this.mReqMethod = "/app/doc/getOfflineSchList.do";
        this.isNeedToken = false;
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.mParams = new RequestParams();

        // startDate and endDate are passed through as given; their format is not checked here.
        mParams.addQueryStringParameter("docId", docId);
        mParams.addQueryStringParameter("startDate", startDate);
        mParams.addQueryStringParameter("endDate", endDate);
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {
        list = new ArrayList<Plan>();
        // getJSONArray throws JSONException when resultData is absent; list is already a new empty
        // list at that point, so it stays empty.
        JSONArray array = response.getJSONArray("resultData");
        for (int i = 0; i < array.length(); i++) {
            // The values go to the Plan constructor in this order (schId, schDateTime, address,
            // price, reserveNum, hadReserveNum), so reordering them would put data in the wrong
            // Plan fields; a missing key gives an empty string.
            list.add(new Plan(array.getJSONObject(i).optString("schId"),
                    array.getJSONObject(i).optString("schDateTime"),
                    array.getJSONObject(i).optString("address"),
                    array.getJSONObject(i).optString("price"),
                    array.getJSONObject(i).optString("reserveNum"),
                    array.getJSONObject(i).optString("hadReserveNum")));
        }
    }

}
