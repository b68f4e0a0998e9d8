/*
 * Loads the prescription tied to an order and builds a RecipeDetail from resultData. The
 * constructor sends the order id in a POST that needs no token. parseData copies ten scalar fields
 * by hand and hands the DRUGINFO array to fastjson to build the DrugInfo list.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.alibaba.fastjson.JSON;
import com.belnelia.docstudiopatient.model.DrugInfo;
import com.belnelia.docstudiopatient.model.RecipeDetail;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Http_orderDetail_Event extends HttpEvent {

	public RecipeDetail recipeDetail;

	public Http_orderDetail_Event(String orderId) {
		mReqEvent = REQ_orderDetail_EVENT;
		mReqMethod = "/app/recipe/getDrugByOrderId.do";
		isNeedToken = false;
		mHttpMethod = HttpRequest.HttpMethod.POST;
		mParams = new RequestParams();
		mParams.addQueryStringParameter("orderId", orderId);
	}

	@Override
	public void parseData(JSONObject json) throws JSONException {
		recipeDetail = new RecipeDetail();
		// Keys in resultData are upper case and are read exactly as spelled; a missing key sets
		// that property to an empty string.
		JSONObject obj = json.optJSONObject("resultData");

		recipeDetail.setTOTALFEE(obj.optString("TOTALFEE"));
		recipeDetail.setDOCID(obj.optString("DOCID"));
		recipeDetail.setRECDATE(obj.optString("RECDATE"));
		recipeDetail.setRECTYPENAME(obj.optString("RECTYPENAME"));
		recipeDetail.setDIAGNOSISTYPE(obj.optString("DIAGNOSISTYPE"));
		recipeDetail.setDOSAGE(obj.optString("DOSAGE"));
		recipeDetail.setISDECOCTION(obj.optString("ISDECOCTION"));
		recipeDetail.setUSAGE(obj.optString("USAGE"));
		recipeDetail.setDIAGID(obj.optString("DIAGID"));
		recipeDetail.setRECID(obj.optString("RECID"));
		// DRUGINFO must be present as an array, since optJSONArray returns null otherwise and the
		// next line calls toString on its result.
		JSONArray jsonarray = obj.optJSONArray("DRUGINFO");
		recipeDetail.setDRUGINFO(JSON.parseArray(jsonarray.toString(), DrugInfo.class));
	}
}
