/* Stand-in for the com.wolfview PhotoView library (not served): holds the photo-tap listener type of PhotoView. */
package com.wolfview.PhotoView;

import android.view.View;

public final class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		/** x and y: where the tap was, relative to the view's width and height (0..1). */
		void onPhotoTap(View view, float x, float y);
	}

	private PhotoViewAttacher() {
	}
}
