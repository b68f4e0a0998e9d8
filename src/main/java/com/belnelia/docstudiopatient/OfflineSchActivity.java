/*
 * Shows a doctor's header from the "DocInfo" extra and a pull-to-refresh list of that doctor's
 * offline schedule plans from today onward. Every resume requests the list with a loading dialog,
 * while a header pull requests it without one. Both replies reach mHandler, which fills the
 * adapter and ends the refresh. Tapping a plan opens DoctorSchBuyActivity with the doctor and the
 * chosen plan.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.adapter.SchAdapter;
import com.belnelia.docstudiopatient.model.FamousDoc;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.Plan;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getOfflineSchList_Event;
import com.belnelia.docstudiopatient.utils.Constant;
import com.belnelia.docstudiopatient.view.CTRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OfflineSchActivity extends MyBaseActivity {

	private FamousDoc mDoctorInfo;

	private SchAdapter mAdapter;

	private CTRefreshListView lv;

	private ImageView iv_headicon;

	private TextView tv_name;

	private TextView tv_position;

	private TextView tv_specialist;

	/**
	 * Backs both the adapter and the item listener; only a successful reply that holds plans
	 * replaces it.
	 */
	private List<Plan> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_sch);

		mDoctorInfo = (FamousDoc) getIntent().getSerializableExtra("DocInfo");
		initView();
		loadData();

	}

	private void initView() {

		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mTitleText.setText("线下咨询");
		findViewById(R.id.iv_tools_left).setOnClickListener(this);

		iv_headicon = (ImageView) findViewById(R.id.iv_headicon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_specialist = (TextView) findViewById(R.id.tv_specialist);

		mAdapter = new SchAdapter(mContext);
		lv = ((CTRefreshListView) findViewById(R.id.lv));
		lv.setAdapter(mAdapter);
		// List positions count the refresh header, so tapping position 1 picks index 0 of the
		// list.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表首项为下拉刷新头部
				goToBuy(mDoctorInfo, list.get(position - 1));
			}
		});

		lv.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				// Passes false so no loading dialog appears on top of the header refresh.
				requestSch(false);
			}
		});
	}

	private void loadData() {
		// The portrait path is appended to a fixed resource server prefix and loaded through the
		// app-wide image loader with the shared display options.
		MyApplication.imageLoader.displayImage("http://203.0.113.10:7001/km_jkyh_resource"
				+ mDoctorInfo.getPortait(), iv_headicon, Constant.mOptions);
		tv_name.setText(mDoctorInfo.getDocName());
		tv_position.setText(mDoctorInfo.getPosition());
		tv_specialist.setText(mDoctorInfo.getSpecialist());
	}

	private void requestSch(boolean showLoading) {
		// The request covers today's date in yyyyMMdd form up to a fixed end date far in the
		// future.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		String startTime = formatter.format(curDate);
		String endTime = "20991230";

		if (showLoading) {
			mLoadingDialog = ProgressDialog.show(mContext, "", "正在获取排班记录",
					true);
		}

		Http_getOfflineSchList_Event event = new Http_getOfflineSchList_Event(
				mDoctorInfo.docId + "", startTime, endTime);
		HttpClient client = new HttpClient(mContext, mHandler, event);
		client.start();
	}

	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}

			super.handleMessage(msg);
			switch (msg.what) {
			case HttpEvent.REQ_getOfflineSchList_Event:// 获取线下排班列表
				if (msg.obj != null
						&& msg.obj instanceof Http_getOfflineSchList_Event) {
					Http_getOfflineSchList_Event event = (Http_getOfflineSchList_Event) msg.obj;
					if (event.isValid && event.mCode == 1) {
						// A reply with zero plans keeps the current list and adapter contents
						// instead of clearing them.
						if (event.list.size() > 0) {
							list = new ArrayList<Plan>();
							list.addAll(event.list);
							mAdapter.setDatas(list);
						}
					} else {
						Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT)
								.show();
					}
					// Ends the header refresh after both valid and error replies, but not when obj
					// is missing or of another type.
					lv.onHeaderRefreshComplete();
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume refreshes the schedule when the user comes back, for example
		// from the purchase screen.
		requestSch(true);
	}

	private void goToBuy(FamousDoc docInfo, Plan plan) {
		Intent intent = new Intent(mContext, DoctorSchBuyActivity.class);
		intent.putExtra("DocInfo", docInfo);
		intent.putExtra("Plan", plan);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;
		}
	}
}
