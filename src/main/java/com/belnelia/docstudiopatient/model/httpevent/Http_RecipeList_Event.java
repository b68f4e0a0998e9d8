/*
 * Builds the token-less POST for a user's prescription orders, filtered by member and order
 * status. Each element of resultData is then copied into a RecipeOrder by hand. Every field is
 * read with optString, so a missing key gives an empty string instead of failing. Numeric values
 * such as totalfee arrive in their string form.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.belnelia.docstudiopatient.model.RecipeOrder;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 得到订单列表
 *
 */
public class Http_RecipeList_Event extends HttpEvent {
    // 的到的订单列表
    public List<RecipeOrder> recipeList;

    /**
     * All three filter values are added as query parameters exactly as passed.
     */
    public Http_RecipeList_Event(String userId, String memId, String orderStatus) {

        mReqEvent = REQ_RecipeList_EVENT;
        // 请求url
        mReqMethod = "/app/recipe/myRecipeList.do";
        isNeedToken = false;
        mHttpMethod = HttpRequest.HttpMethod.POST;
        mParams = new RequestParams();
        mParams.addQueryStringParameter("userId", userId);
        mParams.addQueryStringParameter("memId", memId);
        mParams.addQueryStringParameter("orderStatus", orderStatus);
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONArray mDataList = jsonObject.optJSONArray("resultData");
        // A fresh list is created on each parse, so a second parse replaces the earlier result
        // rather than appending to it. mDataList must be non-null: a missing resultData throws at
        // length().
        recipeList = new ArrayList<RecipeOrder>();
        for (int i = 0; i < mDataList.length(); i++) {
            // getJSONObject throws JSONException if an element is not an object, which aborts the
            // whole parse.
            JSONObject mData = mDataList.getJSONObject(i);
            RecipeOrder recipe = new RecipeOrder();
            recipe.consultId = mData.optString("consultId");
            recipe.expressId = mData.optString("expressId");
            recipe.zhTypes = mData.optString("zhTypes");
            recipe.orderId = mData.optString("orderId");//这个是订单号
            recipe.orderStatus = mData.optString("orderStatus");
            recipe.orderTime = mData.optString("orderTime");
            recipe.totalfee = mData.optString("totalfee");
            recipe.recCate = mData.optString("recCate");
            recipe.isViewRecipe = mData.optString("isViewRecipe");
            recipe.docName = mData.optString("docName");
            recipe.payTime = mData.optString("payTime");
            recipeList.add(recipe);
        }
    }
}
