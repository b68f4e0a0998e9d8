/*
 * Builds the app's AlertDialogs: a pick list that writes the chosen item into a TextView, an exit
 * confirmation, and a delete confirmation for a case-image grid. exit wipes the saved settings
 * except one key, logs out of the chat service and restarts at the login screen.
 */
package com.belnelia.docstudiopatient.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.belnelia.docstudiopatient.MyLoginActivity;
import com.belnelia.docstudiopatient.adapter.IllnessAdapter;
import com.belnelia.docstudiopatient.model.IllnessImg;

import java.util.List;

public class MyDialog {

	/**
	 * @param msg
	 * 设置textView的显示内容
	 */
	public static void setUserDialog(final String[] msg,Context context,final TextView textView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped item in msg.
				textView.setText(msg[which]);
			}
		}).show();
		
	}
	
	/**
	 * @param mContext
	 * 退出系统确认dialog
	 */
	public static void exitDialog(final Context mContext){
		new AlertDialog.Builder(mContext).setTitle("系统提示")
		.setMessage("确定要退出应用？")
		.setPositiveButton("确认", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				exit(mContext);
			}
			
		})
		.setNegativeButton("取消", null)
		.create()
		.show();
	}
	/**
	 * @param mContext
	 * 清除用户信息，登出环信系统，回到登录界面
	 */
	public static void exit(Context mContext){
		
		// Read before the clear below, which erases every key in the file; without this the server
		// address would be lost. After exit the key exists even if it was absent, holding "".
		String anychat_server = MyDataUtil.getConfig(mContext, "anychat_server");
		//清除配置信息
		MyDataUtil.getConfig(mContext).edit().clear().commit();
		//重新保存anychat服务器地址
		MyDataUtil.setConfig(mContext, "anychat_server", anychat_server);
		//登出环信系统
		DemoHXSDKHelper.getInstance().logout(true, null);
        //回到登录页面
		Intent intent = new Intent(mContext,
				MyLoginActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the back stack, leaving the login screen as
		// the only activity; CLEAR_TASK has no effect without NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	public static void removeImgDialog(final int position,final List<IllnessImg> illnessImgs,final IllnessAdapter mGridAdapter,Context mContext){
		new AlertDialog.Builder(mContext).setMessage("确定要删除当前病历图？")
		.setPositiveButton("确认", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// position is captured when the dialog opens, so the list must not change before
				// the user confirms.
				illnessImgs.remove(position);
				mGridAdapter.notifyDataSetChanged();
			}
			
		})
		.setNegativeButton("取消", null)
		.create()
		.show();
	}
}
