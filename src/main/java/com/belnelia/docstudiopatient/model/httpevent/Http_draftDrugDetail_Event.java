/*
 * Fetches the diagnosis and prescriptions for an order and builds a TotalDiagnose. It holds the
 * diagnosis fields plus one TotalRecipe per recipe, each with its DrugInfoNew entries. Parsing
 * nests two loops: the outer one walks the recipes and the inner one walks that recipe's
 * drugInfos. Scalar values are read with optString, so absent keys become empty strings.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.belnelia.docstudiopatient.model.DrugInfoNew;
import com.belnelia.docstudiopatient.model.TotalDiagnose;
import com.belnelia.docstudiopatient.model.TotalRecipe;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选完药的页面 根据处方得到处方的详细信息
 *
 */
public class Http_draftDrugDetail_Event extends HttpEvent {

    public TotalDiagnose totalDiagnose;

    public Http_draftDrugDetail_Event(String orderId) {
        mReqEvent = REQ_draftDrugDetail_EVENT;
        mReqMethod = "/app/recipe/getDraftDrugDetail.do";
        // Sets isNeedToken to true explicitly; this is also the value inherited from HttpEvent.
        isNeedToken = true;
        mHttpMethod = HttpRequest.HttpMethod.POST;
        mParams = new RequestParams();
        mParams.addQueryStringParameter("orderId", orderId);
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        // resultData and its recipes array must be present. If either is missing, the opt call
        // returns null and the next access throws NullPointerException.
        JSONObject object = jsonObject.optJSONObject("resultData");
        totalDiagnose = new TotalDiagnose();
        totalDiagnose.totalFee = object.optString("totalFee");
        totalDiagnose.docId = object.optString("docId");
        totalDiagnose.orderTime = object.optString("orderTime");
        totalDiagnose.diagId = object.optString("diagId");
        totalDiagnose.recCate = object.optString("recCate");
        totalDiagnose.briefHis = object.optString("briefHis");
        totalDiagnose.diagFee = object.optString("diagFee");

        JSONArray jsonArray = object.optJSONArray("recipes");
        for (int i = 0; i < jsonArray.length(); i++) {
            TotalRecipe totalRecipe;
            JSONObject obj = jsonArray.getJSONObject(i);
            totalRecipe = new TotalRecipe(obj.optString("recTypeName"));
            totalRecipe.recTypeName = obj.optString("recTypeName");
            totalRecipe.zhType = obj.optString("zhType");
            totalRecipe.usage = obj.optString("usage");
            totalRecipe.drugCount = obj.optString("drugCount");
            totalRecipe.isDecoction = obj.optString("isDecoction");

            JSONArray drugs = obj.optJSONArray("drugInfos");
            // A recipe without drugInfos is still stored, just with no drugs added.
            if (drugs != null) {
                for (int j = 0; j < drugs.length(); j++) {
                    JSONObject obj1 = drugs.getJSONObject(j);
                    DrugInfoNew drug = new DrugInfoNew();
                    drug.goods_num = obj1.optString("goods_num");
                    drug.goods_count = obj1.optString("goods_count");
                    drug.goods_usage = obj1.optString("goods_usage");
                    drug.drug_name = obj1.optString("drug_name");
                    drug.remark = obj1.optString("remark");
                    drug.unit_price = obj1.optString("unit_price");
                    // Drugs are appended in the order the server lists them.
                    totalRecipe.drugInfos.add(drug);
                }
            }
            // Stores each recipe at index i, so recipe i in the reply sits at the same position in
            // the result.
            totalDiagnose.totalRecipe.set(i, totalRecipe);
        }
    }

}
