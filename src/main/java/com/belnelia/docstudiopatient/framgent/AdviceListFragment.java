/*
 * Shows a pull-to-refresh list of diagnosis advice whose rows arrive from outside through updata;
 * the fragment never loads data itself. A header pull only broadcasts "advice_refresh", so a
 * listener elsewhere must fetch the list and call updata back. Tapping a row opens
 * AdviceDetailActivity with that advice's id, except for unpaid advice that carries a fee.
 */
package com.belnelia.docstudiopatient.framgent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belnelia.docstudiopatient.AdviceDetailActivity;
import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.adapter.AdviceAdapter;
import com.belnelia.docstudiopatient.model.DiagnoseAdvice;
import com.belnelia.docstudiopatient.model.RecipeDetail;
import com.belnelia.docstudiopatient.model.RecipeOrder;
import com.belnelia.docstudiopatient.view.CTRefreshListView;
import com.belnelia.docstudiopatient.view.CustomProgressDialog;

import java.util.List;

public class AdviceListFragment extends MyBaseFragment {
	public CTRefreshListView lv;
	private AdviceAdapter mAdapter;
	private Context mContext;
	private RecipeDetail recipeDetail;
	private int type;
	private CustomProgressDialog mLoadingDialog;
	private List<RecipeOrder> recipeList;
	private RecipeOrder recipeOrder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lv, null);
		mContext = getActivity();
		// The fragment must be created with arguments that hold "type". getArguments() returns
		// null otherwise, and this line would then throw.
		type = getArguments().getInt("type");
		lv = (CTRefreshListView) rootView.findViewById(R.id.lv);
		lv.setFooterRefreshEnable(false);
		lv.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {

			@Override
			public void OnHeaderRefresh() {
				// 通知刷新建议列表
				Intent intent = new Intent();
				intent.setAction("advice_refresh");
				mContext.sendBroadcast(intent);
			}
		});

		mAdapter = new AdviceAdapter(getActivity());
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is position - 1, which assumes the refresh header occupies row
				// 0. For example, a tap on row 1 reads item 0.
				DiagnoseAdvice advice = mAdapter.getItem(position - 1);
				// 未支付且有费用的建议不打开详情
				if (!"unpay".equals(advice.getOrderStatus()) || !(Double.valueOf(advice.getTotalfee()) > 0)) {
					Intent intent = new Intent(mContext, AdviceDetailActivity.class);
					intent.putExtra("adviceId", advice.getAdviceId());
					mContext.startActivity(intent);
				}
			}
		});
		return rootView;
	}

	public void updata(List<DiagnoseAdvice> adviceList) {
		// Replaces the adapter's rows with the given list.
		this.mAdapter.setDatas(adviceList);
	}

}
