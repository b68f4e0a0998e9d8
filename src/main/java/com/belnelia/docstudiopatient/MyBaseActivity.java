/*
 * Shared base for the app's screens: it sets mContext in onCreate and gives a no-op onClick for
 * subclasses to override. On each resume it checks MyApplication.id_confict, clearing the flag
 * before the toast and MyDialog.exit so the notice appears once.
 */
package com.belnelia.docstudiopatient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.utils.MyDialog;

public class MyBaseActivity extends FragmentActivity implements View.OnClickListener{

	public TextView mTitleText;
	public Button mLeftBtn,mRightBtn;
	public Context mContext;
	public ProgressDialog mLoadingDialog;
	
    @Override
    protected void onCreate(Bundle arg0) {
	super.onCreate(arg0);
	mContext=this;
    }
	@Override
	public void onClick(View arg0) {
	    
	}

	public void goActivity(Context context, Class<?> mclass, Intent mIntent) {
		Intent intent = new Intent(context, mclass);
		// Only extras are copied from mIntent; its action, flags and data are not. A null mIntent
		// starts the class with no extras.
		if (mIntent != null && mIntent.getExtras() != null) {
			intent.putExtras(mIntent.getExtras());
		}
		context.startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(MyApplication.id_confict){
			MyApplication.id_confict=false;
			Toast.makeText(this, "用户在其它设备登录", Toast.LENGTH_SHORT).show();
			MyDialog.exit(this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();

	}
}
