/*
 * Shows the member's diagnosis advice in three tabs, all, awaiting payment and awaiting use, each
 * an AdviceListFragment in a ViewPager kept in step with a RadioGroup. getList sends one request
 * for the whole list, and mHandler takes the reply on the main thread. updataList then splits the
 * reply by order status and hands each tab its part. A receiver registered in onCreate and removed
 * in onDestroy reloads the list without a dialog when a payment succeeds or an advice_refresh
 * broadcast arrives.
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
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.framgent.AdviceListFragment;
import com.belnelia.docstudiopatient.model.DiagnoseAdvice;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getAdviceList_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊断建议
 */
public class MyAdviceActivity extends MyBaseActivity {

	/**
	 * Tab types passed to each fragment as its type argument; their pages sit at positions 0, 1
	 * and 2.
	 */
	public static final int ALL=1;//全部
	public static final int PAY=2;//待支付
	public static final int TAKE=3;//待服用
	
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private ProgressDialog mLoadingDialog;
	private List<Fragment> mFragments;
	private AdviceListFragment fragment1;
	private AdviceListFragment fragment2;
	private AdviceListFragment fragment3;
	/**
	 * adviceListPay and adviceListTake are created once and refilled in place. adviceListAll is replaced
	 * by each successful reply.
	 */
	private List<DiagnoseAdvice> adviceListPay;//待支付
	private List<DiagnoseAdvice> adviceListTake;//待服用
	private List<DiagnoseAdvice> adviceListAll;//全部
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_advice);
		initView();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(DoctorSchBuyActivity.PAY_SUCCEED);
		mFilter.addAction("advice_refresh");
		mContext.registerReceiver(mReceiver, mFilter);
	}
	
	private void initView(){
		((TextView)findViewById(R.id.tv_title_center)).setText("诊断建议");	
		findViewById(R.id.iv_tools_left).setOnClickListener(this);
		
		adviceListPay=new ArrayList<DiagnoseAdvice>();
		adviceListTake=new ArrayList<DiagnoseAdvice>();
		
		mFragments=new ArrayList<Fragment>();
		mRadioGroup=(RadioGroup) findViewById(R.id.radiogroup);
		mRadioGroup.setOnCheckedChangeListener(mCheckedListener);
		
		fragment1=new AdviceListFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("type", ALL);
		fragment1.setArguments(bundle1);
		
		fragment2=new AdviceListFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putInt("type", PAY);
		fragment2.setArguments(bundle2);
		
		fragment3=new AdviceListFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putInt("type", TAKE);
		fragment3.setArguments(bundle3);
		
		
		mFragments=new ArrayList<Fragment>();
		mFragments.add(fragment1);
		mFragments.add(fragment2);
		mFragments.add(fragment3);
		
		mViewPager=(ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(mPageListener);
		FragmentAdapter adapter=new FragmentAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		// A limit of 2 with three pages keeps every page alive once created, so one reply can
		// refresh all three fragments' lists.
		mViewPager.setOffscreenPageLimit(2);
		
		// The first load shows a dialog; loads started by the receiver pass false.
		getList(true);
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
	public void getList(boolean isshow){
		Http_getAdviceList_Event event = new Http_getAdviceList_Event(MyDataUtil.getMEMID(mContext));
		HttpClient client = new HttpClient(mContext, mHandler, event);
		client.start();
		if (isshow) {
			mLoadingDialog = ProgressDialog.show(mContext, "", "加载中", true);
		}
	}
	
	private RadioGroup.OnCheckedChangeListener mCheckedListener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			// rbtn1 to rbtn3 map to pages 0 to 2; onPageSelected maps them back the same way.
			switch (arg1) {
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
	
	private ViewPager.OnPageChangeListener mPageListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			// Swiping checks the matching radio button so the tab row follows the page.
			switch (arg0) {
			case 0:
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
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	
	/**
	 * Serves the fixed fragment list by position, so page order is the order fragments were added:
	 * all, pay, take.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments; 
		public FragmentAdapter(FragmentManager fm,List<Fragment> fragments) {
			super(fm);
			this.fragments=fragments;
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage(msg);
			Http_getAdviceList_Event getAdviceList;
			switch (msg.what) {
			// Advice list reply. On failure the server message is shown only if it is non-empty, and
			// the pull refresh is ended all the same.
			case HttpEvent.REQ_getAdviceList_EVENT:
				if(msg.obj!=null&&msg.obj instanceof Http_getAdviceList_Event){
					getAdviceList=(Http_getAdviceList_Event) msg.obj;
					if(getAdviceList.isValid&&getAdviceList.mCode==1){
						// adviceListAll takes the reply's list itself; updataList reads it, so it
						// must only run after a successful reply.
						adviceListAll=getAdviceList.datas;
						updataList();
					}else {
						// On failure no list is touched, so each tab keeps what it showed before.
						if (getAdviceList.mMsg!=null&&!"".equals(getAdviceList.mMsg)) {
							Toast.makeText(mContext, getAdviceList.mMsg,Toast.LENGTH_SHORT).show();
						}
						// The refresh indicators are ended here too, so a pull started from any
						// tab ends even when the request fails.
						fragment1.lv.onHeaderRefreshComplete();
						fragment2.lv.onHeaderRefreshComplete();
						fragment3.lv.onHeaderRefreshComplete();
					}
				}				
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Rebuilds the two filtered lists from adviceListAll: unpay goes to the pay tab, payed or free
	 * to the take tab, and any other status shows only under all. With statuses unpay, payed, free
	 * and one other, the tabs get 4, 1 and 2 rows. The pay and take lists are cleared first so a
	 * refresh does not keep old rows.
	 */
	private void updataList(){
		adviceListPay.clear();
		adviceListTake.clear();
		for (int i = 0; i < adviceListAll.size(); i++) {
			DiagnoseAdvice diagnoseAdvice=adviceListAll.get(i);
			if ("unpay".equals(diagnoseAdvice.getOrderStatus())) {
				adviceListPay.add(diagnoseAdvice);
			}else if("payed".equals(diagnoseAdvice.getOrderStatus())||"free".equals(diagnoseAdvice.getOrderStatus())){
				adviceListTake.add(diagnoseAdvice);
			}
		}
		
		// Each fragment is given its list, an empty one too, so a tab that empties shows no rows.
		fragment1.updata(adviceListAll);
		fragment2.updata(adviceListPay);
		fragment3.updata(adviceListTake);

		fragment1.lv.onHeaderRefreshComplete();
		fragment2.lv.onHeaderRefreshComplete();
		fragment3.lv.onHeaderRefreshComplete();
	}
	
	
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			// Both actions lead to the same silent reload, with no dialog.
			if (DoctorSchBuyActivity.PAY_SUCCEED.equals(action)) {//支付成功后刷新列表
				getList(false);
			}else  if ("advice_refresh".equals(action)) {
				getList(false);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is removed here so the destroyed activity is no
		// longer called.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}
}
