/* Stand-in for the AnyChat video SDK (not served): the Android camera capture helper. */
package com.bairuitech.anychat;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * Would capture the local camera into the preview surface. The stand-in has no camera: it reports
 * none, remembers the chosen index and does nothing with the surface.
 */
public class AnyChatCameraHelper implements SurfaceHolder.Callback {
	private Context mContext;
	private int mSelected = 0;

	public void SetContext(Context context) {
		mContext = context;
	}

	/** Number of cameras the SDK can capture from: none here. */
	public int GetCameraNumber() {
		return 0;
	}

	public void SelectVideoCapture(int index) {
		mSelected = index;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
