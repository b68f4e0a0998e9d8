/*
 * Binds a list of service records to list rows, showing each record's portrait, doctor name,
 * purchase time, consultation type and a coloured status label. getView reuses row views through a
 * holder kept in the view's tag. It loads portraits through the application's shared image loader
 * and maps status codes through getStatusText1 and getStatusColor1. The static helpers turn string
 * status codes from two code schemes into labels, colour resources and refund eligibility, and
 * each helper falls back to a default for unknown codes.
 */
package com.belnelia.docstudiopatient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.docstudiopatient.MyApplication;
import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.model.ServiceItem;

import java.util.List;

public class ServiceListAdapter extends BaseAdapter {

    private Context context;
    private List<ServiceItem> serviceItems;

    public ServiceListAdapter(Context context, List<ServiceItem> serviceItems) {
        this.context = context;
        this.serviceItems = serviceItems;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown; getItem and getView still assume the
        // list is non-null.
        return serviceItems == null ? 0 : serviceItems.size();
    }

    @Override
    public ServiceItem getItem(int position) {
        return serviceItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow list order rather than the records
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is supplied; the holder caches the five
        // child lookups so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service, null);
            holder.head_iv = (ImageView) convertView.findViewById(R.id.head_iv);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.type_tv = (TextView) convertView.findViewById(R.id.type_tv);
            holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ServiceItem serviceItem = serviceItems.get(position);
        // A non-empty portrait path is appended to a fixed server prefix to form the image URL.
        if (!TextUtils.isEmpty(serviceItem.portait)) {
            String photoUrl = "http://203.0.113.10:7001/km_jkyh_resource" + serviceItem.portait;
            MyApplication.imageLoader.displayImage(photoUrl, holder.head_iv, MyApplication.options);
            Log.i("adapter", "portait is not null!!" + serviceItem.portait);
        } else {
            // Cancelling any pending load matters for recycled rows, because an earlier row's
            // portrait request could finish later and replace the default image.
            MyApplication.imageLoader.cancelDisplayTask(holder.head_iv);
            holder.head_iv.setImageResource(R.drawable.pic_doctor_default);
        }
        holder.name_tv.setText(serviceItem.docName);
        holder.time_tv.setText(serviceItem.buyTime);
        // Only type codes 50 and 60 set a label; the comparison is on string literals, so a null
        // type matches neither.
        if ("50".equals(serviceItem.consultType)) {
            holder.type_tv.setText("语音咨询");
        } else if ("60".equals(serviceItem.consultType)) {
            holder.type_tv.setText("视频咨询");
        }
        // The null check is needed because getStatusText1 and getStatusColor1 both switch on the
        // string, and a switch on a null String throws NullPointerException.
        if (serviceItem.status != null) {
            holder.status_tv.setText(getStatusText1(serviceItem.status));
            // getStatusColor1 returns a resource id, which getColor resolves to the actual colour
            // value.
            holder.status_tv.setTextColor(context.getResources().getColor(getStatusColor1(serviceItem.status)));
        } else {
            holder.status_tv.setText("未知");
            holder.status_tv.setTextColor(context.getResources().getColor(R.color.common_stroke));
        }

        return convertView;
    }


    /**
     * Holds a row's child views; it is stored as the row's tag and read back when the view is
     * recycled.
     */
    class ViewHolder {
        ImageView head_iv;
        TextView name_tv;
        TextView type_tv;
        TextView time_tv;
        TextView status_tv;
    }

    /**
     * Maps the first status scheme to labels: codes 4 and 5 share one label, any other code gets
     * the fallback label, and a null state throws from the switch.
     */
    public static String getStatusText(String state) {
        String s = "";
        switch (state) {
            case "0":
                s = "未付款";
                break;
            case "1":
                s = "未咨询";
                break;
            case "6":
                s = "已咨询";
                break;
            case "2":
                s = "退款中";
                break;
            case "3":
                s = "已退款";
                break;
            case "4":
                s = "已结束";
                break;
            case "5":
                s = "已结束";
                break;
            default:
                s = "未知";
                break;
        }
        return s;
    }

    public static Boolean isCanRefund(String state) {
        // In the first scheme, only codes 1, 4 and 6 allow a refund; calling equals on the literal
        // makes null input return false.
        if ("1".equals(state) || "4".equals(state) || "6".equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /*
    -1: 未付款
    0 ：未咨询
    1  ：已咨询
    2 ：网络中断
    3：用户申请退费
    4 ：退费处理中
    5 ：结束
    6 ：退费结束
     */
    public static String getStatusText1(String state) {
        // Used by getView for the second scheme described above; for example, "3" gives its own
        // label, while "7" falls to the fallback label.
        String s = "";
        switch (state) {
            case "-1":
                s = "未付款";
                break;
            case "0":
                s = "未咨询";
                break;
            case "1":
                s = "已咨询";
                break;
            case "2":
                s = "网络中断";
                break;
            case "3":
                s = "用户申请退费";
                break;
            case "4":
                s = "退费处理中";
                break;
            case "5":
                s = "结束";
                break;
            case "6":
                s = "退费结束";
                break;
            default:
                s = "未知";
                break;
        }
        return s;
    }

    public static int getStatusColor1(String state) {
        int s;
        // Returns a colour resource id: -1 maps to red, 0 to yellow, 2 to 4 share the title
        // background colour, and 1, 5, 6 and unknown codes share the secondary text colour. Null
        // input throws, as in getStatusText1.
        switch (state) {
            case "-1":
                s = R.color.app_red_color;
                break;
            case "0":
                s = R.color.app_text_yellow2;
                break;
            case "2":
                s = R.color.title_layout_background;
                break;
            case "3":
                s = R.color.title_layout_background;
                break;
            case "4":
                s = R.color.title_layout_background;
                break;
            case "1":
                s = R.color.app_text_second_color;
                break;
            case "5":
                s = R.color.app_text_second_color;
                break;
            case "6":
                s = R.color.app_text_second_color;
                break;
            default:
                s = R.color.app_text_second_color;
                break;
        }
        return s;
    }

    public static Boolean isCanRefund1(String state) {
        // In the second scheme, codes 0, 1 and 2 allow a refund; null returns false.
        if ("0".equals(state) || "1".equals(state) || "2".equals(state)) {
            return true;
        } else {
            return false;
        }
    }
}
