/*
 * Stand-in for the Umeng update SDK (not served): there is no update service, so update() always
 * reports "no update" (status 1, no response) to the listener on the main thread.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static volatile UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Nothing to pop up here: the check never finds an update. */
	public static void setUpdateAutoPopup(boolean popup) {
	}

	public static void update(Context context) {
		final UmengUpdateListener current = listener;
		if (current == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	/** Shows what the response says about a new version; nothing when there is none. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (context == null || response == null || !response.hasUpdate) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + (response.version == null ? "" : response.version))
				.setMessage(response.updateLog)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
