/*
 * Builds the home tab: six tiles that each start their own activity, and a pull-to-refresh message
 * list. The list loads once when the view is created, behind a progress dialog, and again without
 * a dialog on each header pull. Both requests reply to mHandler, which dismisses any dialog, fills
 * the adapter on success and ends the header refresh.
 */
package com.belnelia.docstudiopatient.framgent;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belnelia.docstudiopatient.DoctorListActivity;
import com.belnelia.docstudiopatient.MyAdviceActivity;
import com.belnelia.docstudiopatient.MyCollectDocActivity;
import com.belnelia.docstudiopatient.MyConsultActivity;
import com.belnelia.docstudiopatient.MyOrderSchActivity;
import com.belnelia.docstudiopatient.MyRecipeActivity;
import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.adapter.MsgItemAdapterSimple;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_MsgList_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.view.CTRefreshListView;

public class HomePageFragment extends MyBaseFragment {
	private LinearLayout ll_findDoctor;
	private LinearLayout ll_myBook;
	private LinearLayout ll_myAdvice;
	private LinearLayout ll_myLike;
	private LinearLayout ll_myDiagose;
	private LinearLayout ll_mySug;
	private ProgressDialog mloadDialog;
	private CTRefreshListView lv;
	private MsgItemAdapterSimple mAdapter;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_layout_homepage,
				null);
		mContext = getActivity();
		ll_findDoctor = (LinearLayout) rootView.findViewById(R.id.ll_findDoctor);
		ll_myBook = (LinearLayout) rootView.findViewById(R.id.ll_myBook);
		ll_myAdvice = (LinearLayout) rootView.findViewById(R.id.ll_myAdvice);
		ll_myLike = (LinearLayout) rootView.findViewById(R.id.ll_myLike);
		ll_myDiagose = (LinearLayout) rootView.findViewById(R.id.ll_myDiagose);
		ll_mySug = (LinearLayout) rootView.findViewById(R.id.ll_mySug);
		
		ll_findDoctor.setOnClickListener(this);
		ll_myBook.setOnClickListener(this);
		ll_myAdvice.setOnClickListener(this);
		ll_myLike.setOnClickListener(this);
		ll_myDiagose.setOnClickListener(this);
		ll_mySug.setOnClickListener(this);
		lv = (CTRefreshListView) rootView.findViewById(R.id.lv);
		mAdapter = new MsgItemAdapterSimple(mContext);
		lv.setAdapter(mAdapter);
		// Only pull-down refresh is used. Loading more from the footer is turned off.
		lv.setFooterRefreshEnable(false);
		lv.setOnHeaderRefreshListener(new CTRefreshListView.OnHeaderRefreshListener() {

			@Override
			public void OnHeaderRefresh() {
				getMsgList(false);
			}
		});
		// This is the first load, so the loading dialog is shown; later header pulls pass false.
		getMsgList(true);
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			if (mloadDialog != null) {
				mloadDialog.dismiss();
				mloadDialog = null;
			}
			switch (msg.what) {
			case HttpEvent.REQ_MsgList_EVENT:
				if (null != msg.obj && msg.obj instanceof Http_MsgList_Event) {
					Http_MsgList_Event event = (Http_MsgList_Event) msg.obj;
					// The rows are replaced only on a valid reply with code 1. On failure the list
					// keeps its earlier contents.
					if (event.isValid && event.mCode == 1) {
						mAdapter.setDatas(event.msgItemList);
					}
					// The header refresh ends for any MsgList reply, successful or not, so the
					// spinner never stays after a failed load.
					lv.onHeaderRefreshComplete();

				}
				break;
			}

		};
	};

	@Override
	public void onClick(View view) {
		// The base fragment handles the click first, and then the tile's id picks which activity
		// to start.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.ll_findDoctor:
			startActivity(new Intent(mActivity, DoctorListActivity.class));
			break;
		case R.id.ll_myBook:
			startActivity(new Intent(mActivity,MyOrderSchActivity.class));
			break;
		case R.id.ll_myAdvice:
			startActivity(new Intent(mActivity,MyConsultActivity.class));
			break;
		case R.id.ll_myLike:
			startActivity(new Intent(mActivity, MyCollectDocActivity.class));	
			break;
		case R.id.ll_myDiagose:
			startActivity(new Intent(mActivity,MyRecipeActivity.class));
			break;
		case R.id.ll_mySug:
			startActivity(new Intent(mActivity,MyAdviceActivity.class));
			break;
		}
	}

	/**
	 * Queries messages for the user id stored by MyDataUtil. When showLoading is true, a loading dialog
	 * stays up until mHandler gets a reply.
	 */
	private void getMsgList(boolean showLoading) {
		Http_MsgList_Event event = new Http_MsgList_Event(
				MyDataUtil.getUserID(mContext));
		HttpClient client = new HttpClient(mContext, mHandler, event);
		// A dialog is shown only when requested. The pull-to-refresh header already shows its own
		// progress.
		if (showLoading) {
			mloadDialog = ProgressDialog.show(mContext, "", "正在加载", true);
		}
		client.start();
	}

}
