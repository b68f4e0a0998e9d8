/*
 * Requests one page of doctors for a department from /app/doctor/getDoctors.do and builds a
 * FamousDoc for each resultData element. Each doctor gets a gender label and basic profile
 * strings. Its service arrays are filled from entries 3 to 6 of its service list only when that
 * list has exactly seven entries; any other length gets empty three-slot arrays.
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

public class Http_getDoctorList_Event extends HttpEvent {
    public List<FamousDoc> famousDocs;

    /**
     * 专家名医列表
     */
    public Http_getDoctorList_Event(String departId,int pagenum) {
        this.mReqEvent = REQ_getDoctorList_EVENT;
        this.mReqMethod = "/app/doctor/getDoctors.do";
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.mParams = new RequestParams();

        mParams.addQueryStringParameter("departId", departId);
        // The page number is sent as its decimal string.
        mParams.addQueryStringParameter("pageNum", ""+pagenum);
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {

        // A missing resultData leaves jsonArray null, and the loop's length() call then throws
        // NullPointerException.
        JSONArray jsonArray = response.optJSONArray("resultData");

        famousDocs = new ArrayList<FamousDoc>();

        for (int i = 0; i < jsonArray.length(); i++) {

            FamousDoc famousDoc = new FamousDoc();
            JSONObject famousDocObject = jsonArray.optJSONObject(i);

            famousDoc.docId = famousDocObject.optInt("docId");
            famousDoc.docName = famousDocObject.optString("docName");
            String gender = famousDocObject.optString("gender");
            // Only the exact value W maps to the female label; any other value, including an empty
            // or missing gender, gets the male label.
            if( "W".equals(gender)){
                famousDoc.gender = "女";
            }else{
                famousDoc.gender = "男";
            }
            famousDoc.portait = famousDocObject.optString("portait");
            famousDoc.specialist = famousDocObject.optString("specialist");
            famousDoc.synopsis= famousDocObject.optString("synopsis");
            famousDoc.mobilePhone = famousDocObject.optString("mobilePhone");
            famousDoc.docUserId = famousDocObject.optString("docUserId");
            famousDoc.position= famousDocObject.optString("position");


            String [] serviceOpen = new String[4];
            String [] servicePrice  =  new String[4];
            String [] serviceType = new String[4];



            // getJSONArray throws JSONException when a doctor has no service key, which ends the
            // parse of the whole page, not just that doctor.
            JSONArray array = famousDocObject.getJSONArray("service");
            // A list of any length other than seven gets three-slot arrays holding nulls, while a
            // seven-entry list gets four filled slots, so users of these arrays must allow for
            // both lengths.
            if (array == null || array.length() == 0 ||  array.length() != 7  ) {
                famousDoc.serviceType = new String[3];
                famousDoc.serviceOpen = new String[3];
                famousDoc.servicePrice = new String[3];
            }else {
                // With seven entries, j from 0 to 3 reads entries 3, 4, 5 and 6, so entries 0 to 2
                // are ignored; an entry that is not an object makes optJSONObject return null, and
                // the next line then throws NullPointerException.
                for (int j = 0 ; j <4; j++) {
                    JSONObject object  = array.optJSONObject(j + 3);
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
