/*
 * Loads the current user's message list from the server and shows it in a pull-to-refresh list.
 * onCreate wires the adapter and starts a first load with a progress dialog, and each pull on the
 * header starts another load without the dialog. Replies arrive at mHandler, which dismisses any
 * dialog, fills the adapter and ends the header refresh.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnelia.docstudiopatient.adapter.MsgItemAdapter;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_MsgList_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.view.CTRefreshListView;

/**
 * 消息中心
 */
public class MsgListActivity extends MyBaseActivity {

	private CTRefreshListView lv;
	private MsgItemAdapter mAdapter;
	private ProgressDialog mloadDialog;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_msglist);
		mTitleText=(TextView) findViewById(R.id.tv_title_center);
		mTitleText.setText("消息中心");
		mLeftBtn=(Button) findViewById(R.id.iv_tools_left);
		
		lv=(CTRefreshListView) findViewById(R.id.lv);
		mAdapter=new MsgItemAdapter(mContext);
		lv.setAdapter(mAdapter);
		// With the footer disabled there is no paging; every load fetches the list anew and passes
		// it to setDatas.
		lv.setFooterRefreshEnable(false);
		lv.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {
			
			@Override
			public void OnHeaderRefresh() {
				// No dialog here, as the list header already shows the refresh in progress.
				getMsgList(false);
			}
		});
		
		getMsgList(true);
	}
	
	private void getMsgList(boolean isshow){
		Http_MsgList_Event event = new Http_MsgList_Event(MyDataUtil.getUserID(mContext));
		HttpClient client = new HttpClient(mContext, mHandler, event);
		// Only the first load stores a dialog in mloadDialog; the handler dismisses and clears it
		// on the next reply.
		if(isshow){
			mloadDialog = ProgressDialog.show(mContext, "", "正在加载", true);
		}
		client.start();
	}	
	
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
	
	@SuppressLint("HandlerLeak") 
	Handler mHandler = new Handler() {
		@SuppressLint("ShowToast") public void handleMessage(android.os.Message msg) {
			// Clearing the field after dismissing keeps a later reply, such as one from a header
			// refresh, from touching a closed dialog.
			if (mloadDialog != null) {
				mloadDialog.dismiss();
				mloadDialog = null;
			}
			Http_MsgList_Event http_MsgList_Event;
			switch (msg.what) {
			// 1012 is the message list reply. The adapter is replaced only when the reply is valid
			// and mCode is 1; the header refresh is completed on any reply.
			case HttpEvent.REQ_MsgList_EVENT://消息列表
				if (msg.obj!=null&&msg.obj instanceof Http_MsgList_Event) {
					http_MsgList_Event=(Http_MsgList_Event) msg.obj;
					if (http_MsgList_Event.isValid&&http_MsgList_Event.mCode==1) {
						mAdapter.setDatas(http_MsgList_Event.msgItemList);
					}
					lv.onHeaderRefreshComplete();
				}
				break;

			default:
				break;
			}
		};
	};	

}
