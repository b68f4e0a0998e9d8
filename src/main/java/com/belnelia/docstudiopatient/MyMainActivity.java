package com.belnelia.docstudiopatient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.belnelia.docstudiopatient.framgent.HomePageFragment;
import com.belnelia.docstudiopatient.framgent.MyOrderFragment;
import com.belnelia.docstudiopatient.framgent.MySetFragment;

/**
 * 登录后的主页面: four tabs (首页, 处方, 建议, 我的) switched by the RadioGroup at the bottom.
 * A tab's fragment is added the first time it is chosen and then only shown or hidden, so each
 * page loads its data once and keeps its state.
 */
public class MyMainActivity extends MyBaseActivity implements RadioGroup.OnCheckedChangeListener {

	private static final String[] TAGS = { "tab_home", "tab_recipe", "tab_advice", "tab_mine" };
	private static final int[] TAB_IDS = { R.id.main_tab_home, R.id.main_tab_recipe,
			R.id.main_tab_advice, R.id.main_tab_mine };

	private RadioGroup mTabGroup;
	private int mCurrent = -1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.screen_main);
		// The tab pages are roots: the back button of their title bars has nothing to go back to.
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(
				new FragmentManager.FragmentLifecycleCallbacks() {
					@Override
					public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
							Bundle savedInstanceState) {
						View left = v.findViewById(R.id.iv_tools_left);
						if (left != null) {
							left.setVisibility(View.INVISIBLE);
						}
					}
				}, false);
		mTabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		mTabGroup.setOnCheckedChangeListener(this);
		int tab = arg0 != null ? arg0.getInt("tab", 0) : 0;
		// check() calls onCheckedChanged, which shows the tab.
		mTabGroup.check(TAB_IDS[tab]);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", mCurrent < 0 ? 0 : mCurrent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId) {
				showTab(i);
				break;
			}
		}
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new HomePageFragment();
		case 1:
			return new MyOrderFragment();
		case 2:
			return new AdviceFragment();
		default:
			return new MySetFragment();
		}
	}

	/** Shows the fragment of tab index, creating it on first use, and hides the others. */
	private void showTab(int index) {
		if (index == mCurrent) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment f = fm.findFragmentByTag(TAGS[i]);
			if (i == index) {
				if (f == null) {
					ft.add(R.id.main_container, newTab(i), TAGS[i]);
				} else {
					ft.show(f);
				}
			} else if (f != null) {
				ft.hide(f);
			}
		}
		ft.commitAllowingStateLoss();
		mCurrent = index;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Title buttons of the tab pages (bound in their layouts) have nothing to do here.
	}
}
