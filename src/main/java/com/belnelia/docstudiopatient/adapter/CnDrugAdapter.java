/*
 * Shows the drugs of one TotalRecipe as recycled rows with a ViewHolder. The type fixed at
 * construction picks the note line: usage for TYPE_EN, remark for anything else, including the
 * default "0" of the two-argument constructor. Missing values become blank text or a hidden note
 * rather than errors.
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
import com.belnelia.docstudiopatient.model.DrugInfoNew;
import com.belnelia.docstudiopatient.model.TotalRecipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The drug rows of one recipe: name, quantity and unit price, and under them the usage
 * (Western recipe, type "1") or the remark (Chinese recipe, the default).
 */
public class CnDrugAdapter extends BaseAdapter {

    /** type of a Western-medicine recipe */
    public static final String TYPE_EN = "1";

    private Context context;
    private List<DrugInfoNew> drugs;
    private String type;

    public CnDrugAdapter(TotalRecipe recipe, Context context) {
        // "0" is not TYPE_EN, so this constructor always shows remarks.
        this(recipe, context, "0");
    }

    public CnDrugAdapter(TotalRecipe recipe, Context context, String type) {
        this.context = context;
        // A null recipe or a null drugInfos gives an empty list; otherwise the recipe's own list
        // is used, not a copy.
        this.drugs = recipe == null || recipe.drugInfos == null
                ? new ArrayList<DrugInfoNew>() : recipe.drugInfos;
        this.type = type;
    }

    @Override
    public int getCount() {
        return drugs.size();
    }

    @Override
    public DrugInfoNew getItem(int position) {
        return drugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cn_drug, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_drug_name);
            holder.count = (TextView) convertView.findViewById(R.id.tv_drug_count);
            holder.price = (TextView) convertView.findViewById(R.id.tv_drug_price);
            holder.note = (TextView) convertView.findViewById(R.id.tv_drug_note);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DrugInfoNew drug = drugs.get(position);
        holder.name.setText(drug.getDrug_name());
        // Count "3" shows as "×3"; a null count shows only "×".
        holder.count.setText("×" + emptyIfNull(drug.getGoods_count()));
        // Price "12.5" shows as "¥12.5"; a null or empty price leaves the field blank with no
        // currency sign.
        holder.price.setText(TextUtils.isEmpty(drug.getUnit_price()) ? "" : "¥" + drug.getUnit_price());
        // TYPE_EN.equals(type) is safe with a null type, which falls through to the remark.
        String note = TYPE_EN.equals(type) ? drug.getGoods_usage() : drug.getRemark();
        if (TextUtils.isEmpty(note)) {
            holder.note.setVisibility(View.GONE);
        } else {
            // VISIBLE is set again because a recycled row may have had its note hidden.
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(note);
        }
        return convertView;
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    static class ViewHolder {
        TextView name, count, price, note;
    }
}
