/*
 * Shows the user's bookings in a pull-to-refresh list filled by an Http_getMyOrder_Event request.
 * getMyOrder hands mHandler to the HttpClient, and handleMessage takes a REQ_getMyOrder_EVENT
 * message that carries the event. The first load shows a progress dialog, while a header pull
 * reloads without one. The handler closes any dialog, replaces the adapter's rows on success,
 * toasts an empty list or the server message, and always ends the header refresh. statusText turns
 * an order status into its label for the rows.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.SchInfo;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getMyOrder_Event;
import com.belnelia.docstudiopatient.view.CTRefreshListView;
import com.belnelia.docstudiopatient.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约: the user's offline bookings. A row opens MySchDetailActivity with the SchInfo as
 * extra "schinfo".
 */
public class MyOrderSchActivity extends MyBaseActivity {

	private CTRefreshListView lv;
	private SchInfoAdapter mAdapter;
	private CustomProgressDialog mloadDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.screen_order_sch);
		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mTitleText.setText("我的预约");
		mLeftBtn = (Button) findViewById(R.id.iv_tools_left);
		mLeftBtn.setOnClickListener(this);

		lv = (CTRefreshListView) findViewById(R.id.lv_order_sch);
		mAdapter = new SchInfoAdapter();
		lv.setAdapter(mAdapter);
		// Only the header pull can reload; there is no paging.
		lv.setFooterRefreshEnable(false);
		lv.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {

			@Override
			public void OnHeaderRefresh() {
				// false keeps the dialog closed while the user pulls to refresh.
				getMyOrder(false);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row shifts positions; getItemAtPosition accounts for it.
				Object item = parent.getItemAtPosition(position);
				// Any item that is not a SchInfo, which a header row can produce, opens nothing.
				if (item instanceof SchInfo) {
					Intent intent = new Intent(mContext, MySchDetailActivity.class);
					// Passing SchInfo as an extra needs it to be Serializable or Parcelable.
					intent.putExtra("schinfo", (SchInfo) item);
					startActivity(intent);
				}
			}
		});
		getMyOrder(true);
	}

	private void getMyOrder(boolean isShow) {
		Http_getMyOrder_Event event = new Http_getMyOrder_Event();
		HttpClient client = new HttpClient(mContext, mHandler, event);
		// mloadDialog stays null when isShow is false, and handleMessage relies on that null
		// check.
		if (isShow) {
			mloadDialog = CustomProgressDialog.createDialog(mContext, "正在加载");
			mloadDialog.show();
		}
		client.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed for every message, before the switch, so a failed reply also
			// closes it; setting it to null prevents a second dismiss on the next reply.
			if (mloadDialog != null) {
				mloadDialog.dismiss();
				mloadDialog = null;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpEvent.REQ_getMyOrder_EVENT:// 我的预约
				if (msg.obj != null && msg.obj instanceof Http_getMyOrder_Event) {
					Http_getMyOrder_Event event = (Http_getMyOrder_Event) msg.obj;
					// Both isValid and mCode == 1 are needed. Otherwise the rows on screen are
					// kept, and a toast appears only when mMsg is non-empty.
					if (event.isValid && event.mCode == 1) {
						mAdapter.setDatas(event.list);
						if (mAdapter.getCount() == 0) {
							Toast.makeText(mContext, "暂无预约", Toast.LENGTH_SHORT).show();
						}
					} else if (event.mMsg != null && !"".equals(event.mMsg)) {
						Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT).show();
					}
				}
				// Runs for every reply of this kind, valid or not, so the refreshing header always
				// closes; after the first load it runs with no pull in progress.
				lv.onHeaderRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;
		default:
			break;
		}
	}

	/** 预约状态的显示文字, as MySchDetailActivity shows it. */
	static String statusText(String status) {
		// Calling equals on the literal handles a null status, which falls through to "". Example:
		// "payed" gives 已支付, and an unknown value gives an empty label.
		if ("unpay".equals(status)) {
			return "未支付";
		} else if ("payed".equals(status)) {
			return "已支付";
		} else if ("free".equals(status)) {
			return "免费";
		} else if ("cancel".equals(status)) {
			return "取消";
		}
		return "";
	}

	class SchInfoAdapter extends BaseAdapter {
		/**
		 * Starts empty, so the list shows no rows until the first reply.
		 */
		private List<SchInfo> datas = new ArrayList<SchInfo>();

		void setDatas(List<SchInfo> list) {
			// Keeps the given list itself rather than a copy; null becomes an empty list.
			datas = list != null ? list : new ArrayList<SchInfo>();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public SchInfo getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles convertView but finds the four TextViews again on each call, since no
			// holder is kept.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.screen_order_sch_item, parent, false);
			}
			SchInfo info = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_sch_docname)).setText(info.getDocName());
			((TextView) convertView.findViewById(R.id.tv_sch_time)).setText(info.getSchDateTime());
			((TextView) convertView.findViewById(R.id.tv_sch_address)).setText(info.getAddress());
			((TextView) convertView.findViewById(R.id.tv_sch_status)).setText(
					statusText(info.getOrderStatus()));
			return convertView;
		}
	}
}
