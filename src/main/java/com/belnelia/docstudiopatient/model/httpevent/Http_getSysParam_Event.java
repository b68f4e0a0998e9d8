/*
 * Fetches system parameters with a POST that needs no token and sends no parameters, then copies
 * five string fields of resultData into a new SysParam.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.belnelia.docstudiopatient.model.SysParam;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取系统参数
 */
public class Http_getSysParam_Event extends HttpEvent {
	/**
	 * Replaced by a fresh SysParam on every parseData call.
	 */
	public SysParam sysParam;

	public Http_getSysParam_Event() {
		mReqEvent = REQ_getSysParam_EVENT;
		mReqMethod = "/app/commons/getSysParam.do";
		isNeedToken = false;
		mHttpMethod = HttpRequest.HttpMethod.POST;
		mParams = new RequestParams();
	}

	@Override
	public void parseData(JSONObject json) throws JSONException {
		sysParam = new SysParam();
		// resultData must be present; each optString below gives an empty string for a missing key
		// instead of throwing.
		JSONObject resultData = json.optJSONObject("resultData");
		sysParam.icdVer = resultData.optString("icdVer");
		sysParam.herbsVer = resultData.optString("herbsVer");
		sysParam.force_user_android = resultData
				.optString("force_user_android");
		sysParam.anychat_server = resultData.optString("anychat_server");
		sysParam.anychat_server_test = resultData
				.optString("anychat_server_test");

	}

}
