/*
 * Lists the doctors the user has chatted with, taken from an Http_getHxList_Event request, in a
 * pull-to-refresh list. getHxList hands mHandler to the HttpClient, and handleMessage takes a
 * REQ_getHxList_EVENT message carrying the event. Each row is a String map whose "name" and
 * "phone" are shown. A tap uses its "id" and "phone" to build the chat id passed to ChatActivity.
 * Only the first load shows a progress dialog; pulling the header reloads quietly.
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
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getHxList_Event;
import com.belnelia.docstudiopatient.utils.ProfileUtils;
import com.belnelia.docstudiopatient.view.CTRefreshListView;
import com.belnelia.docstudiopatient.view.CustomProgressDialog;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 咨询记录: the doctors the user has chatted with. A row opens the chat with that doctor.
 */
public class MyRecordActivity extends MyBaseActivity {

	private CTRefreshListView lv;
	private RecordAdapter mAdapter;
	private CustomProgressDialog mloadDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.screen_record);
		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mTitleText.setText("咨询记录");
		mLeftBtn = (Button) findViewById(R.id.iv_tools_left);
		mLeftBtn.setOnClickListener(this);

		lv = (CTRefreshListView) findViewById(R.id.lv_record);
		mAdapter = new RecordAdapter();
		lv.setAdapter(mAdapter);
		// Only the header pull can reload; there is no paging.
		lv.setFooterRefreshEnable(false);
		lv.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {

			@Override
			public void OnHeaderRefresh() {
				getHxList(false);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row shifts positions; getItemAtPosition accounts for it.
				Object item = parent.getItemAtPosition(position);
				// Header rows and other non-Map items open nothing.
				if (item instanceof Map) {
					// Unchecked cast: the rows from mDocList are taken to map String keys to
					// String values.
					Map<String, String> doc = (Map<String, String>) item;
					Intent intent = new Intent(mContext, ChatActivity.class);
					// The chat id comes from ProfileUtils.getHXDocname of the doctor's id and
					// phone; a key missing from the map is passed as null.
					intent.putExtra("userId",
							ProfileUtils.getHXDocname(doc.get("id"), doc.get("phone")));
					startActivity(intent);
				}
			}
		});
		getHxList(true);
	}

	private void getHxList(boolean isShow) {
		Http_getHxList_Event event = new Http_getHxList_Event();
		HttpClient client = new HttpClient(mContext, mHandler, event);
		// mloadDialog stays null on a header pull, and the handler's null check relies on that.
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
			// Closed for every message before the switch, so a failed reply also closes the
			// dialog; the null prevents a second dismiss.
			if (mloadDialog != null) {
				mloadDialog.dismiss();
				mloadDialog = null;
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpEvent.REQ_getHxList_EVENT:// 聊天列表
				if (msg.obj != null && msg.obj instanceof Http_getHxList_Event) {
					Http_getHxList_Event event = (Http_getHxList_Event) msg.obj;
					// Success needs both isValid and mCode == 1; otherwise the rows on screen
					// stay, and a toast appears only when mMsg is non-empty.
					if (event.isValid && event.mCode == 1) {
						mAdapter.setDatas(event.mDocList);
						if (mAdapter.getCount() == 0) {
							Toast.makeText(mContext, "暂无咨询记录", Toast.LENGTH_SHORT).show();
						}
					} else if (event.mMsg != null && !"".equals(event.mMsg)) {
						Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT).show();
					}
				}
				// Runs for every reply of this kind, so the refreshing header always closes.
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

	class RecordAdapter extends BaseAdapter {
		private List<Map<String, String>> datas = new ArrayList<Map<String, String>>();

		void setDatas(List<Map<String, String>> list) {
			// Keeps the given list itself; null becomes an empty list, so getCount never fails.
			datas = list != null ? list : new ArrayList<Map<String, String>>();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.screen_record_item, parent, false);
			}
			Map<String, String> doc = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_record_name)).setText(doc.get("name"));
			((TextView) convertView.findViewById(R.id.tv_record_phone)).setText(doc.get("phone"));
			return convertView;
		}
	}
}
