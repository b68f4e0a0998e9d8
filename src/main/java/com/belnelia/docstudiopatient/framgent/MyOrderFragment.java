/*
 * Shows the user's prescription orders on three swipeable pages: all orders, orders awaiting
 * payment, and paid orders. The pages and a radio group each follow the other. One request fetches
 * every order. The reply handler splits that list by orderStatus, pushes each part to its
 * OrderListFragment page, then ends the pages' pull-to-refresh indicators. A broadcast receiver,
 * registered in onAttach and unregistered in onDestroy, refetches without the loading dialog when
 * a payment succeeds or a page broadcasts "order_refresh". The handler reaches the pages directly
 * through the fragment1..3 fields, so their views must exist before a reply arrives.
 */
package com.belnelia.docstudiopatient.framgent;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.RecipeOrder;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_RecipeList_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.view.CustomProgressDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends MyBaseFragment{
	private CustomProgressDialog mLoadingDialog;
	private Context mContext;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private List<Fragment> mFragments;
	private List<RecipeOrder> recipeListAll;//全部的
	private List<RecipeOrder> recipeListPay;//待支付的
	private List<RecipeOrder> recipeListTake;//我的处方（已支付的）
	/**
	 * The three pages are kept in fields so the reply handler and updataList can call into them
	 * directly; pager index 0, 1, 2 is fragment1, fragment2, fragment3.
	 */
	private OrderListFragment fragment1;
	private OrderListFragment fragment2;
	private OrderListFragment fragment3;
	/**
	 * Passed to each page as its "type" argument, which OrderListFragment switches on.
	 */
	public static final int ALL = 1;
	public static final int PAY = 2;
	public static final int TAKE = 3;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mContext = getActivity();
		View rootView = inflater.inflate( R.layout.activity_order, null);
		initView(rootView);
		return rootView;
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		IntentFilter mFilter = new IntentFilter();  
		mFilter.addAction("PAY_SUCCEED");  
		mFilter.addAction("order_refresh");
		// From here until onDestroy unregisters it, either action triggers a silent refetch
		// through mReceiver, even while this fragment's view is not showing.
		mContext.registerReceiver(mReceiver, mFilter); 
	}

	private void initView(View rootView) {
		mTitleText = (TextView) rootView.findViewById( R.id.tv_title_center);
		mTitleText.setText( "我的处方单");
		mLeftBtn = (Button ) rootView.findViewById( R.id.iv_tools_left);
		// These two are created up front because updataList clears them. recipeListAll is instead
		// replaced by each server reply.
		recipeListPay = new ArrayList<RecipeOrder>();
		recipeListTake = new ArrayList<RecipeOrder>();
		
		mRadioGroup = (RadioGroup) rootView.findViewById( R.id.radiogroup);
		mRadioGroup.setOnCheckedChangeListener(mCheckedListener);
		mFragments = new ArrayList<Fragment>();
		fragment1 = new OrderListFragment();
		Bundle bundle1 = new Bundle();
		// Each page gets its type argument; pager order 0, 1, 2 is ALL, PAY, TAKE, which the radio
		// and page listeners below rely on.
		bundle1.putInt("type", ALL);
		fragment1.setArguments(bundle1);
		fragment2 = new OrderListFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putInt("type", PAY);
		fragment2.setArguments(bundle2);
		fragment3 = new OrderListFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putInt("type", TAKE);
		fragment3.setArguments(bundle3);
		
		mFragments = new ArrayList<Fragment>();
		mFragments.add(fragment1);
		mFragments.add(fragment2);
		mFragments.add(fragment3);

		mViewPager = (ViewPager) rootView.findViewById( R.id.viewpager);
		mViewPager.setOnPageChangeListener(mPageListener );
		// The pages are nested inside this fragment, so they go through the child fragment
		// manager; onDetach clears that manager again.
		FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), mFragments);
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem( 0);
			// A limit of 2 with three pages keeps every page alive at once, so updataList and the
			// handler can update pages that are not on screen.
			mViewPager.setOffscreenPageLimit( 2);
		
		// The initial load shows the loading dialog; the empty status asks for orders of every
		// status, which updataList then splits locally.
		getRecipeList(true,"");
	}
	
	
	/**
	 * Adapter over the prebuilt page list; a position is simply a list index, so getCount is 3
	 * here.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem( int position ) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if("PAY_SUCCEED".equals(action)) {
            	getRecipeList(false, "");
            }else if("order_refresh".equals(action)){
            	getRecipeList(false, "");
            }
        }  
    };
    private RadioGroup.OnCheckedChangeListener mCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps a radio button to a page. Selecting a page checks the matching button, so the
			// two controls stay in step whichever one the user touches.
			switch (checkedId ) {
			case R.id.rbtn1:
				mViewPager.setCurrentItem( 0);
				break;
			case R.id.rbtn2:
				mViewPager.setCurrentItem( 1);
				break;
			case R.id.rbtn3:
				mViewPager.setCurrentItem( 2);
				break;
			default:
				break;
			}
			
		}
	};

	private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged( int position) {

		}

		@Override
		public void onPageScrolled( int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected( int position ) {
			switch (position ) {
			case 0:
				mRadioGroup.check( R.id.rbtn1);
				break;
			case 1:
				mRadioGroup.check( R.id.rbtn2);
				break;
			case 2:
				mRadioGroup.check( R.id.rbtn3);
				break;
			default:
				break;
			}
		}

	};
	@SuppressLint({ "HandlerLeak", "InlinedApi" })
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the message is examined, so it closes on any reply,
			// success or not.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			super.handleMessage( msg);
			switch (msg.what ) {
			
			case HttpEvent.REQ_RecipeList_EVENT:
				if (msg.obj != null && msg.obj instanceof Http_RecipeList_Event) {
					Http_RecipeList_Event event = (Http_RecipeList_Event) msg.obj;
					// On success recipeListAll takes the server's list object itself, and
					// updataList rebuilds the two filtered lists from it.
					if (event.isValid && event.mCode == 1) {
						recipeListAll = event.recipeList;
						updataList();
					} else if (event.mMsg != null && !"".equals(event.mMsg)) {
						Toast.makeText(mContext, event.mMsg, Toast.LENGTH_SHORT).show();
					}
					// Runs after success and failure alike, so a pull-to-refresh spinner on any
					// page stops once the reply is handled.
					fragment1.lv.onHeaderRefreshComplete();
					fragment2.lv.onHeaderRefreshComplete();
					fragment3.lv.onHeaderRefreshComplete();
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
		switch (v.getId() ){
		case R.id.iv_tools_left:
			break;
		default:
			break;
		}
	}
	/**
	 * Sends one list request whose reply comes back to mHandler as REQ_RecipeList_EVENT. The
	 * member id fills both of the event's first two arguments. The dialog is created before start
	 * so the reply finds it and dismisses it.
	 */
	public void getRecipeList(boolean showLoading,String orderStatus){
		Http_RecipeList_Event event = new Http_RecipeList_Event(
				MyDataUtil.getMEMID(mContext),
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
	//根据返回的列表将其分开
	private void updataList(){
		// The lists are cleared first so that repeated refreshes replace entries instead of
		// appending them. Only "unpay" and "payed" are sorted out. For example, statuses [unpay,
		// payed, free] give All 3 orders, Pay 1 and Take 1, and the free order appears only on the
		// All page.
		recipeListPay.clear();
		recipeListTake.clear();
		for (int i = 0; i < recipeListAll.size(); i++) {
			RecipeOrder recipe = recipeListAll.get(i);
			if("unpay".equals(recipe.orderStatus)){
				recipeListPay.add(recipe);
			}else if("payed".equals(recipe.orderStatus)){
				recipeListTake.add(recipe);
			}
		}
		fragment1.updata(recipeListAll);
		fragment2.updata(recipeListPay);
		fragment3.updata(recipeListTake);
	}
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Sets the support Fragment's private child-manager field to null after detach, so a
			// later attach builds a new child manager instead of keeping the one tied to the old
			// host. If the library lacks that field or denies access, the error is rethrown as a
			// RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField( "mChildFragmentManager");
			childFragmentManager.setAccessible( true);
			childFragmentManager.set( this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	@Override
	public void onDestroy() {
		// mReceiver is set by a field initializer, so this unregister runs on every destroy; it
		// pairs with the registration in onAttach.
		super.onDestroy();
		if(mReceiver != null){
			mContext.unregisterReceiver(mReceiver);
		}
	}
	
}
