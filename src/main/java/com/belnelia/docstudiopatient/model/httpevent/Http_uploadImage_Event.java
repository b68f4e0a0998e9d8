/*
 * Uploads local image files, given by path, in one POST with one file per body parameter, and
 * reads nothing from the reply.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片请求事件
 */
public class Http_uploadImage_Event extends HttpEvent {

	public Http_uploadImage_Event(List<String> lsPhotos) {
		mReqEvent = REQ_uploadimage_EVENT;
		mReqMethod = "/message/savepicturebyandroid.do";
		// isNeedToken is never set here, so the value HttpEvent gives it applies.
		mHttpMethod = HttpRequest.HttpMethod.POST;
		mParams = new RequestParams();
		// Keys follow list order, so two paths become picture0 and picture1; an empty list sends
		// no files.
		for (int i = 0; i < lsPhotos.size(); i++) {
			File f = new File(lsPhotos.get(i));
			mParams.addBodyParameter("picture" + i, f);
		}
	}

	@Override
	public void parseData(JSONObject json) throws JSONException {
	}
}
