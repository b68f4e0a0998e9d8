/*
 * Shows a paged, pull-to-refresh list of doctors with a local text filter. getDocList requests a
 * page, and mHandler either replaces the list for page 1 or appends later pages, then reapplies
 * the current search text or shows the full list and advances currentPage. Header refresh resets
 * to page 1, and footer refresh asks for currentPage. Typing filters the loaded doctors into
 * search_doctors by name or phone, and tapping a row opens DoctorInfoActivity with that doctor.
 * Two static helpers map a status code to a label and colour, or to a yes/no purchase check.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.adapter.DoctorListAdapter;
import com.belnelia.docstudiopatient.model.FamousDoc;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getDoctorList_Event;
import com.belnelia.docstudiopatient.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DoctorListActivity extends MyBaseActivity {

	private CTRefreshListView mListView;
	/**
	 * Holds every doctor loaded so far; a page-1 reply replaces the reference, so the handler
	 * passes it to the adapter again.
	 */
	private List<FamousDoc> mListData;
	private DoctorListAdapter mListAdapter;
	private ProgressDialog mLoadingDialog;
	/**
	 * Filtered subset shown while the search box has text; row taps index into it then.
	 */
	private List<FamousDoc> search_doctors = new ArrayList<FamousDoc>();
	private EditText mSearchEdit;

	/**
	 * Next page to request; it advances only when a page returns at least one doctor, so after an
	 * empty page the next footer pull asks for the same page again.
	 */
	private int currentPage = 1;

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
			case HttpEvent.REQ_getDoctorList_EVENT:
				if (msg.obj != null && msg.obj instanceof Http_getDoctorList_Event) {
					Http_getDoctorList_Event event = (Http_getDoctorList_Event) msg.obj;
					if (event.isValid && event.mCode == 1) {
						// A null or empty page shows "no more data" and leaves currentPage
						// unchanged.
						if (event.famousDocs != null && event.famousDocs.size() > 0) {
							Log.i("DoctorListAdapter", "得到的数据长度：" + event.famousDocs.size() + " - currentPage:" + currentPage);
							if (currentPage == 1) {
								mListData = event.famousDocs;
							} else {
								mListData.addAll(event.famousDocs);
							}

							// Re-runs the filter over all loaded doctors, so newly loaded matches
							// appear; for example, with "138" typed, a page-2 doctor whose phone
							// contains 138 joins the results.
							String str = mSearchEdit.getText().toString().trim();
							if (!TextUtils.isEmpty(str)) {
								showSearchResult(str);
							} else {
								mListAdapter.setmListData(mListData);
								mListAdapter.notifyDataSetChanged();
							}
							
							currentPage++;
						} else {
							Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT).show();
					}
				}

				// Both refresh indicators are closed for every reply of this type, whether or not
				// it succeeded.
				mListView.onHeaderRefreshComplete();
				mListView.onFooterRefreshComplete();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctorlist);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mRightBtn = (Button) findViewById(R.id.iv_tools_right);
		mListView = (CTRefreshListView) findViewById(R.id.refreshlistview);

		initView();

	}

	private void initView() {
		mSearchEdit = (EditText) findViewById(R.id.act_docList_et_search);

		mRightBtn.setOnClickListener(this);
		mRightBtn.setText("记录");
		mTitleText.setText("找医生");

		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {
			@Override
			public void OnHeaderRefresh() {
				// Resetting to 1 makes the handler replace the list rather than append to it.
				currentPage = 1;
				getDocList(currentPage, false);
			}
		});
		mListView.setOnFooterRefreshListener(new CTRefreshListView.OnFooterRefreshListener() {
			@Override
			public void OnFooterRefresh() {
				getDocList(currentPage, false);
			}
		});
		mListData = new ArrayList<FamousDoc>();
		// The first page is fetched with a loading dialog, and its reply replaces this empty list.
		getDocList(1, true);

		mListAdapter = new DoctorListAdapter(mContext, mListData);
		mListView.setAdapter(mListAdapter);
	
		/*
		 * 监听 输入框
		 */
		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text restores the full loaded list.
				if (TextUtils.isEmpty(s)) {
					// 如果为空表示没有查询
					search_doctors.clear();
					mListAdapter.setmListData(mListData);
					mListAdapter.notifyDataSetChanged();
				} else {
					// 其他表示查询
					showSearchResult("" + s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	/**
	 * Rebuilds the subset from scratch with a case-sensitive substring match on docName or
	 * mobilePhone; for example, "Li" keeps every doctor whose name contains "Li".
	 */
	private void showSearchResult(String str) {
		search_doctors.clear();
		for (int i = 0; i < mListData.size(); i++) {
			if (mListData.get(i).docName.contains(str)||mListData.get(i).mobilePhone.contains(str)) {
				search_doctors.add(mListData.get(i));
			}
		}
		mListAdapter.setmListData(search_doctors);
		mListAdapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FamousDoc doc;
			// 列表带有下拉刷新头部，位置需减一
			if(TextUtils.isEmpty(mSearchEdit.getText())){
				// Row 0 is the refresh header, so row 1 maps to index 0 of whichever list the
				// adapter is showing.
				doc = mListData.get(position-1);
			}else{
				doc = search_doctors.get(position-1);
			}

			Intent intent = new Intent(mContext, DoctorInfoActivity.class);
			intent.putExtra(DoctorInfoActivity.TAG_DOCTORINFO, doc);
			startActivity(intent);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;
		}
	}

	public void getDocStatus(String cust_id) {
	}

	private void getDocList(int pagenum, boolean showdlg) {
		if (showdlg) {
			mLoadingDialog = ProgressDialog.show(mContext, null, "正在获取列表...");
		}
		// The reply goes to mHandler, which uses currentPage rather than pagenum to decide between
		// replace and append.
		Http_getDoctorList_Event event = new Http_getDoctorList_Event("",pagenum);
		HttpClient httpClient = new HttpClient(mContext, mHandler, event);
		httpClient.start();
	}

	/**
	 * 
	 * 设置医生在线状态按钮
	 * 
	 * @param textview
	 * 
	 * @param content
	 */

	public static void setDocStatus(TextView textview, String content) {
		// A null status leaves the text view unchanged.
		if (content == null)
			return;

		// "1" shows online in green, "2" busy in red, and any other value offline in grey.
		switch (content) {
		case "1":
			textview.setText("在线");
			textview.setBackgroundColor(Color.parseColor("#00cc00"));
			break;
		case "2":
			textview.setText("忙碌");
			textview.setBackgroundColor(Color.parseColor("#cc0000"));
			break;

		default:
			textview.setText("离线");
			textview.setBackgroundColor(Color.parseColor("#d5d5d5"));
			break;
		}
	}

	/**
	 * Returns true only for "1"; for "2" or any other value it shows a busy or offline toast and
	 * returns false.
	 */
	public static boolean isOnLine(Context context, String content) {
		boolean flag = true;

		switch (content) {
		case "1":
			break;
		case "2":
			flag = false;
			Toast.makeText(context, "医生忙碌，请稍后购买！", Toast.LENGTH_SHORT).show();
			break;

		default:
			flag = false;
			Toast.makeText(context, "医生离线，请稍后购买！", Toast.LENGTH_SHORT).show();
			break;
		}

		return flag;
	}

}
