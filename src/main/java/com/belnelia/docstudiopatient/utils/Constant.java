package com.belnelia.docstudiopatient.utils;

import android.graphics.Bitmap;

import com.belnelia.docstudiopatient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 常量
 */
public class Constant {

	/** Universal Image Loader options for doctor portraits and other pictures: the default
	 * portrait while loading and when the address is empty or fails, cached in memory and on disk. */
	public static final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pic_doctor_default)
			.showImageForEmptyUri(R.drawable.pic_doctor_default)
			.showImageOnFail(R.drawable.pic_doctor_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
}
