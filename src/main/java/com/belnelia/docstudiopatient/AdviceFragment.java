/*
 * Shows the user's diagnosis advice on three swipeable pages (all, unpaid, paid) in a ViewPager,
 * with a radio group kept in step with the current page. getList starts an HttpClient request, and
 * the reply comes back through mHandler. On success, updataList splits the full list by order
 * status, gives each page fragment its list and ends the pull refresh on all three pages. The
 * "PAY_SUCCEED" and "advice_refresh" broadcasts reload the data without a loading dialog. The page
 * order in mFragments, the ViewPager indexes 0 to 2 and the buttons rbtn1 to rbtn3 must stay
 * aligned, because both listeners map between them by position.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.framgent.AdviceListFragment;
import com.belnelia.docstudiopatient.framgent.MyBaseFragment;
import com.belnelia.docstudiopatient.model.DiagnoseAdvice;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getAdviceList_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 诊断建议
 * */
public class AdviceFragment extends MyBaseFragment {

	/**
	 * Page types passed to each AdviceListFragment under the "type" argument; ALL, PAY and TAKE go
	 * to pages 0, 1 and 2 in initView.
	 */
	public static final int ALL=1;
	public static final int PAY=2;
	public static final int TAKE=3;
	
	
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private List<Fragment> mFragments;
	private Context mContext;
	private ProgressDialog mLoadingDialog;

	private AdviceListFragment fragment1;
	private AdviceListFragment fragment2;
	private AdviceListFragment fragment3;

	/**
	 * Set only by a successful reply in mHandler; adviceListPay and adviceListTake are rebuilt
	 * from it by updataList.
	 */
	private List<DiagnoseAdvice> adviceListAll;// 数据
	private List<DiagnoseAdvice> adviceListPay;
	private List<DiagnoseAdvice> adviceListTake;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getActivity();
		View view = inflater.inflate(R.layout.activity_advice, null);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onAttach runs before onCreateView, so mContext is already set when initView calls
		// getList; the receiver is registered on this context and unregistered from it in
		// onDestroy.
		mContext=context;
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("PAY_SUCCEED");
		mFilter.addAction("advice_refresh");
		mContext.registerReceiver(mReceiver, mFilter);
	}
	
	private void initView(View v) {

		
		// header
		TextView center = (TextView) v.findViewById(R.id.tv_title_center);
		center.setText("诊断建议");
		
		// Created once per view; updataList clears and refills these two lists instead of
		// replacing them.
		adviceListPay = new ArrayList<DiagnoseAdvice>();
		adviceListTake = new ArrayList<DiagnoseAdvice>();

		mFragments = new ArrayList<Fragment>();
		mRadioGroup = (RadioGroup) v.findViewById(R.id.radiogroup);
		mRadioGroup.setOnCheckedChangeListener(mCheckedListener);

		// The type argument tells each list page which of the three lists it shows.
		fragment1 = new AdviceListFragment();
		Bundle b1 = new Bundle();
		b1.putInt("type", ALL);
		fragment1.setArguments(b1);
		
		
		fragment2 = new AdviceListFragment();
		Bundle b2 = new Bundle();
		b2.putInt("type", PAY);
		fragment2.setArguments(b2);
		
		fragment3 = new AdviceListFragment();
		Bundle b3 = new Bundle();
		b3.putInt("type", TAKE);
		fragment3.setArguments(b3);

		mFragments = new ArrayList<Fragment>();
		mFragments.add(fragment1);
		mFragments.add(fragment2);
		mFragments.add(fragment3);

		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(mPageListener);
		FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		// With three pages, a limit of two keeps both neighbours of any page alive, so all three
		// page fragments stay in memory while swiping.
		mViewPager.setOffscreenPageLimit(2);
		// The first load shows the blocking "加载中" dialog, which mHandler dismisses when the reply
		// arrives.
		getList(true);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions reload the same list silently, so a payment or a refresh request
			// updates all three pages.
			if ("PAY_SUCCEED".equals(action)) {
				getList(false);
			} else if ("advice_refresh".equals(action)) {
				getList(false);
			}
		}
	};

	class FragmentAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instance built in initView, so the fragment1 to fragment3 fields refer
			// to the pages actually shown.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	private RadioGroup.OnCheckedChangeListener mCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Button ids map to page indexes 0 to 2, matching the order in mFragments.
			switch (checkedId) {
			case R.id.rbtn1:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.rbtn2:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.rbtn3:
				mViewPager.setCurrentItem(2);
				break;
			
			default:
				break;
			}
		}
	};

	private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				// check() can fire mCheckedListener, which then calls setCurrentItem with the
				// index that is already shown.
				mRadioGroup.check(R.id.rbtn1);
				break;
			case 1:
				mRadioGroup.check(R.id.rbtn2);

				break;
			case 2:
				mRadioGroup.check(R.id.rbtn3);

				break;
			

			default:
				break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@SuppressLint("InlinedApi")
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for any message, before the message type is checked; nulling
			// the field keeps a later reply from dismissing it again.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage(msg);

			switch (msg.what) {
			case HttpEvent.REQ_getAdviceList_EVENT:
				// A null or foreign obj is ignored entirely, and in that case the pull refresh is
				// not ended.
				if (msg.obj != null && (msg.obj instanceof Http_getAdviceList_Event)) {
					Http_getAdviceList_Event event = (Http_getAdviceList_Event)msg.obj;
					// On success, adviceListAll is replaced by the reply's list. On failure, a toast
					// appears only when the message is non-empty, the three lists keep their
					// previous contents and the pull refresh is ended.
					if (event.isValid && event.mCode==1) {
						// The reply's list is used directly as adviceListAll, not copied.
						adviceListAll = event.datas;
						updataList();
					}else {
						if(event.mMsg != null && !"".equals(event.mMsg)){
							Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT).show();
						}
						fragment1.lv.onHeaderRefreshComplete();
						fragment2.lv.onHeaderRefreshComplete();
						fragment3.lv.onHeaderRefreshComplete();
					}
				}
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
		
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			// Uses the same mContext that onAttach registered the receiver on.
			mContext.unregisterReceiver(mReceiver);
		}
	}
	
	public void getList(boolean isShow){
		// The request carries the member id from MyDataUtil; HttpClient posts the reply to
		// mHandler, which dismisses any dialog and updates the pages.
		Http_getAdviceList_Event event=new Http_getAdviceList_Event(MyDataUtil.getMEMID(mContext));
		HttpClient client=new HttpClient(mContext, mHandler, event);
		client.start();
		// isShow is false for broadcast reloads, so only the first load blocks the screen.
		if(isShow)
			mLoadingDialog = ProgressDialog.show(mContext, "", "加载中", true);
	}
	
	/**
	 * Splits adviceListAll by order status. "unpay" goes to adviceListPay, "payed" goes to
	 * adviceListTake, and any other status appears only in adviceListAll. For example, 5 items with 2
	 * unpay and 3 payed give 5/2/3.
	 */
	private void updataList(){
		adviceListPay.clear();
		adviceListTake.clear();
		for(int i=0;i<adviceListAll.size();i++){
			DiagnoseAdvice advice=adviceListAll.get(i);
			if("unpay".equals(advice.getOrderStatus())){
				adviceListPay.add(advice);
			}else if("payed".equals(advice.getOrderStatus())){
				adviceListTake.add(advice);
			} 
			
		}
		// Each page is given its list, an empty one too, so a page that empties shows no rows.
		fragment1.updata(adviceListAll);
		fragment2.updata(adviceListPay);
		fragment3.updata(adviceListTake);
		
		
		// One request feeds all three pages, so the refresh indicator is ended on each of them.
		fragment1.lv.onHeaderRefreshComplete();
		fragment2.lv.onHeaderRefreshComplete();
		fragment3.lv.onHeaderRefreshComplete();
	}
	
}
