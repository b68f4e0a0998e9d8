/*
 * Stand-in for the Alipay SDK's PayTask (not served): a billing stand-in that never takes money.
 * pay() answers with an Alipay-style result string that is not paid: resultStatus 6001 (the user
 * cancelled) for an order string, 4000 (order failed) for an empty one.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Blocking, call it off the main thread like the real one. */
	public String pay(String orderInfo) {
		if (activity == null || TextUtils.isEmpty(orderInfo)) {
			return result("4000", "订单支付失败");
		}
		return result("6001", "用户取消");
	}

	private static String result(String status, String memo) {
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
