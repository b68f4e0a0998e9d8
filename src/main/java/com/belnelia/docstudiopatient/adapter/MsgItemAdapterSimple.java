package com.belnelia.docstudiopatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.model.MsgItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Short rows for the home page: the content on one line and the send time.
 */
public class MsgItemAdapterSimple extends BaseAdapter {

    private Context context;
    private List<MsgItem> datas = new ArrayList<MsgItem>();

    public MsgItemAdapterSimple(Context context) {
        this.context = context;
    }

    public void setDatas(List<MsgItem> datas) {
        this.datas = datas == null ? new ArrayList<MsgItem>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public MsgItem getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_simple, parent, false);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.tv_msg_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_msg_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MsgItem item = datas.get(position);
        holder.content.setText(item.getMsgcontent());
        holder.time.setText(item.getSendTime());
        return convertView;
    }

    static class ViewHolder {
        TextView content, time;
    }
}
