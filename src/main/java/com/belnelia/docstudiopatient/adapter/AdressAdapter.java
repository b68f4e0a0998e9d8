/*
 * Binds address records to recycled rows that keep their views in a ViewHolder. The list can be
 * replaced with setDatas or shrunk with removeData. The "设为默认" control depends on three things:
 * select mode, whether the row is the default, and whether the hosting activity was started with
 * "from" = "pay". A click on it calls the host AdressListActicity with the row's addrId.
 */
package com.belnelia.docstudiopatient.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelia.docstudiopatient.AdressListActicity;
import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.model.Adress;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the address list: recipient, phone, the address (its province, city, district and
 * detail parts joined) and the default mark. In select mode every other row offers
 * "设为默认", which asks AdressListActicity.setDefaultAdress to make it the default. Choosing an
 * address for a payment (from "pay") goes through that too, so there the default row offers it
 * as well.
 */
public class AdressAdapter extends BaseAdapter {

    /**
     * activity supplies the launch intent read in getView and is the target of the cast; context
     * is used only to inflate rows.
     */
    private Activity activity;
    private Context context;
    private List<Adress> list;
    private boolean isSelect;

    public AdressAdapter(Activity activity, Context context, List<Adress> list, boolean isSelect) {
        this.activity = activity;
        this.context = context;
        // A null list becomes an empty one so getCount always works.
        this.list = list == null ? new ArrayList<Adress>() : list;
        this.isSelect = isSelect;
    }

    public void setDatas(List<Adress> datas) {
        this.list = datas == null ? new ArrayList<Adress>() : datas;
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        // An out-of-range position is ignored silently rather than throwing.
        if (position >= 0 && position < list.size()) {
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Adress getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_address_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_address_phone);
            holder.addr = (TextView) convertView.findViewById(R.id.tv_address_detail);
            holder.defaultMark = (TextView) convertView.findViewById(R.id.tv_address_default);
            holder.setDefault = (TextView) convertView.findViewById(R.id.tv_address_set_default);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // final so the click listener below captures this row's address, not whichever row the
        // view shows later.
        final Adress adress = list.get(position);
        holder.name.setText(adress.recipient);
        holder.phone.setText(adress.phone);
        // Drops the commas between parts, so "A,B,C,D" shows as "ABCD"; a null addr shows as
        // empty.
        holder.addr.setText(adress.addr == null ? "" : adress.addr.replace(",", ""));
        // Only the exact string "1" marks the default; null or any other value counts as not
        // default.
        boolean isDefault = "1".equals(adress.isDefault);
        holder.defaultMark.setVisibility(isDefault ? View.VISIBLE : View.GONE);
        boolean paying = "pay".equals(activity.getIntent().getStringExtra("from"));
        // Shown when in select mode and the row is not the default, or the screen is paying;
        // hidden when not in select mode or when the host is not an AdressListActicity.
        if (isSelect && (!isDefault || paying) && activity instanceof AdressListActicity) {
            holder.setDefault.setVisibility(View.VISIBLE);
            holder.setDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AdressListActicity) activity).setDefaultAdress(adress.addrId);
                }
            });
        } else {
            // The listener is cleared because rows are recycled; otherwise a reused view would
            // still set the address of the row it showed before.
            holder.setDefault.setVisibility(View.GONE);
            holder.setDefault.setOnClickListener(null);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name, phone, addr, defaultMark, setDefault;
    }
}
