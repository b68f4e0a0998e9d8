package com.belnelia.docstudiopatient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belnelia.docstudiopatient.framgent.MyOrderFragment;

/**
 * 我的处方单 as a screen of its own: hosts MyOrderFragment. The fragment leaves the back button
 * of its title bar unhandled, so this screen binds it to finish().
 */
public class MyRecipeActivity extends MyBaseActivity {

	private static final String TAG_ORDER = "my_order";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.screen_recipe);
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(
				new FragmentManager.FragmentLifecycleCallbacks() {
					@Override
					public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
							Bundle savedInstanceState) {
						View left = v.findViewById(R.id.iv_tools_left);
						if (left != null) {
							left.setVisibility(View.VISIBLE);
							left.setOnClickListener(MyRecipeActivity.this);
						}
					}
				}, false);
		if (getSupportFragmentManager().findFragmentByTag(TAG_ORDER) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.recipe_container, new MyOrderFragment(), TAG_ORDER).commit();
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
