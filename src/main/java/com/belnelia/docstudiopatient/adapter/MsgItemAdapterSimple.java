/*
 * Reuses the parent's data, count and setDatas, but inflates item_msg_simple and binds only
 * content and send time.
 */
package com.belnelia.docstudiopatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.model.MsgItem;

/**
 * Short rows for the home page: the content on one line and the send time.
 */
public class MsgItemAdapterSimple extends MsgItemAdapter {

    public MsgItemAdapterSimple(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent's ViewHolder is reused; sender and unread stay null here because this layout
        // does not use them.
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
}
