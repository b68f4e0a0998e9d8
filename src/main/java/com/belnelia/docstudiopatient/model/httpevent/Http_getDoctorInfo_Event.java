/*
 * Fetches one doctor's profile for a user from /app/doctor/getDoctorInfo.do and copies resultData
 * field by field into a FamousDoc. Scalar fields use the opt getters, so missing keys become empty
 * strings or 0. resultData and its service array are read with getJSONObject and getJSONArray,
 * which throw JSONException when either is absent. Service entries are folded into four parallel
 * four-slot arrays (type, open flag, price and a time array with fixed values).
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.belnelia.docstudiopatient.model.FamousDoc;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Http_getDoctorInfo_Event extends HttpEvent {
    public FamousDoc famousDoc;

    /**
     * 专家名医详情
     */
    public Http_getDoctorInfo_Event(String userid, String docid) {
        this.mReqEvent = REQ_getDoctorInfo_EVENT;
        this.mReqMethod = "/app/doctor/getDoctorInfo.do";
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.mParams = new RequestParams();

        mParams.addQueryStringParameter("userId", userid);
        mParams.addQueryStringParameter("docId", docid);
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {

        JSONObject famousDocObject = response.getJSONObject("resultData");

        famousDoc = new FamousDoc();

        famousDoc.isCal = famousDocObject.optString("isCal");
        // docId is read as an int, so a missing or non-numeric value gives 0.
        famousDoc.docId = famousDocObject.optInt("docId");
        famousDoc.docName = famousDocObject.optString("docName");
        famousDoc.mobilePhone = famousDocObject.optString("mobilePhone");
        famousDoc.portait = famousDocObject.optString("portait");
        famousDoc.specialist = famousDocObject.optString("specialist");
        famousDoc.synopsis= famousDocObject.optString("synopsis");
        famousDoc.deptName = famousDocObject.optString("deptName");
        famousDoc.position= famousDocObject.optString("position");
        famousDoc.clinicintro = famousDocObject.optString("clinicintro");
        famousDoc.medicalbg = famousDocObject.optString("medicalbg");

        String [] serviceOpen = new String[4];
        String [] servicePrice  =  new String[4];
        String [] serviceType = new String[4];
        String [] serviceTime = new String[4];


        JSONArray array = famousDocObject.getJSONArray("service");
        // An empty service array skips this block and leaves all four service arrays of famousDoc
        // null.
        if (array != null  &&   array.length() != 0  ) {
            for (int j = 0 ; j <4; j++) {
                // Slots 0 to 3 come from entries 3 to 6 (index j + 3), so entries 0 to 2 are
                // skipped. A slot whose entry is missing gets empty strings (service not open).
                JSONObject object  = array.optJSONObject(j + 3);
                // Example: with 5 service entries, j = 0 and 1 read entries 3 and 4, while j = 2
                // and 3 ask for entries 5 and 6, get null, and fall back to an empty object, whose
                // fields read as empty strings.
                if (object == null) object = new JSONObject();
                serviceType[j] = object.optString("serviceType");
                serviceOpen[j] = object.optString("serviceOpen");
                servicePrice[j] = object.optString("servicePrice");
            }

            // Only slots 1 and 2 get a time, the fixed strings 10 and 15, which are not read from
            // the response; slots 0 and 3 stay null.
            serviceTime[1] = "10";
            serviceTime[2] = "15";



            famousDoc.serviceType = serviceType;
            famousDoc.serviceOpen = serviceOpen;
            famousDoc.servicePrice = servicePrice;
            famousDoc.serviceTime = serviceTime;
        }
    }
}
