package com.belnelia.docstudiopatient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择省市区: province, then city, then district, in one list. The choice goes back to the caller
 * (AdressEtActivity, request code SELECT_CITY) as extras "province", "city" and "district" with
 * RESULT_OK. The regions are the "province|city|district" lines of R.array.select_city_regions.
 */
public class SelectCityActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {

	private static final String[] TITLES = { "选择省份", "选择城市", "选择区县" };

	/** Each entry is {province, city, district}. */
	private List<String[]> mRegions;
	private ListView lv;
	private ArrayAdapter<String> mAdapter;
	private List<String> mItems = new ArrayList<String>();
	/** 0 province, 1 city, 2 district. */
	private int mStep;
	private String mProvince, mCity;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.screen_select_city);
		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mLeftBtn = (Button) findViewById(R.id.iv_tools_left);
		mLeftBtn.setOnClickListener(this);

		mRegions = new ArrayList<String[]>();
		for (String line : getResources().getStringArray(R.array.select_city_regions)) {
			String[] parts = line.split("\\|");
			if (parts.length == 3) {
				mRegions.add(parts);
			}
		}
		lv = (ListView) findViewById(R.id.lv_select_city);
		mAdapter = new ArrayAdapter<String>(mContext, R.layout.screen_select_city_item, mItems);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		showStep(0);
	}

	/** Fills the list with the distinct names of the step, under the choices made so far. */
	private void showStep(int step) {
		mStep = step;
		mTitleText.setText(TITLES[step]);
		mItems.clear();
		for (String[] region : mRegions) {
			if (step >= 1 && !region[0].equals(mProvince)) {
				continue;
			}
			if (step == 2 && !region[1].equals(mCity)) {
				continue;
			}
			if (!mItems.contains(region[step])) {
				mItems.add(region[step]);
			}
		}
		mAdapter.notifyDataSetChanged();
		lv.setSelection(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = mItems.get(position);
		switch (mStep) {
		case 0:
			mProvince = name;
			showStep(1);
			break;
		case 1:
			mCity = name;
			showStep(2);
			break;
		default:
			Intent data = new Intent();
			data.putExtra("province", mProvince);
			data.putExtra("city", mCity);
			data.putExtra("district", name);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	/** Back goes one step up; from the province list it leaves without a result. */
	private void goBack() {
		if (mStep > 0) {
			showStep(mStep - 1);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_tools_left:
			goBack();
			break;
		default:
			break;
		}
	}
}
