package com.belnelia.docstudiopatient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children can be made unclickable as a whole: with
 * setChildClickable(false) it takes every touch itself, so no child sees it.
 */
public class ChildClickableLinearLayout extends LinearLayout {

	private boolean childClickable = true;

	public ChildClickableLinearLayout(Context context) {
		super(context);
	}

	public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setChildClickable(boolean clickable) {
		childClickable = clickable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !childClickable || super.onInterceptTouchEvent(ev);
	}
}
