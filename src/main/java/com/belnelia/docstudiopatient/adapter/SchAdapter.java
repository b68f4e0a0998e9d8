/*
 * Binds a list of Plan objects to schedule rows. setDatas replaces the whole list and refreshes
 * the view. getView reuses recycled rows through a ViewHolder kept in the row's tag, then fills in
 * the time, the address, a "¥"-prefixed price and the places left. The places left come from
 * parsing the two count strings with toInt, so unreadable counts count as zero and the shown
 * number is never negative.
 */
package com.belnelia.docstudiopatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.model.Plan;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a doctor's offline schedules: time, address, price and the places left
 * (reserveNum - hadReserveNum).
 */
public class SchAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount returns 0 before setDatas is first called; setDatas then keeps the
     * caller's list object itself.
     */
    private List<Plan> datas = new ArrayList<Plan>();

    public SchAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<Plan> datas) {
        // A null list is swapped for an empty one, so getCount and getView never meet null.
        this.datas = datas == null ? new ArrayList<Plan>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Plan getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids refer to slots, not to particular Plan objects,
        // and shift when setDatas changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the four views only for a new row; a recycled row already carries
        // its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sch, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.tv_sch_time);
            holder.address = (TextView) convertView.findViewById(R.id.tv_sch_address);
            holder.price = (TextView) convertView.findViewById(R.id.tv_sch_price);
            holder.left = (TextView) convertView.findViewById(R.id.tv_sch_left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Plan plan = datas.get(position);
        holder.time.setText(plan.getSchDateTime());
        holder.address.setText(plan.getAddress());
        holder.price.setText("¥" + plan.getPrice());
        // For example reserveNum "10" and hadReserveNum " 3" give 10 - 3 = 7; a null or
        // non-numeric count is read as 0.
        int left = toInt(plan.getReserveNum()) - toInt(plan.getHadReserveNum());
        // An overbooked schedule, for example 5 - 8 = -3, shows 0; the count is formatted into the
        // adapter_sch_left string resource.
        holder.left.setText(context.getString(R.string.adapter_sch_left, Math.max(left, 0)));
        return convertView;
    }

    private static int toInt(String s) {
        try {
            // trim lets padded text such as " 12 " parse; null gives NullPointerException and
            // non-numbers give NumberFormatException, both RuntimeExceptions caught below.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Caches the row's views in its tag so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        TextView time, address, price, left;
    }
}
