/*
 * Sends the full patient profile, without a token, to complete registration, and reads back the
 * memId assigned to the user. Each profile value, isPregnant included, is taken as a String and
 * sent under a key of the same name. Callers must therefore convert UserInfo's int fields to text
 * before building the event.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息e_event
 *
 */
public class Http_completeReg_Event extends HttpEvent {

    // 分配给用户的memID
    public String memId;

    public Http_completeReg_Event(String userId, String userName, String userType, String birthdate,
                                  String gender, String address, String mobilePhone, String idCard,
                                  String maritalStatus, String drugallergies, String isPregnant,
                                  String briefHistory, String familyHistory, String medicalRecordPath,
                                  String portait) {

        mReqEvent = REQ_completeReg_EVENT;
        // 请求url
        mReqMethod = "/app/user/completePaintReg.do";
        isNeedToken = false;
        mHttpMethod = HttpRequest.HttpMethod.POST;
        mParams = new RequestParams();
        mParams.addQueryStringParameter("userId", userId);
        mParams.addQueryStringParameter("userName", userName);
        mParams.addQueryStringParameter("userType", userType);
        mParams.addQueryStringParameter("birthdate", birthdate);
        mParams.addQueryStringParameter("gender", gender);
        mParams.addQueryStringParameter("address", address);
        mParams.addQueryStringParameter("mobilePhone", mobilePhone);
        mParams.addQueryStringParameter("idCard", idCard);
        mParams.addQueryStringParameter("maritalStatus", maritalStatus);
        mParams.addQueryStringParameter("drugallergies", drugallergies);
        mParams.addQueryStringParameter("isPregnant", isPregnant);
        mParams.addQueryStringParameter("briefHistory", briefHistory);
        mParams.addQueryStringParameter("familyHistory", familyHistory);
        // The key is medicalRecordPath, which differs in case from UserInfo's medicalRecordpath
        // field, so the names do not map one-to-one.
        mParams.addQueryStringParameter("medicalRecordPath", medicalRecordPath);
        mParams.addQueryStringParameter("portait", portait);
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        jsonObject.optJSONObject("resultData");
        // memId is read from the top level of the reply. optString returns an empty string when
        // the key is absent, so an empty memId means the reply carried none.
        memId = jsonObject.optString("memId");
    }
}
