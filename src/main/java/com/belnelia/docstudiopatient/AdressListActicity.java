/*
 * Shows the user's saved addresses and lets them add, edit, delete or mark one as default. Every
 * request goes through HttpClient, and its reply lands in mHandler, which first closes any
 * progress dialog and then branches on the event type. Adding and editing open AdressEtActivity
 * for a result, and any RESULT_OK triggers a full reload. Setting a default also reloads the list.
 * When the screen was opened with from "pay", that reload instead returns the first address with
 * result code 100 and finishes.
 */
package com.belnelia.docstudiopatient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.adapter.AdressAdapter;
import com.belnelia.docstudiopatient.model.Adress;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_adressList_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_editAddress_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_setDefaultAddr_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址列表界面
 * <p>
 * 点击---修改地址，进入AdressEtActivity
 * 长按---删除当前地址
 */
public class AdressListActicity extends MyBaseActivity {
	private AdressAdapter mAdapter;
	/**
	 * This is the address returned to the caller. Only the "pay" default flow sets it, so in every
	 * other case the left button puts null in the extra.
	 */
	private Adress adress;
	// 添加地址，编辑地址
	public static final int ADD_ADRESS = 1000, EDIT_ADRESS = 1001;
	/**
	 * removePosition is read only when the delete reply arrives. A second long-press before then
	 * changes which row is removed.
	 */
	private int clickPosition = 0, removePosition = 0;// 临时记录点击和待删除的位置
	/**
	 * Shared by the load and delete requests; mHandler dismisses and clears it for every reply.
	 */
	private ProgressDialog mloadDialog;
	private List<Adress> adressList;
	// 获取地址方式界面进入还是地址选择界面进入
	private String from;
	// 是否是设置默认地址，方便直接返回，避免重复选择
	private boolean isDefaultSet = false;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			if (mloadDialog != null) {
				mloadDialog.dismiss();
				mloadDialog = null;
			}
			switch (msg.what) {
			case HttpEvent.REQ_adressList_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof Http_adressList_Event) {
					Http_adressList_Event event = (Http_adressList_Event) msg.obj;
					if (event.isValid && event.mCode == 1) {
						// 设为默认地址后直接返回结果
						if ("pay".equals(from) && isDefaultSet
								&& event.adressList.size() > 0) {
							// 获取默认值地址
							adress = event.adressList.get(0);
							Intent it = new Intent();
							it.putExtra("adress", adress);
							setResult(100, it);
							finish();
						} else {
							mAdapter.setDatas(event.adressList);
						}
					} else {
						Toast.makeText(mContext, "获取失败，请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case HttpEvent.REQ_editAddress_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof Http_editAddress_Event) {
					Http_editAddress_Event event = (Http_editAddress_Event) msg.obj;
					if (event.isValid && event.mCode == 1) {
						// 删除成功
						mAdapter.removeData(removePosition);
					} else {
						Toast.makeText(mContext, "删除失败，请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case HttpEvent.REQ_setDefaultAddr_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof Http_setDefaultAddr_Event) {
					Http_setDefaultAddr_Event ev = (Http_setDefaultAddr_Event) msg.obj;
					if (ev.isValid && ev.mCode == 1) {
						Toast.makeText(mContext, "设置默认地址成功",
								Toast.LENGTH_SHORT).show();
						// 设置默认
						isDefaultSet = true;
						// 重新加载地址列表
						getAdress();
					} else {
						Toast.makeText(mContext, "设置失败，请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_adress_list);
		boolean isSelect = this
				.getIntent().getBooleanExtra("isSelect", false);
		from = this.getIntent().getStringExtra("from");
		mTitleText = (TextView) this.findViewById(R.id.tv_title_center);
		mTitleText.setText("地址列表");
		mLeftBtn = (Button) this.findViewById(R.id.iv_tools_left);
		adressList = new ArrayList<Adress>();
		// 显示全部地址信息---初始化页面的时候
		ListView lv = (ListView) findViewById(R.id.lv);
		// The adapter receives this activity as well as the context, plus isSelect from the
		// intent.
		mAdapter = new AdressAdapter(this, mContext, adressList, isSelect);
		lv.setAdapter(mAdapter);
		// 地址列表的点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 记录当前点击的position
				clickPosition = position;
				// 进入AdressEtActivity编辑地址
				Adress adress = mAdapter.getItem(position);
				Intent it = new Intent(mContext, AdressEtActivity.class);
				it.putExtra("adress", adress);
				startActivityForResult(it, EDIT_ADRESS);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The confirmation sends the id captured here, so the server deletes the pressed
				// address even if removePosition changes later.
				final Adress adress = mAdapter.getItem(position);
				removePosition = position;// 记录待删除的position
				new AlertDialog.Builder(mContext).setMessage("是否删除当前地址？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										removeAdress(adress.addrId);
									}
								}).setNegativeButton("否", null).create().show();
				// Returning true consumes the long press, so the item click does not also open the
				// editor.
				return true;
			}
		});
		this.findViewById(R.id.iv_tools_right).setOnClickListener(this);
		getAdress();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_tools_left:
			Intent it = new Intent();
			it.putExtra("adress", adress);
			// Code 100 matches the code used by the "pay" default flow, so the caller reads one
			// result code from both exits.
			setResult(100, it);
			finish();
			break;
		case R.id.iv_tools_right:
			// 进入添加地址界面
			Intent it1 = new Intent(mContext, AdressEtActivity.class);
			startActivityForResult(it1, ADD_ADRESS);
			break;
		default:
			break;
		}
	}

	// 通过调用其他Activity获取返回结果刷新
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is ignored, so a successful add and a successful edit both reload the whole
		// list instead of patching one row.
		if (RESULT_OK == resultCode) {
			// 1,添加地址后刷新地址,
			// 2，修改地址后刷新地址。采用直接拉所有地址方法
			getAdress();
		}
	}

	// 获取地址列表信息
	private void getAdress() {
		Http_adressList_Event event = new Http_adressList_Event(
				MyDataUtil.getUserID(mContext), false);
		HttpClient client = new HttpClient(mContext, mHandler, event);
		client.start();
		mloadDialog = ProgressDialog.show(mContext, "", "正在加载", true);
	}

	// 删除当前选中的地址
	private void removeAdress(String addrId) {
		Http_editAddress_Event event = new Http_editAddress_Event(addrId);
		HttpClient client = new HttpClient(mContext, mHandler, event);
		client.start();
		mloadDialog = ProgressDialog.show(mContext, "", "正在删除", true);

	}

	// 设置默认地址
	public void setDefaultAdress(String addrId) {
		// 地址id采用传递过来的地址id而不是解析adapter获取
		Http_setDefaultAddr_Event event = new Http_setDefaultAddr_Event(
				MyDataUtil.getUserID(mContext), addrId);
		// Unlike the other requests, this one shows no progress dialog; on success the reply sets
		// isDefaultSet and calls getAdress.
		HttpClient client = new HttpClient(mContext, mHandler, event);
		client.start();
	}
}
