/*
 * Shows a read-only summary of one saved prescription that arrives as a TotalDiagnose in the
 * launching intent. Patient details come from MyDataUtil. The herbal list and the second drug list
 * each get their own adapter and fee line, and the grand total comes from the stored totalFee. The
 * doctor's name is fetched separately: getDocInfo starts an HttpClient request and mHandler fills
 * the name in when the reply arrives. onCreate's order matters because initMsg uses the views that
 * initView looks up.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.docstudiopatient.adapter.CnDrugAdapter;
import com.belnelia.docstudiopatient.model.DrugInfoNew;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.TotalDiagnose;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getDocInfo_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailsActivity extends MyBaseActivity {
	private LinearLayout ll_cn, ll_en;
	private ListView lv_cn, lv_en;
	private CheckBox cb_isDecoction;

	// 保存信息
	private TotalDiagnose totalDiagnose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		// totalDiagnose must be present in the intent, because getDocInfo and initMsg dereference
		// it without a null check.
		totalDiagnose = (TotalDiagnose) getIntent().getSerializableExtra("totalDiagnose");

		// The request is asynchronous and the name is set later in mHandler, so starting it before
		// initView works once setContentView has run.
		getDocInfo();
		initView();
		initMsg();
	}

	private void getDocInfo() {
		Http_getDocInfo_Event event = new Http_getDocInfo_Event(totalDiagnose.getDocId(), mContext);
		HttpClient httpClient = new HttpClient(mContext, mHandler, event);
		httpClient.start();
	}

	/**
	 * Receives HttpClient replies on the main thread so it can touch views directly.
	 */
	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Clears any loading dialog first, whatever the message turns out to be.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}

			super.handleMessage(msg);
			switch (msg.what) {

			// 获取医生信息的返回结果
			case HttpEvent.REQ_getDocInfo_EVENT:
				if (msg.obj != null && msg.obj instanceof Http_getDocInfo_Event) {
					Http_getDocInfo_Event result = (Http_getDocInfo_Event) msg.obj;
					// The name is shown only for a valid reply with code 1; any other outcome
					// leaves the name field unchanged without telling the user.
					if (result.isValid && result.mCode == 1) {
						String name = result.docInfo.getDocName();
						if (name != null) {
							((TextView) findViewById(R.id.tv_docName)).setText(name);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化view 事件
	 */
	private void initView() {
		((TextView) findViewById(R.id.tv_title_center)).setText("我的处方");
		findViewById(R.id.iv_tools_left).setOnClickListener(this);

		ll_cn = (LinearLayout) findViewById(R.id.ll_cn);
		ll_en = (LinearLayout) findViewById(R.id.ll_en);

		lv_cn = (ListView) findViewById(R.id.lv_cn);
		lv_en = (ListView) findViewById(R.id.lv_en);

		cb_isDecoction = (CheckBox) findViewById(R.id.cb_isDecoction);
	}

	/**
	 * 视图赋值
	 */
	private void initMsg() {
		((TextView) findViewById(R.id.tv_name)).setText(MyDataUtil.getUserName(mContext));
		((TextView) findViewById(R.id.tv_age)).setText(MyDataUtil.getAGE(mContext));
		((TextView) findViewById(R.id.tv_sex)).setText(MyDataUtil.getSEX(mContext));
		((TextView) findViewById(R.id.tv_phone)).setText(MyDataUtil.getUserphone(mContext));
		// Index 0 holds the herbal recipe and index 1 the other drugs, so a non-null list needs at
		// least two entries; a section is made visible only when its drug list is non-empty.
		if (totalDiagnose.totalRecipe != null) {
			if (totalDiagnose.totalRecipe.get(0).drugInfos.size() > 0) {
				CnDrugAdapter drugAdapter = new CnDrugAdapter(totalDiagnose.totalRecipe.get(0),
						mContext);
				ll_cn.setVisibility(View.VISIBLE);
				lv_cn.setAdapter(drugAdapter);
				((TextView) findViewById(R.id.cn_type)).setText((totalDiagnose.totalRecipe.get(0)).zhType);
				((TextView) findViewById(R.id.tv_drugcount)).setText((totalDiagnose.totalRecipe.get(0)).drugCount);
				((TextView) findViewById(R.id.cn_fee)).setText(getFee("cn"));
				// isDecoction is compared as the string "1"; any other value leaves the box
				// unchecked, and a null value throws.
				if (totalDiagnose.totalRecipe.get(0).isDecoction.equals("1")) {
					cb_isDecoction.setChecked(true);
				} else {
					cb_isDecoction.setChecked(false);
				}

			}
			if (totalDiagnose.totalRecipe.get(1).drugInfos.size() > 0) {
				CnDrugAdapter drugAdapter = new CnDrugAdapter(totalDiagnose.totalRecipe.get(1),
						mContext, "1");
				ll_en.setVisibility(View.VISIBLE);
				lv_en.setAdapter(drugAdapter);
				((TextView) findViewById(R.id.en_type)).setText((totalDiagnose.totalRecipe.get(1)).zhType);
				((TextView) findViewById(R.id.en_fee)).setText(getFee("en"));
			}

		}
		((TextView) findViewById(R.id.tv_totalfee)).setText(totalDiagnose.totalFee + "元");
		((TextView) findViewById(R.id.tv_recCate)).setText(totalDiagnose.recCate.equals("0") ? "药品处方" : "处方服务");
	}

	/**
	 * Sums count times unit price over the drug list; for "cn" it then multiplies by drugCount,
	 * e.g. 3×1.5 + 2×2.0 = 8.5 per dose, times "7" gives 59.5. Any other type string just sums
	 * list 1.
	 */
	private String getFee(String type) {
		Double singleFee = 0d, totalFee = 0d;
		List<DrugInfoNew> list = new ArrayList<DrugInfoNew>();
		if (type.equals("cn")) {
			list.addAll(totalDiagnose.totalRecipe.get(0).drugInfos);
			for (int i = 0; i < list.size(); i++) {
				singleFee = singleFee
						+ Double.parseDouble(list.get(i).getGoods_count())
						* Double.parseDouble(list.get(i).getUnit_price());
			}
			totalFee = singleFee * Integer.parseInt(totalDiagnose.totalRecipe.get(0).drugCount);
		} else {
			list.addAll(totalDiagnose.totalRecipe.get(1).drugInfos);
			for (int i = 0; i < list.size(); i++) {
				totalFee = totalFee + Double.parseDouble(list.get(i).getGoods_count())
						* Double.parseDouble(list.get(i).getUnit_price());
			}
		}
		// Rounds half-up to two places, then converts back to double, so trailing zeros drop:
		// 59.50 prints as "59.5".
		return "" + (new BigDecimal(totalFee).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;
		default:
			break;
		}
	}

}
