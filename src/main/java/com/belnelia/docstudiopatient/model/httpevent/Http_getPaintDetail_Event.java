/*
 * Fetches a member's record from /app/doctor/getPaintDetail.do and writes the result into app
 * config through MyDataUtil.setConfig, using the Context given to the constructor; userInfo is not
 * filled. The raw resultData JSON, a gender label, the age and the user name are saved under
 * separate keys. The gender, age and user name are also kept in public fields.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import android.content.Context;

import com.belnelia.docstudiopatient.model.UserInfo;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Http_getPaintDetail_Event extends HttpEvent {
    public UserInfo userInfo;
    public String sex , userName, age;
    Context mContext;
    /**
     * 查看档案
     *
     */
    public Http_getPaintDetail_Event(String memId,Context mContext) {
        this.mReqEvent = REQ_getPaintDetail_EVENT;
        this.mReqMethod = "/app/doctor/getPaintDetail.do";
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.mParams = new RequestParams();

        mParams.addQueryStringParameter("memId", memId);
        this.mContext=mContext;
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {

        // A missing resultData makes object null, and object.toString() then throws
        // NullPointerException before anything is saved.
        JSONObject object = response.optJSONObject("resultData");
        MyDataUtil.setConfig(mContext,"userInfo",object.toString());
        sex=object.optString("gender");
        userName=object.optString("userName");
        age=object.optString("age");

        // Only gender M becomes the male label; any other value, including an empty one, is saved
        // as the female label.
        MyDataUtil.setConfig(mContext, "SEX", sex.equals("M")?"男":"女");
        MyDataUtil.setConfig(mContext, "AGE", age);
        MyDataUtil.setConfig(mContext, "USERNAME", userName);

    }

}
