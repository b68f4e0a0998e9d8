/*
 * Shows a list of DiagnoseAdvice orders as item_order rows with fee, order time, doctor name and a
 * status line. setDatas swaps in a new list and refreshes the view, and until it is called
 * getCount reports zero rows. getView reuses recycled rows through ViewHolder. For each row it
 * chooses between an unpaid state, whose button opens WXPayEntryActivity, and a completed state
 * that shows a pay time.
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
import com.belnelia.docstudiopatient.model.DiagnoseAdvice;
import com.belnelia.docstudiopatient.wxapi.WXPayEntryActivity;

import java.util.List;

public class AdviceAdapter extends BaseAdapter {

    /**
     * Host used to inflate rows, read colours and start the payment activity.
     */
    private Context context;
    /**
     * Backing list, which stays null until setDatas is called.
     */
    private List<DiagnoseAdvice> datas;

    public AdviceAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<DiagnoseAdvice> datas) {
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
            holder.tv_paytime = (TextView) convertView.findViewById(R.id.tv_paytime);
            holder.tv_docname = (TextView) convertView.findViewById(R.id.tv_docname);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DiagnoseAdvice advice = datas.get(position);
        // The fee string is parsed so it can be compared with zero, and a null or non-numeric fee
        // makes Double.valueOf throw. The price is printed as a double, so a fee of "12" appears
        // as ¥12.0.
        double price = Double.valueOf(advice.getTotalfee());
        holder.tv_price.setText("¥" + price);
        holder.tv_time.setText(advice.getOrderTime());
        holder.tv_docname.setText(advice.getDocName());
        // Only an unpaid order with a positive fee gets the pay button. An unpaid order priced 0
        // falls through to the completed branch.
        if ("unpay".equals(advice.getOrderStatus()) && price > 0) {
            holder.tv_statu.setTextColor(context.getResources().getColor(R.color.app_main_sch));
            holder.tv_statu.setText("未支付");
            holder.btn_right.setText("去支付");
            holder.btn_right.setVisibility(View.VISIBLE);
            holder.btn_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the order id and the raw fee string. isNeedAdress is always false
                    // here, while OrderListAdapter sets it from the recipe category.
                    Intent intent = new Intent(context, WXPayEntryActivity.class);
                    intent.putExtra("orderId", advice.getOrderId());
                    intent.putExtra("totalfee", advice.getTotalfee());
                    intent.putExtra("isNeedAdress", false);
                    context.startActivity(intent);
                }
            });
            // Rows are recycled, so each branch sets the visibility of both the button and the pay
            // time.
            holder.tv_paytime.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_statu.setTextColor(context.getResources().getColor(R.color.common_text3));
            holder.tv_statu.setText("已完成");
            holder.btn_right.setVisibility(View.INVISIBLE);
            holder.tv_paytime.setVisibility(View.VISIBLE);
            // For status free the order time fills the pay-time slot, and every other status uses
            // getPayTime.
            if ("free".equals(advice.getOrderStatus())) {
                holder.tv_paytime.setText("支付时间：" + advice.getOrderTime());
            } else {
                holder.tv_paytime.setText("支付时间：" + advice.getPayTime());
            }

        }
        return convertView;
    }

    @Override
    public int getCount() {
        return null == datas ? 0 : datas.size();
    }

    @Override
    public DiagnoseAdvice getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        public ImageView iv;
        public TextView tv_time;
        public TextView tv_statu;
        public TextView tv_price;
        public TextView tv_paytime;
        public TextView tv_docname;
        public Button btn_left;
        public Button btn_right;
    }
}
