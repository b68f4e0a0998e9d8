/*
 * Stand-in for the com.wolfview PhotoView library (not served): an ImageView that reports a
 * single tap (a touch released without moving, or performClick, which counts as a tap in the
 * middle) to its OnPhotoTapListener with the position relative to the view size. No zooming.
 */
package com.wolfview.PhotoView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private PhotoViewAttacher.OnPhotoTapListener photoTapListener;
	private float downX, downY;
	private boolean moved;

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			moved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				moved = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				tap(event.getX(), event.getY());
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		tap(getWidth() / 2f, getHeight() / 2f);
		return handled || photoTapListener != null;
	}

	private void tap(float x, float y) {
		if (photoTapListener == null) {
			return;
		}
		float rx = getWidth() > 0 ? x / getWidth() : 0.5f;
		float ry = getHeight() > 0 ? y / getHeight() : 0.5f;
		photoTapListener.onPhotoTap(this, rx, ry);
	}
}
