/*
 * Shows an IllnessImg full screen in a zoomable PhotoView and closes when the photo is tapped.
 */
package com.belnelia.docstudiopatient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.belnelia.docstudiopatient.model.IllnessImg;
import com.belnelia.docstudiopatient.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MyImageDisplayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		IllnessImg illnessImg = (IllnessImg) getIntent().getSerializableExtra(
				"illnessImg");
		setContentView(R.layout.activity_image_display_page);
		PhotoView pv = (PhotoView) findViewById(R.id.pv);
		if ("0".equals(illnessImg.getType())) {
			ImageLoader.getInstance().displayImage(
					"file://" + illnessImg.getPath(), pv, Constant.mOptions);
		} else {
			ImageLoader.getInstance()
					.displayImage(
							"http://203.0.113.10:7001/resource" + illnessImg.getPath(),
							pv, Constant.mOptions);
		}
		pv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
	}
}
