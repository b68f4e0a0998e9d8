/*
 * Shows a static screen titled for the user-app download QR code and closes when the left toolbar
 * button is clicked.
 */
package com.belnelia.docstudiopatient;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UserDownloadCodeActivity extends MyBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_download_code);
		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mTitleText.setText("用户端下载二维码");
		
		mLeftBtn=(Button)findViewById(R.id.iv_tools_left);
	}
	@Override
	public void onClick(View v) {
		// The base handler runs first; then the left toolbar button finishes this screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;

		default:
			break;
		}
	}
}
