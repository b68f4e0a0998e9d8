/*
 * Builds the POST request to /app/user/editMyAddress.do for three address operations, one per
 * constructor, and reads back an address id from the reply. Each constructor sets the same event
 * code, path and HTTP method, marks the request as not needing a token, and sends its values as
 * query-string parameters. The constructors differ only in which parameters go out. The add and
 * edit constructors pass the caller's editType through, while the delete constructor fixes
 * editType to del and sends only addrId.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Http_editAddress_Event extends HttpEvent {
    /**
     * Address id read by parseData from the resultData object; it becomes an empty string if that
     * object has no addrId key.
     */
    public String addrId;

    /**
     * 添加地址
     */
    public Http_editAddress_Event(String userId, String address, String phone,
                                  String recipient, String editType,
                                  Boolean isDefault) {
        this.mReqEvent = REQ_editAddress_EVENT;
        this.mReqMethod = "/app/user/editMyAddress.do";
        this.isNeedToken = false;
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.mParams = new RequestParams();

        mParams.addQueryStringParameter("userId", userId);
        mParams.addQueryStringParameter("address", address);
        mParams.addQueryStringParameter("phone", phone);
        mParams.addQueryStringParameter("recipient", recipient);
        mParams.addQueryStringParameter("editType", editType);
        // isDefault is a boxed Boolean, so a null argument throws NullPointerException when
        // unboxed here; true is sent as 1 and false as 0.
        if (isDefault) {
            mParams.addQueryStringParameter("isDefault", "1");
        } else {
            mParams.addQueryStringParameter("isDefault", "0");
        }

    }

    /**
     * 修改地址
     */
    public Http_editAddress_Event(String userId, String addrId,
                                  String address, String phone,
                                  String recipient, String editType,
                                  Boolean isDefault) {
        this.mReqEvent = REQ_editAddress_EVENT;
        this.mReqMethod = "/app/user/editMyAddress.do";
        this.isNeedToken = false;
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.mParams = new RequestParams();

        mParams.addQueryStringParameter("userId", userId);
        // Unlike the add constructor, this one also sends addrId, which names the address being
        // changed.
        mParams.addQueryStringParameter("addrId", addrId);
        mParams.addQueryStringParameter("address", address);
        mParams.addQueryStringParameter("phone", phone);
        mParams.addQueryStringParameter("recipient", recipient);
        mParams.addQueryStringParameter("editType", editType);
        if (isDefault) {
            mParams.addQueryStringParameter("isDefault", "1");
        } else {
            mParams.addQueryStringParameter("isDefault", "0");
        }
    }

    /**
     * 删除地址
     */
    public Http_editAddress_Event(String addrId) {
        this.mReqEvent = REQ_editAddress_EVENT;
        this.mReqMethod = "/app/user/editMyAddress.do";
        this.isNeedToken = false;
        this.mHttpMethod = HttpRequest.HttpMethod.POST;
        this.mParams = new RequestParams();

        mParams.addQueryStringParameter("addrId", addrId);
        mParams.addQueryStringParameter("editType", "del");
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {
        // optJSONObject returns null when resultData is absent or is not an object, and the check
        // below then leaves addrId unchanged.
        JSONObject rt = response.optJSONObject("resultData");
        if (rt != null) {
            addrId = rt.optString("addrId");
        }
    }

}
