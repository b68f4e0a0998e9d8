/*
 * Keeps a three-page ViewPager and a RadioGroup of tabs in step, so swiping checks the matching
 * tab and checking a tab moves the pager. The array index is the shared key: page i, tab
 * TAB_IDS[i], and a ServiceListFragment built with type i + 1. Both listeners are attached before
 * the first check, so the initial selection goes through the same path as later ones.
 */
package com.belnelia.docstudiopatient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnelia.docstudiopatient.framgent.ServiceListFragment;

/**
 * 我的咨询: three ServiceListFragment pages in a ViewPager, type 1 image-text, 2 voice, 3 video.
 * The tab buttons (图文/语音/视频) and the pager follow each other.
 */
public class MyConsultActivity extends MyBaseActivity {

	/**
	 * Order matters: the index of an id is the page index, and its length is the page count. A tab
	 * added here also becomes a page with type length.
	 */
	private static final int[] TAB_IDS = { R.id.consult_tab_text, R.id.consult_tab_voice,
			R.id.consult_tab_video };

	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.screen_consult);
		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mTitleText.setText("我的咨询");
		mLeftBtn = (Button) findViewById(R.id.iv_tools_left);
		mLeftBtn.setOnClickListener(this);

		mRadioGroup = (RadioGroup) findViewById(R.id.consult_tab_group);
		mViewPager = (ViewPager) findViewById(R.id.consult_pager);
		mViewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position is always below TAB_IDS.length because getCount returns that length.
				mRadioGroup.check(TAB_IDS[position]);
			}
		});
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					// The current-item test stops the round trip. Example: the user swipes to page
					// 2, onPageSelected checks consult_tab_video, and this loop finds i = 2 with
					// the pager already on 2, so setCurrentItem is not called again.
					if (TAB_IDS[i] == checkedId && mViewPager.getCurrentItem() != i) {
						mViewPager.setCurrentItem(i);
					}
				}
			}
		});
		// On a fresh start getCurrentItem is 0, so the first tab is checked; the pager is already
		// on that page, so nothing moves.
		mRadioGroup.check(TAB_IDS[mViewPager.getCurrentItem()]);
	}

	/** Page i is a ServiceListFragment with argument "type" = i + 1. */
	class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no fragment for the position yet,
			// so the type argument is set once per page.
			ServiceListFragment fragment = new ServiceListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", position + 1);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return TAB_IDS.length;
		}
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
}
