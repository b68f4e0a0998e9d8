/*
 * Builds a spinner-style progress dialog through createDialog. It makes the dialog indeterminate,
 * keeps it open on touches outside it and shows the given message, but does not show the dialog
 * itself.
 */
package com.belnelia.docstudiopatient.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框: an indeterminate progress dialog with a message.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context, String msg) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(msg);
		return dialog;
	}
}
