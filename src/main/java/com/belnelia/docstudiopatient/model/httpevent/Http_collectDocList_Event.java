/*
 * Requests the doctors a user has saved and turns each element of resultData into a FamousDoc.
 * Scalar fields are copied with optString and optInt, and the gender code is mapped to a Chinese
 * label. Four entries of each doctor's service array are copied into three parallel arrays of
 * type, open flag and price.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.belnelia.docstudiopatient.model.FamousDoc;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏医师的list
 *
 */
public class Http_collectDocList_Event extends HttpEvent {
    public List<FamousDoc> famousDocs;


    public Http_collectDocList_Event(String userId) {
        mReqEvent = REQ_COLECTLIST_EVENT;
        mReqMethod = "/app/doctor/getMyDoctors.do";
        mHttpMethod = HttpRequest.HttpMethod.POST;
        mParams = new RequestParams();
        mParams.addQueryStringParameter("userId", userId);
    }


    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.optJSONArray("resultData");
        famousDocs = new ArrayList<FamousDoc>();
        for (int i = 0; i < jsonArray.length(); i++) {
            FamousDoc famousDoc = new FamousDoc();
            JSONObject famousDocObject = jsonArray.optJSONObject(i);
            famousDoc.docUserId = famousDocObject.optString("userId");
            famousDoc.docId = famousDocObject.optInt("docId");
            famousDoc.docName = famousDocObject.optString("docName");
            // Only the exact code W maps to 女. Anything else, including a missing or empty gender,
            // becomes 男.
            if("W".equals(famousDocObject.optString("gender"))){
                famousDoc.gender = "女";
            }else{
                famousDoc.gender ="男";
            }
            famousDoc.portait = famousDocObject.optString("portait");
            famousDoc.specialist = famousDocObject.optString("specialist");
            famousDoc.synopsis = famousDocObject.optString("synopsis");

            famousDoc.deptName = famousDocObject.optString("deptName");
            famousDoc.mobilePhone = famousDocObject.optString("mobilePhone");
            famousDoc.position = famousDocObject.optString("position");


            // getJSONArray throws JSONException when service is missing or not an array, and that
            // aborts the parse of the whole list.
            JSONArray array = famousDocObject.getJSONArray("service");
            if (array != null && array.length() != 0) {
                // The three arrays are parallel: index j in each one describes the same service.
                String[] serviceOpen = new String[4];
                String[] servicePrice = new String[4];
                String[] serviceType = new String[4];
                for(int j = 0; j < 4; j++){
                    // Reads service entries 3 through 6 (j+3 for j from 0 to 3) and skips the
                    // first three. With fewer than seven entries, optJSONObject returns null and
                    // the optString call on the next line throws NullPointerException.
                    JSONObject object = array.optJSONObject(j + 3);
                    serviceType[j] = object.optString("serviceType");
                    serviceOpen[j] = object.optString("serviceOpen");
                    servicePrice[j] = object.optString("servicePrice");
                }
                famousDoc.serviceType = serviceType;
                famousDoc.serviceOpen = serviceOpen;
                famousDoc.servicePrice = servicePrice;
            }

            famousDocs.add(famousDoc);
        }
    }
}
