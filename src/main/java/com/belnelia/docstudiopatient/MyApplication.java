/*
 * Sets up process-wide state when the app starts: one shared Universal Image Loader with default
 * display options, and a static flag raised when the Easemob chat connection drops because of an
 * account conflict. onCreate clears the flag, configures the loader, then registers the connection
 * listener.
 */
package com.belnelia.docstudiopatient;

import android.graphics.Bitmap;

import com.belnelia.docstudiopatient.anychat.CustomApplication;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载，监听环信账号在其它设备登录
 */
public class MyApplication extends CustomApplication {
	/**
	 * Points at the library singleton from class load, but it is only usable for loading after
	 * initImageLoader has called init.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/** 头像等网络图片的默认显示参数 */
	public static DisplayImageOptions options;
	/** 账号在其它设备登录，下一个显示的界面提示并退出登录（见 MyBaseActivity.onResume） */
	public static boolean id_confict = false;

	/**
	 * Nothing in this listener ever clears the flag, not even onConnected, so once set it stays
	 * set until other code or a new onCreate resets it.
	 */
	private static final EMConnectionListener CONFLICT_LISTENER = new EMConnectionListener() {
		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected(int error) {
			// Any other disconnect code leaves the flag as it was.
			if (error == EMError.CONNECTION_CONFLICT) {
				id_confict = true;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		id_confict = false;
		initImageLoader();
		EMChatManager.getInstance().addConnectionListener(CONFLICT_LISTENER);
	}

	private void initImageLoader() {
		// Built before the configuration because the configuration takes these as its defaults;
		// RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Worker priority is 5 - 2 = 3, and the disk cache is 50 * 1024 * 1024 = 52,428,800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(50 * 1024 * 1024)
				.defaultDisplayImageOptions(options)
				.build();
		imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			// 重新创建应用时（如测试中）使用本次的配置
			imageLoader.destroy();
		}
		imageLoader.init(config);
	}
}
