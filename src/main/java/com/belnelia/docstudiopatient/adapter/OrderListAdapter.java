/*
 * Lists RecipeOrder records as item_order rows with fee, order time, doctor name, type text and a
 * status line. The constructor takes the first list and the owning OrderListFragment, and setDatas
 * replaces the list and refreshes. getView chooses labels by orderStatus. For unpay it shows a pay
 * button that opens WXPayEntryActivity, and for payed and free it hides the button and shows the
 * pay time.
 */
package com.belnelia.docstudiopatient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.framgent.OrderListFragment;
import com.belnelia.docstudiopatient.model.RecipeOrder;
import com.belnelia.docstudiopatient.wxapi.WXPayEntryActivity;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private Context context;
	private List<RecipeOrder> datas;
	/**
	 * Status and button text chosen by the branches in getView and written to the row after them.
	 */
	private String state_str;
	private String btn_str;
	private OrderListFragment orderListFragment;

	public OrderListAdapter(Context context, List<RecipeOrder> datas, OrderListFragment orderListFragment) {
		this.context = context;
		this.datas = datas;
		this.orderListFragment = orderListFragment;
	}

	public void setDatas(List<RecipeOrder> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
			holder.btn_right = (Button) convertView.findViewById(R.id.btn_right);
			holder.tv_statu = (TextView) convertView.findViewById(R.id.tv_statu);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_docname = (TextView) convertView.findViewById(R.id.tv_docname);
			holder.tv_paytime = (TextView) convertView.findViewById(R.id.tv_paytime);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RecipeOrder recipe = datas.get(position);
		// totalfee is concatenated as stored, with no numeric parsing.
		holder.tv_price.setText("¥" + recipe.totalfee);
		holder.tv_time.setText(recipe.orderTime);
		holder.tv_docname.setText(recipe.docName);
		if ("unpay".equals(recipe.orderStatus)) {
			state_str = "未支付";
			holder.tv_statu.setTextColor(context.getResources().getColor(R.color.app_main_sch));
			btn_str = "去支付";
			holder.btn_right.setVisibility(View.VISIBLE);
			// Clears a pay time left over from a recycled paid row.
			holder.tv_paytime.setText("");
			holder.btn_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WXPayEntryActivity.class);
					intent.putExtra("orderId", recipe.orderId);
					intent.putExtra("totalfee", recipe.totalfee);
					// Recipe category "0", compared ignoring case, sets isNeedAdress true, and
					// every other category sets it false.
					if ("0".equalsIgnoreCase(recipe.recCate)) {
						intent.putExtra("isNeedAdress", true);
					} else {
						intent.putExtra("isNeedAdress", false);
					}
					context.startActivity(intent);
				}
			});
		} else if ("payed".equals(recipe.orderStatus) || "free".equals(recipe.orderStatus)) {
			// payed and free share this styling, and only the status text differs.
			state_str = "payed".equals(recipe.orderStatus) ? "已支付" : "免费";
			holder.tv_statu.setTextColor(context.getResources().getColor(R.color.common_text3));
			btn_str = "查看详情";
			// The button is GONE here, while AdviceAdapter uses INVISIBLE and keeps its space.
			holder.btn_right.setVisibility(View.GONE);
			holder.tv_paytime.setText("支付时间：" + recipe.payTime);
		}
		holder.btn_right.setText(btn_str);
		holder.tv_statu.setText(state_str);
		holder.tv_type.setText(recipe.zhTypes);
		return convertView;
	}

	@Override
	public int getCount() {
		// Zero rows while datas is null.
		return null == datas ? 0 : datas.size();
	}

	@Override
	public RecipeOrder getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public ImageView iv;
		public TextView tv_time, tv_type, tv_docname, tv_statu, tv_price, tv_paytime;
		public Button btn_right;
	}
}
