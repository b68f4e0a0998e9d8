/*
 * Binds MsgItem records to rows with a ViewHolder: sender, time, full content and an unread mark.
 * setDatas swaps the list and refreshes the view. The list and context are protected so
 * MsgItemAdapterSimple can reuse them with its own layout.
 */
package com.belnelia.docstudiopatient.adapter;

import android.content.Context;
import android.text.TextUtils;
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
 * Full rows of the message centre: sender, send time, the whole content and an unread mark.
 */
public class MsgItemAdapter extends BaseAdapter {

    protected Context context;
    /**
     * Starts empty, and setDatas turns null into an empty list, so getCount never fails.
     */
    protected List<MsgItem> datas = new ArrayList<MsgItem>();

    public MsgItemAdapter(Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
            holder = new ViewHolder();
            holder.sender = (TextView) convertView.findViewById(R.id.tv_msg_sender);
            holder.time = (TextView) convertView.findViewById(R.id.tv_msg_time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_msg_content);
            holder.unread = (TextView) convertView.findViewById(R.id.tv_msg_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MsgItem item = datas.get(position);
        // A null or empty user name shows the string adapter_msg_system instead.
        holder.sender.setText(TextUtils.isEmpty(item.getUserName())
                ? context.getString(R.string.adapter_msg_system) : item.getUserName());
        holder.time.setText(item.getSendTime());
        holder.content.setText(item.getMsgcontent());
        // Only isRead == 0 shows the mark; any other value hides it, which also resets recycled
        // rows.
        holder.unread.setVisibility(item.getIsRead() == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Also used by MsgItemAdapterSimple, which fills only content and time.
     */
    static class ViewHolder {
        TextView sender, time, content, unread;
    }
}
