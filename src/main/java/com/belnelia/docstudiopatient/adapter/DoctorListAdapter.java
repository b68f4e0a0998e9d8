/*
 * Renders a list of FamousDoc records as doctor cards with portrait, name, department, title and
 * specialty. Each card also has four service tiles for message, call, video and offline
 * consultation. Each tile reads the matching slot of doc.serviceOpen, indices 0 to 3. When that
 * slot is "y", the tile shows a price from doc.servicePrice and gets a click listener. The first
 * three tiles go through goToBuy, which picks the purchase screen by service type, and the offline
 * tile opens OfflineSchActivity directly. Rows are recycled through ViewHolder, so every branch
 * resets icon, colour, text and listener.
 */
package com.belnelia.docstudiopatient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.DoctorBuyActivity;
import com.belnelia.docstudiopatient.DoctorChatBuyActivity;
import com.belnelia.docstudiopatient.MyApplication;
import com.belnelia.docstudiopatient.OfflineSchActivity;
import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.model.FamousDoc;

import java.util.List;

public class DoctorListAdapter extends BaseAdapter {

	/**
	 * Backing list, which may be null, in which case getCount reports zero rows. setmListData
	 * replaces it without calling notifyDataSetChanged, so the list is redrawn only when the
	 * caller notifies the adapter.
	 */
	private List<FamousDoc> mListData;
	Context mContext;

	public List<FamousDoc> getmListData() {
		return mListData;
	}

	public void setmListData(List<FamousDoc> mListData) {
		this.mListData = mListData;
	}

	/**
	 * Takes a raw List, so the elements are only checked as FamousDoc when getView reads them.
	 */
	public DoctorListAdapter(Context context, List data) {
		mListData = data;
		mContext = context;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_famous_doc1, null);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			holder.dept = (TextView) convertView.findViewById(R.id.dept_tv);
			holder.position = (TextView) convertView.findViewById(R.id.position_tv);
			holder.status = (TextView) convertView.findViewById(R.id.status_tv);
			holder.information = (TextView) convertView.findViewById(R.id.information_tv);
			holder.head = (ImageView) convertView.findViewById(R.id.head_iv);

			holder.msgCharge = (TextView) convertView.findViewById(R.id.text_msg);
			holder.msgIv = (ImageView) convertView.findViewById(R.id.iv_msg);
			holder.callCharge = (TextView) convertView.findViewById(R.id.text_call);
			holder.callIv = (ImageView) convertView.findViewById(R.id.iv_call);
			holder.videoCharge = (TextView) convertView.findViewById(R.id.text_video);
			holder.videoIv = (ImageView) convertView.findViewById(R.id.iv_video);
			holder.offlineInspect = (TextView) convertView.findViewById(R.id.text_offline);
			holder.offlineIv = (ImageView) convertView.findViewById(R.id.iv_offline);

			holder.mLayoutMsg = (LinearLayout) convertView.findViewById(R.id.ll_msg);
			holder.mLayoutCall = (LinearLayout) convertView.findViewById(R.id.ll_call);
			holder.mLayoutVideo = (LinearLayout) convertView.findViewById(R.id.ll_video);
			holder.mLayoutOff = (LinearLayout) convertView.findViewById(R.id.ll_offline);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FamousDoc doc = mListData.get(position);
		// A missing or empty portrait falls back to the default drawable. Otherwise the value is a
		// relative path, appended to the resource server's base URL and loaded through the
		// application's shared image loader and options.
		if (doc.portait == null || "".equals(doc.portait)) {
			holder.head.setImageResource(R.drawable.pic_doctor_default);
		} else {
			String url = "http://203.0.113.10:7001/km_jkyh_resource" + doc.portait;
			MyApplication.imageLoader.displayImage(url, holder.head, MyApplication.options);
		}

		holder.name.setText(doc.docName);
		// GONE lets an empty department take no space. The VISIBLE branch is needed because a
		// recycled row may have hidden the field.
		if (TextUtils.isEmpty(doc.deptName)) {
			holder.dept.setVisibility(View.GONE);
		} else {
			holder.dept.setVisibility(View.VISIBLE);
			holder.dept.setText(doc.deptName);
		}

		holder.position.setText(doc.position);
		holder.information.setText(doc.specialist);

		// serviceOpen must hold at least four entries and servicePrice at least three, or the
		// array reads below throw. Clearing the listener in the closed branch stops a recycled row
		// from keeping the click handler of a previous doctor.
		if (!"y".equals(doc.serviceOpen[0])) {// 图文咨询未开通
			holder.msgIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_msg_nor));
			holder.msgCharge.setTextColor(mContext.getResources().getColor(R.color.text_bright));
			holder.msgCharge.setText("未开通");
			holder.mLayoutMsg.setOnClickListener(null);
		} else {
			holder.msgIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_msg_sel));
			holder.msgCharge.setTextColor(mContext.getResources().getColor(R.color.common_color_black));
			// The price string is shown with the 元 suffix, so "30" becomes "30元".
			holder.msgCharge.setText(doc.servicePrice[0] + "元");
			holder.mLayoutMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Type "0" marks the message service, which goToBuy sends to the chat purchase
					// screen.
					goToBuy(doc, doc.serviceOpen[0], "0");
				}
			});
		}
		if (!"y".equals(doc.serviceOpen[1])) {// 语音咨询未开通
			holder.callIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_call_nor));
			holder.callCharge.setText("未开通");
			holder.callCharge.setTextColor(mContext.getResources().getColor(R.color.text_bright));
			holder.mLayoutCall.setOnClickListener(null);
		} else {// 语音咨询已开通
			holder.callIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_call_sel));
			holder.callCharge.setTextColor(mContext.getResources().getColor(R.color.common_color_black));
			holder.callCharge.setText(doc.servicePrice[1] + "元");
			holder.mLayoutCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Types "1" and "2" go to DoctorBuyActivity, which receives the type string as
					// an extra.
					goToBuy(doc, doc.serviceOpen[1], "1");
				}
			});
		}
		if (!"y".equals(doc.serviceOpen[2])) {// 视频咨询未开通
			holder.videoIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_video_nor));
			holder.videoCharge.setText("未开通");
			holder.videoCharge.setTextColor(mContext.getResources().getColor(R.color.text_bright));
			holder.mLayoutVideo.setOnClickListener(null);
		} else {
			holder.videoIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_video_sel));
			holder.videoCharge.setTextColor(mContext.getResources().getColor(R.color.common_color_black));
			holder.videoCharge.setText(doc.servicePrice[2] + "元");
			holder.mLayoutVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goToBuy(doc, doc.serviceOpen[2], "2");
				}
			});
		}
		if (!"y".equals(doc.serviceOpen[3])) {// 线下会诊未开通
			// This tile sets its icon by resource id and shows fixed text instead of a price,
			// unlike the other three.
			holder.offlineIv.setImageResource(R.drawable.icon_offline_nor);
			holder.offlineInspect.setTextColor(mContext.getResources().getColor(R.color.text_bright));
			holder.offlineInspect.setText("未开通");
			holder.mLayoutOff.setOnClickListener(null);
		} else {
			holder.offlineIv.setImageResource(R.drawable.icon_offline_sel);
			holder.offlineInspect.setTextColor(mContext.getResources().getColor(R.color.common_color_black));
			holder.offlineInspect.setText("线下咨询");
			holder.mLayoutOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, OfflineSchActivity.class);
					// The doctor is passed whole as an extra, so FamousDoc must be Serializable or
					// Parcelable.
					intent.putExtra("DocInfo", doc);
					mContext.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Neither ids nor items are provided, and rows read mListData directly in getView.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return null == mListData ? 0 : mListData.size();
	}

	/**
	 * Starts the purchase flow for one service. isOpen is that service's serviceOpen flag,
	 * compared ignoring case, and type is the service index as a string. Type "0" opens
	 * DoctorChatBuyActivity with the doctor under DocInfo. Any other type opens DoctorBuyActivity
	 * with the doctor under TAG_DOCTORINFO plus the type. A flag other than y shows a short toast
	 * instead of navigating.
	 */
	private void goToBuy(FamousDoc doc, String isOpen, String type) {
		if ("y".equalsIgnoreCase(isOpen)) {
			if (!"0".equals(type)) {
				Intent intent = new Intent(mContext, DoctorBuyActivity.class);
				intent.putExtra("TAG_DOCTORINFO", doc);
				intent.putExtra("type", type);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, DoctorChatBuyActivity.class);
				intent.putExtra("DocInfo", doc);
				mContext.startActivity(intent);
			}
		} else {
			Toast.makeText(mContext, "该医生暂不提供此服务！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 得到listview中每一个item里面的控件对象
	 * 
	 */
	private class ViewHolder {
		TextView name;
		TextView dept;
		TextView position;
		TextView status;
		TextView information;
		ImageView head;
		TextView msgCharge;
		ImageView msgIv;
		TextView callCharge;
		ImageView callIv;
		TextView videoCharge;
		ImageView videoIv;
		TextView offlineInspect;
		ImageView offlineIv;

		LinearLayout mLayoutMsg;
		LinearLayout mLayoutVideo;
		LinearLayout mLayoutCall;
		LinearLayout mLayoutOff;
	}
}
