package com.belnelia.docstudiopatient.framgent;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Base of the app's fragments. mActivity is the host activity, set in onAttach; the title views
 * are found by the subclasses. The default onClick does nothing.
 */
public class MyBaseFragment extends Fragment implements View.OnClickListener {

	public Activity mActivity;
	public TextView mTitleText;
	public Button mLeftBtn, mRightBtn;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
	}

	@Override
	public void onClick(View v) {

	}
}
