/*
 * One page of the order pager: a pull-to-refresh list of prescription orders whose rows the parent
 * fills through updata. Pulling the header does not fetch here; it broadcasts "order_refresh" so
 * the parent refetches and redistributes every page. Tapping a paid or free order fetches its drug
 * detail and opens the details screen. Long-pressing a paid order that has a courier number opens
 * the logistics screen. setData and getRecipeList can also fetch a status-filtered list straight
 * into this page's own handler.
 */
package com.belnelia.docstudiopatient.framgent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.OrderDetailsActivity;
import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.WuLiuActivity;
import com.belnelia.docstudiopatient.adapter.OrderListAdapter;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.RecipeOrder;
import com.belnelia.docstudiopatient.model.TotalDiagnose;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_RecipeList_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_draftDrugDetail_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.view.CTRefreshListView;
import com.belnelia.docstudiopatient.view.CustomProgressDialog;

import java.util.List;

public class OrderListFragment extends MyBaseFragment {
	/**
	 * Public so the parent can end the header refresh after its reply arrives.
	 */
	public CTRefreshListView lv;
	private CustomProgressDialog mLoadingDialog;
	private List<RecipeOrder> recipeList;
	private OrderListAdapter mAdapter;
	private Context mContext;
	private int type;//1；ALL 2：PAY 3：TAKE
	private RecipeOrder recipeOrder;
	private TotalDiagnose totalDiagnose;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		View rootView = inflater.inflate( R.layout.lv, null);
		mContext = getActivity();
		// Fixed by the parent's argument; only setData reads it, to choose the status filter.
		type = getArguments().getInt("type");
		lv = (CTRefreshListView) rootView.findViewById( R.id.lv);
		lv.setFooterRefreshEnable( false);
		lv.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {
			
			@Override
			public void OnHeaderRefresh() {
				Intent intent = new Intent();
				intent.setAction("order_refresh");
				mContext.sendBroadcast(intent);
			}
		});
		// recipeList is still unset on first creation; rows arrive later through updata or through
		// a reply to getRecipeList.
		mAdapter = new OrderListAdapter(mContext, recipeList, this);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are one ahead of adapter indices: the first order row is position
				// 1, which is adapter item 0. Only "payed" and "free" orders open details.
				recipeOrder = mAdapter.getItem(position-1);
				if("payed".equals(recipeOrder.orderStatus)
						||"free".equals(recipeOrder.orderStatus)){
					getDetails(recipeOrder.orderId);
				}
			}
		});
		// 长按已支付且有快递单号的处方查看物流
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecipeOrder order = mAdapter.getItem(position-1);
				// Returning false leaves the long press unconsumed for an order that is not paid
				// or has an empty courier number; returning true below marks it handled.
				if(!"payed".equals(order.orderStatus) || "".equals(order.expressId)){
					return false;
				}
				Intent intent = new Intent(mContext,WuLiuActivity.class);
				intent.putExtra("expressId", order.expressId);
				intent.putExtra("totalfee", order.totalfee);
				intent.putExtra("orderTime", order.orderTime);
				mContext.startActivity(intent);
				return true;
			}
		});
		return rootView;
	}

	public void setData() {
		// Maps the page type to a status filter: ALL sends "", PAY sends "unpay" and TAKE sends
		// "payed".
		switch (type ){
		case MyOrderFragment.ALL:
			getRecipeList(true,"");
			break;
		case MyOrderFragment.PAY:
			getRecipeList(true,"unpay");
			break;
		case MyOrderFragment.TAKE:
			getRecipeList(true,"payed");
			break;
		default:
			break;
		}
		// Runs before the reply arrives, so it shows the list already held; the handler applies
		// the fresh list later.
		mAdapter.setDatas(recipeList);
	}

	
	
	
	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the dialog for any reply, whether a list or a detail.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage( msg);
			switch (msg.what ) {
			
			case HttpEvent.REQ_RecipeList_EVENT:
				if (msg.obj != null && msg.obj instanceof Http_RecipeList_Event) {
					Http_RecipeList_Event event = (Http_RecipeList_Event) msg.obj;
					if (event.isValid && event.mCode == 1) {
						// Replaces this page's list with the server's filtered result.
						recipeList = event.recipeList;
						mAdapter.setDatas(recipeList);
					} else if (event.mMsg != null && !"".equals(event.mMsg)) {
						Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case HttpEvent.REQ_draftDrugDetail_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof Http_draftDrugDetail_Event) {
					Http_draftDrugDetail_Event event = (Http_draftDrugDetail_Event) msg.obj;
					// The details screen opens only for a successful reply with a non-null
					// diagnose; failures show nothing.
					if (event.isValid && event.mCode == 1) {
						totalDiagnose = event.totalDiagnose;
						if(totalDiagnose != null){
							Intent intent = new Intent(mContext,OrderDetailsActivity.class);
							intent.putExtra("totalDiagnose", totalDiagnose);
							mContext.startActivity(intent);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The request carries the user id and the member id as its first two arguments, plus the
	 * status filter.
	 */
	public void getRecipeList(boolean showLoading,String orderStatus){
		Http_RecipeList_Event event = new Http_RecipeList_Event(
				MyDataUtil.getUserID(mContext),
				MyDataUtil.getMEMID(mContext),
				orderStatus);
		HttpClient client = new HttpClient( mContext, mHandler, event);
		if(showLoading)
		{
			mLoadingDialog = CustomProgressDialog.createDialog(mContext, "正在加载");
			mLoadingDialog.show();
		}
		client.start();
	}

	/**
	 * Called by the parent after each split; the list is handed to the adapter as given.
	 */
	public void updata(List<RecipeOrder> recipeList){
		mAdapter.setDatas(recipeList);
	}
	
	
	/**
	 * Always shows the loading dialog; mHandler closes it and, on success, opens
	 * OrderDetailsActivity.
	 */
	public void getDetails(String orderId) {
		Http_draftDrugDetail_Event event = new Http_draftDrugDetail_Event(orderId);
		HttpClient client = new HttpClient(mContext, mHandler, event);
		mLoadingDialog = CustomProgressDialog.createDialog(mContext, "正在加载");
		mLoadingDialog.show();
		client.start();
	}
	
}
