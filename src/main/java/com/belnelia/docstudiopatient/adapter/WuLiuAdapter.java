/*
 * Shows delivery steps as rows of a dot, a step name and a time, reading straight from the list
 * given to the constructor. The adapter keeps that same list reference, so the caller changes it
 * in place and then calls notifyDataSetChanged. Row 0 gets the highlight colour on its dot and
 * name, and every later row gets the secondary text colour.
 */
package com.belnelia.docstudiopatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.model.WuLiuStatu;

import java.util.List;

/**
 * The delivery steps, in the order of the list it was given (the caller fills that same list
 * and calls notifyDataSetChanged). The first step is highlighted.
 */
public class WuLiuAdapter extends BaseAdapter {

    /**
     * Shared with the caller, not copied; may be null, in which case getCount reports no rows.
     */
    private List<WuLiuStatu> list;
    private Context context;

    public WuLiuAdapter(List<WuLiuStatu> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public WuLiuStatu getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up once per new row; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wuliu, parent, false);
            holder = new ViewHolder();
            holder.dot = (TextView) convertView.findViewById(R.id.tv_wuliu_dot);
            holder.name = (TextView) convertView.findViewById(R.id.tv_wuliu_step);
            holder.time = (TextView) convertView.findViewById(R.id.tv_wuliu_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WuLiuStatu statu = list.get(position);
        holder.name.setText(statu.getStepName());
        holder.time.setText(statu.getStepTime());
        // The colour is set on every bind, not only on inflate, because a recycled row that showed
        // position 0 must lose the highlight when it is reused for a later step.
        int color = context.getResources().getColor(position == 0
                ? R.color.adapter_wuliu_current : R.color.adapter_text_second);
        holder.dot.setTextColor(color);
        holder.name.setTextColor(color);
        return convertView;
    }

    static class ViewHolder {
        TextView dot, name, time;
    }
}
