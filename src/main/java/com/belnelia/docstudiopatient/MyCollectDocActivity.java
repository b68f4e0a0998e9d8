/*
 * Shows the signed-in user's collected doctors in a pull-to-refresh list and filters that list
 * live as the user types in the search box. getCollectDoc sends a request carrying the stored user
 * id, and handler receives the reply, replaces mCollectList and re-applies any search text. The
 * adapter displays either the full list or search_doctors, and onItemClick reads from whichever
 * one matches the search box. Opening a doctor records its index in the full list, so a later
 * "ACTION_CANCELCOL" broadcast can remove that entry, and a result code of 1 from the detail
 * screen triggers a refetch.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.adapter.DoctorListAdapter;
import com.belnelia.docstudiopatient.model.FamousDoc;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_collectDocList_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.view.CTRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MyCollectDocActivity extends MyBaseActivity implements AdapterView.OnItemClickListener{

	@ViewInject(R.id.iv_tools_left)
	private Button mleftButton;
	@ViewInject(R.id.tv_title_center)
	private TextView mTitleText;
	@ViewInject(R.id.act_docList_et_search)
	private EditText mSearchEdit;
	@ViewInject(R.id.refreshlistview)
	private CTRefreshListView list_collect;
	/**
	 * The adapter is pointed at either mCollectList or search_doctors through setmListData, so it
	 * always shows the list that matches the current search text.
	 */
	private DoctorListAdapter doctorAdapter;
	
	/**
	 * Rebuilt on each search and holding the same FamousDoc objects as mCollectList, so the
	 * receiver can remove an entry from both lists with one object.
	 */
	private List<FamousDoc> search_doctors = new ArrayList<FamousDoc>();
	private String userId;
	private List<FamousDoc> mCollectList;

	private ProgressDialog mLoadingDialog;

	private int position;

	/**
	 * Index into mCollectList of the doctor last opened; it is set in onItemClick and read by
	 * mReceiver.
	 */
	private int openedDocIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctorlist);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ViewUtils.inject(this);	
		init();
		// The receiver is registered here and unregistered in onDestroy.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ACTION_CANCELCOL");
		mContext.registerReceiver(mReceiver, mFilter);
	}
	private void init() {
		mTitleText.setText("我的收藏");
		userId = MyDataUtil.getConfig(mContext, "USERID");
		userId = MyDataUtil.getConfig(mContext, "USERID");
		list_collect.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {
			
			@Override
			public void OnHeaderRefresh() {
			   getCollectDoc();				
			}
		});
		// The list starts empty so the adapter has valid data before the first reply arrives.
		mCollectList = new ArrayList<FamousDoc>();
		doctorAdapter = new DoctorListAdapter(mContext, mCollectList);
		list_collect.setAdapter(doctorAdapter);
		list_collect.setOnItemClickListener(this);
		getCollectDoc();
		
		// 对edittext设置输入监听器.实时查找并显示输入框中有的选项.
		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box restores the full list; any other text filters it again from
				// scratch.
				if (TextUtils.isEmpty(s)) {
					search_doctors.clear();
					doctorAdapter.setmListData(mCollectList);
					doctorAdapter.notifyDataSetChanged();
				} else {
					showSearchResult(s + "");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// 隐藏系统自带的软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
		
	}
	/**
	 * 根据输入的名称显示符合名称的医生
	 * 
	 * @param str
	 *            输入的文字
	 */
	private void showSearchResult(String str) {
		// Case-sensitive substring match on name or phone: "138" keeps every doctor whose phone
		// contains 138, and an empty result leaves the list blank.
		search_doctors.clear();
		for (int i = 0; i < mCollectList.size(); i++) {
			if (mCollectList.get(i).docName.contains(str)
					|| mCollectList.get(i).mobilePhone.contains(str)) {
				search_doctors.add(mCollectList.get(i));
			}

		}

		doctorAdapter.setmListData(search_doctors);
		doctorAdapter.notifyDataSetChanged();
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any message first dismisses the dialog opened by getCollectDoc.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			switch (msg.what) {

			case HttpEvent.REQ_COLECTLIST_EVENT:
				if (null != msg.obj && msg.obj instanceof Http_collectDocList_Event) {
					Http_collectDocList_Event http_collectList_Event = (Http_collectDocList_Event) msg.obj;
					if (http_collectList_Event.isValid
							&& http_collectList_Event.mCode == 1) {												
						// Replacing the list and re-running the current keyword keeps a filtered
						// view consistent after a refresh.
						mCollectList = http_collectList_Event.famousDocs;
						String keyword = mSearchEdit.getText().toString().trim();
						if (!TextUtils.isEmpty(keyword)) {
							showSearchResult(keyword);
						} else {
							doctorAdapter.setmListData(mCollectList);
							doctorAdapter.notifyDataSetChanged();
						}
					} else {
						if (http_collectList_Event.mMsg != null
								&& !"".equals(http_collectList_Event.mMsg)) {
							Toast.makeText(mContext, http_collectList_Event.mMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Runs whether or not the reply succeeded, so the pull-to-refresh header always
				// resets for this message.
				list_collect.onHeaderRefreshComplete();
				break;

			default:
				break;
			}
		}
	};
	private void getCollectDoc(){
		// Each fetch opens a new dialog, and the next handler message dismisses it.
		mLoadingDialog = ProgressDialog.show(this,null,"正在获取收藏列表...");
		Http_collectDocList_Event collectList_Event = new Http_collectDocList_Event(
				userId);
		HttpClient httpClient = new HttpClient(mContext, handler, collectList_Event);
		httpClient.setBaseUrl("http://203.0.113.10:7001/app");
		httpClient.start();
	}	

	@OnClick(R.id.iv_tools_left)
	private void onClickBack(View v) {
		finish();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		FamousDoc doc;
		// The click position is one ahead of the data index (position 1 reads element 0), and the
		// list read matches what the adapter is showing.
		if (TextUtils.isEmpty(mSearchEdit.getText())) {
			doc = mCollectList.get(position-1);
		} else {
			doc = search_doctors.get(position-1);
		}
		// Stores the index in the full list, so a removal from mReceiver works even when the
		// doctor was opened from a filtered view.
		openedDocIndex = mCollectList.indexOf(doc);
		Intent intent = new Intent(mContext,DoctorInfoActivity.class);
		intent.putExtra("TAG_DOCTORINFO", doc);
		startActivityForResult(intent, 0);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from onItemClick; the detail screen returning 1 causes the list to
		// be fetched again.
		if (requestCode == 0 && resultCode == 1) {
			getCollectDoc();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver !=null) {
			unregisterReceiver(mReceiver);
		}
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_CANCELCOL".equals(action)) {
				// Removes the saved entry from the full list, then removes the same object from
				// the filtered list, and redraws whichever list is shown.
				search_doctors.remove(mCollectList.remove(openedDocIndex));
				doctorAdapter.notifyDataSetChanged();
			}
		}
	};
}
