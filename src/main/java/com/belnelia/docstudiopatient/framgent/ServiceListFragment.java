/*
 * Shows the user's consultation orders in a pull-to-refresh list and routes a tapped order to
 * chat, payment, purchase or detail screens. loadData picks a request code from the "type"
 * argument (1 gives 40, 2 gives 50, anything else 60) and starts an HttpClient. The HttpClient
 * reports back through mHandler, which closes any loading dialog, fills the shared serviceItemList
 * behind the adapter, and ends the header refresh. A reload is started by onResume (with a
 * dialog), by a header pull, by an ACTION_SERVICE_UPDATE broadcast, and by a payment result that
 * carries flag true.
 */
package com.belnelia.docstudiopatient.framgent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.belnelia.docstudiopatient.DoctorBuyActivity;
import com.belnelia.docstudiopatient.DoctorChatBuyActivity;
import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.ServiceDetailActivity;
import com.belnelia.docstudiopatient.adapter.ServiceListAdapter;
import com.belnelia.docstudiopatient.model.FamousDoc;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.ServiceItem;
import com.belnelia.docstudiopatient.model.httpevent.Http_getMyConsult;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.utils.ProfileUtils;
import com.belnelia.docstudiopatient.view.CTRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ServiceListFragment extends MyBaseFragment implements AdapterView.OnItemClickListener {
	private CTRefreshListView lv;
    
	/**
	 * Request code sent by goToPay and checked again in onActivityResult.
	 */
	private  static final int PayReqCode = 10001;
	/**
	 * The adapter holds this same list, so mHandler changes it in place with clear and addAll
	 * rather than replacing it.
	 */
	private List<ServiceItem> serviceItemList;
	ServiceListAdapter mAdapter;
	private String doc_id;
	/**
	 * Set only when a load asks for a dialog; mHandler dismisses it and sets it back to null.
	 */
	private ProgressDialog mLoadingDialog;
	private Context mContext;
	/**
	 * Read from the "type" argument in onCreateView, so onCreateView must run before any loadData
	 * call. It chooses both the request code and the onItemClick branch: 2 and 3 share a branch,
	 * and types other than 1 to 3 ignore taps.
	 */
	private int type;
	private String doc_name;

	public static final String ACTION_SERVICE_UPDATE = "ACTION_SERVICE_UPDATE";
	/**
	 * Registered in onActivityCreated and unregistered in onDestroy; each matching broadcast
	 * reloads without a dialog.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_SERVICE_UPDATE.equals(action)) {
				Log.i("服务界面", "shuaxin");
					loadData(false);
				
			}
		}
	};
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lv, null);
		mContext = container.getContext();
		type = getArguments().getInt("type");
		lv = (CTRefreshListView) v.findViewById(R.id.lv);
		serviceItemList = new ArrayList<ServiceItem>();
		mAdapter = new ServiceListAdapter(mContext,serviceItemList);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		lv.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {
			
			@Override
			public void OnHeaderRefresh() {
				loadData(false);			
			}
		});
		// Footer loading is off, so only a header pull reloads from the list itself.
		lv.setFooterRefreshEnable(false);
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including a return from the chat, detail or purchase screens, and
		// shows the dialog each time.
		loadData(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION_SERVICE_UPDATE);
		// Registered on the host activity, so it stays active until onDestroy unregisters it.
		mActivity.registerReceiver(mReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
		}
	}
	/**
	 * When showLoading is true, a progress dialog is shown; mHandler dismisses it on the next message.
	 */
	void loadData(boolean showLoading){
		// Type 1 uses getServiceList with code 40; every other type goes to getVoiceOrVideo.
		if (1 == type) {
			getServiceList(showLoading);
		} else {
			getVoiceOrVideo(showLoading);
		}	
	}
	
	void getVoiceOrVideo(boolean showLoading) {
		if (showLoading) {
			mLoadingDialog = ProgressDialog.show(mContext, null, "正在获取列表...");
		}
		Http_getMyConsult event;
		if (2 == type) {
			event = new Http_getMyConsult(50, MyDataUtil.getUserID(mContext));//userId
		}else {
			event = new Http_getMyConsult(60, MyDataUtil.getUserID(mContext));//userId
		}
		// The result comes back to mHandler as msg.obj.
		HttpClient client = new HttpClient(mContext, mHandler, event);
		client.start();
	}
	
	void getServiceList(boolean showLoading) {
		if (showLoading) {
			mLoadingDialog = ProgressDialog.show(mContext, null, "正在获取列表...");
		}
		Http_getMyConsult event = new Http_getMyConsult(40, MyDataUtil.getUserID(mContext));
		HttpClient client = new HttpClient(mContext, mHandler, event);
		client.start();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// the list has a header row, so shift the position by one
		int itemPos = position-1;
		ServiceItem serviceItem = serviceItemList.get(itemPos);
		Log.i("ServiceListFrag","onItemClick() 服务类型: " + type + " 订单状态：" + serviceItem.status);
		switch (type) {
		case 1:
			// Status "-1" shows a toast and opens payment. Status "1" or "6" opens chat with
			// isEnable true, and any other status opens it with isEnable false.
			if (serviceItem.status.equals("-1")) {
				Toast.makeText(getActivity(), "请先购买！", Toast.LENGTH_SHORT).show();
				goToPay(serviceItem);
			} else if (serviceItem.status.equals("1") || serviceItem.status.equals("6")) {
				goToImageText(itemPos, true);
			} else {
				goToImageText(itemPos, false);
			}
			break;
		case 2:
		case 3:
			if (serviceItem.status.equals("-1")) {
				FamousDoc doc = new FamousDoc();
				// Integer.valueOf throws NumberFormatException if docId is not a whole number.
				doc.docId = Integer.valueOf(serviceItem.docId);
				doc.docName = serviceItem.docName;
				doc.portait = serviceItem.portait;
				doc.mobilePhone = serviceItem.mobilePhone;
				doc.specialist = serviceItem.deptName;
				Intent intent = new Intent(mContext, DoctorBuyActivity.class);
				intent.putExtra("TAG_DOCTORINFO",doc);
				intent.putExtra("orderId", serviceItem.orderId);
				intent.putExtra("connectid", serviceItem.conId);
				intent.putExtra("charge", serviceItem.price);
				intent.putExtra("typestr",serviceItem.consultType);
				intent.putExtra("time", serviceItem.remainingTime);
				// Passed as a string one lower than type, so type 2 sends "1" and type 3 sends
				// "2".
				intent.putExtra("type", ""+(type-1));
				startActivity(intent);
			} else if (serviceItem.status.equals("0") || serviceItem.status.equals("2")) {
				// Statuses "0" and "2" open the detail screen; only "2" adds flag true.
				Intent intent = new Intent(mContext, ServiceDetailActivity.class);
				intent.putExtra("TAG_SERVICEITEM",serviceItem);
				intent.putExtra("type", type);
				if (serviceItem.status.equals("2")){
					intent.putExtra("flag", true);
				}
				startActivity(intent);
			} else if (serviceItem.status.equals("3") || serviceItem.status.equals("4") || serviceItem.status.equals("6")) {
				// no action for these states
			} else{
				// Any other status shows "订单" followed by the adapter's status text.
				Toast.makeText(mContext, "订单" + ServiceListAdapter.getStatusText1(serviceItem.status), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
    /**
     * Opened for a result so that onActivityResult can reload the list after payment.
     */
    private void goToPay(ServiceItem serviceItem) {
    	FamousDoc doc = new FamousDoc();
		doc.docId = Integer.valueOf(serviceItem.docId);
		doc.docName = serviceItem.docName;
		doc.portait = serviceItem.portait;
		doc.mobilePhone = serviceItem.mobilePhone;
		doc.specialist = serviceItem.deptName;
		Intent intent = new Intent(mContext, DoctorChatBuyActivity.class);
		intent.putExtra("DocInfo",doc);
		intent.putExtra("payType", "consultPay");
		intent.putExtra("connectid", serviceItem.conId);
		intent.putExtra("orderId", serviceItem.orderId);
		intent.putExtra("charge", serviceItem.price);
		Log.i("ServiceListFragment","goToPay() charge: " + serviceItem.price+" orderId:"+serviceItem.orderId);
		startActivityForResult(intent, PayReqCode);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when all three hold: RESULT_OK, this request code, and non-null data whose
		// "flag" extra is true.
		if(resultCode == Activity.RESULT_OK && requestCode == PayReqCode){
			if(data!=null){
				if(data.getBooleanExtra("flag", false)){
				    loadData(false);
				}
			}
		}
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the fragment.
	 */
	private Handler mHandler = new Handler(
			) {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed before the message type is checked, so it is dismissed for any
			// message.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage(msg);
			if(msg.obj!=null && msg.obj instanceof Http_getMyConsult){
				Http_getMyConsult event = (Http_getMyConsult) msg.obj;
				if (event.isValid && event.mCode == 1) {
					Log.i("ServiceListFra-"+type, "mcode:" + event.mCode+" -data: " + event.datas);
					List<ServiceItem> dataList = event.datas;
						// A null or empty result leaves the old rows on screen instead of clearing
						// them.
						if (dataList != null && dataList.size() != 0) {
							serviceItemList.clear();
							serviceItemList.addAll(dataList);
							mAdapter.notifyDataSetChanged();
						}
				}
				// Called after every Http_getMyConsult result, whether it succeeded or failed, so
				// the header spinner always stops.
				lv.onHeaderRefreshComplete();
			}
		
		};
	};

	/**
	 * position is already the header-shifted index. The chat id comes from
	 * ProfileUtils.getHXDocname with docUserId and mobilePhone, and isEnable is passed on to
	 * ChatActivity unchanged.
	 */
	private void goToImageText(int position, boolean isEnable) {
		ServiceItem item = mAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		Log.i("ServiceListFragment","goToImageText() 按到第"+position+"项 --real chatID:" + ProfileUtils.getHXDocname(""+item.docUserId,item.mobilePhone));
		intent.putExtra("userId", ProfileUtils.getHXDocname(""+item.docUserId,item.mobilePhone));
		intent.putExtra("isEnable", isEnable);
		startActivity(intent);
	}
}
