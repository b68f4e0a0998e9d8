/*
 * Shows the tracking history of one shipment. The express number, order time and fee come from the
 * launching intent and fill the header labels, then a single request for that number is sent
 * behind a loading dialog. The reply returns on mHandler, which closes the dialog and fills the
 * carrier label. It then appends the returned status entries to the list shared with WuLiuAdapter,
 * or shows the server message on failure.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.adapter.WuLiuAdapter;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.WuLiuStatu;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_WuLiu_Event;

import java.util.ArrayList;
import java.util.List;

public class WuLiuActivity extends MyBaseActivity implements
		View.OnClickListener {
	private String expressId;
	private TextView number_tv, time_tv, company_tv;
	private String totalfee;
	private String orderTime;
	/**
	 * Owned by this screen and shared with the adapter, which is refreshed after entries are
	 * appended.
	 */
	List<WuLiuStatu> data;
	private WuLiuAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuliu);
		expressId = getIntent().getStringExtra("expressId");
		totalfee = getIntent().getStringExtra("totalfee");
		orderTime = getIntent().getStringExtra("orderTime");
		data = new ArrayList<WuLiuStatu>();
		initView();
		// Runs after initView so the adapter and labels exist before a reply can arrive.
		getWuliuStatu(true);
	}

	private void initView() {
		ListView lv = (ListView) findViewById(R.id.lv);
		company_tv = (TextView) findViewById(R.id.company_tv);
		number_tv = (TextView) findViewById(R.id.number_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		TextView tv_price = (TextView) findViewById(R.id.tv_price);
		
		// Null extras show as the text "null" in these labels, since string concatenation converts
		// them.
		number_tv.setText("快递单号: "+expressId);
		time_tv.setText("下单时间"+orderTime);
		tv_price.setText("订单金额"+totalfee);
		adapter = new WuLiuAdapter(data,WuLiuActivity.this);
		lv.setAdapter(adapter);
	}

	private ProgressDialog mLoadingDialog;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog closes for every message, before its type is checked.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
				
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpEvent.REQ_WULIU_EVENT:
				if(msg.obj != null && msg.obj instanceof Http_WuLiu_Event){
						
					Http_WuLiu_Event event = (Http_WuLiu_Event) msg.obj;
					// Success needs both a valid event and code 1. The divider appears only when
					// at least one status entry came back, and entries are added after what the
					// list already holds.
					if (event.isValid && event.mCode == 1) {
						company_tv.setText("配送方式: "+event.company);
						if(event.status!=null && event.status.size()>0){
							findViewById(R.id.line).setVisibility(View.VISIBLE);
							data.addAll(event.status);
							adapter.notifyDataSetChanged();
						}
					} else {
						// A missing or empty message produces no toast, so such a failure shows
						// nothing.
						if(event.mMsg!=null&&!"".equals(event.mMsg)){
							Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				break;
			}
		}
	};
	/**
	 * showLoading decides whether a dialog opens; the handler closes it on the next message it
	 * receives.
	 */
	private void getWuliuStatu(boolean showLoading) {
		if(showLoading){
			mLoadingDialog = ProgressDialog.show(mContext, null, "正在获取物流信息...");
		}
		Http_WuLiu_Event event = new Http_WuLiu_Event(expressId);
		HttpClient httpClient = new HttpClient(mContext, mHandler, event);
		httpClient.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;

		default:
			break;
		}

	}
}
