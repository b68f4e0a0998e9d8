/*
 * Lets the user create a new recipient address or edit an existing one, then saves it to the
 * server. onCreate switches to edit mode when an Adress arrives in the "adress" extra, and splits
 * its comma-joined addr back into the region texts and the detail field. Save and set-default both
 * pass checkInfo and then call addAdress, which posts an Http_editAddress_Event through
 * HttpClient. The reply reaches mHandler, which closes the progress dialog and, on success,
 * returns RESULT_OK and finishes. The region is picked in SelectCityActivity and comes back
 * through onActivityResult.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.model.Adress;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_editAddress_Event;
import com.belnelia.docstudiopatient.utils.CommonUtils;
import com.belnelia.docstudiopatient.utils.MyDataUtil;

public class AdressEtActivity extends MyBaseActivity {
	private ProgressDialog mloadDialog;
	private EditText et_name, et_phone,et_adress_detail;
	private TextView provinceText, cityText, districtText;
	public static final int SELECT_CITY = 100;// 选择城市的请求码
	private LinearLayout addressLinear;
	private Adress adress;// 根据输入内容组装的地址
	// 0:添加 1:编辑
	private String edit_type = "0", addrId;
	private Button defaultButton;
	// 是否是默认地址,可用来判断显示按钮文字
	private boolean isDefault = false,isNewAdr=true;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			// The dialog is cleared before the reply is inspected, so it also closes on failure
			// and on unknown message types.
			if (mloadDialog != null) {
				mloadDialog.dismiss();
				mloadDialog = null;
			}
			switch (msg.what) {
			case HttpEvent.REQ_editAddress_EVENT:
				if (msg.obj != null
						&& msg.obj instanceof Http_editAddress_Event) {
					Http_editAddress_Event event = (Http_editAddress_Event) msg.obj;
					// Success needs both a valid reply and code 1; RESULT_OK is what makes the
					// address list screen reload.
					if (event.isValid && event.mCode == 1) {
						Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(mContext, "保存失败，请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_adress_et);
		// A non-null extra means edit mode; without it the screen stays in add mode with edit_type
		// "0" and isNewAdr true.
		Adress adress=(Adress) getIntent().getSerializableExtra("adress");
		mTitleText = (TextView) findViewById(R.id.tv_title_center);
		mTitleText.setText("编写收货人信息");
		mLeftBtn = (Button) findViewById(R.id.iv_tools_left);
		mRightBtn = (Button) findViewById(R.id.iv_tools_right);
		defaultButton=(Button) findViewById(R.id.btn_set_default);
		defaultButton.setOnClickListener(this);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText("保存");
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		addressLinear = (LinearLayout) findViewById(R.id.address_linear);
		addressLinear.setOnClickListener(this);
		provinceText = (TextView) findViewById(R.id.provice_text);
		cityText = (TextView) findViewById(R.id.city_text);
		districtText = (TextView) findViewById(R.id.district_text);
		et_adress_detail=(EditText) findViewById(R.id.et_adress_detail);
		if(adress!=null){
			isNewAdr=false;
			edit_type = "1";
			addrId=adress.addrId;
			et_name.setText(adress.recipient);
			et_phone.setText(adress.phone);
			// addr is stored as "province,city,district,detail", so it must hold at least three
			// comma-separated parts or these indexes throw; e.g. "A,B,C,Room 5" fills A, B and C.
			provinceText.setText(adress.addr.split(",")[0]);
			cityText.setText(adress.addr.split(",")[1]);
			districtText.setText(adress.addr.split(",")[2]);
			// The detail starts at the position CommonUtils.getCharacterPosition gives for the
			// third comma, and replaceAll then strips every comma left, including any inside the
			// detail text.
			et_adress_detail.setText(adress.addr.
					substring(CommonUtils.getCharacterPosition(adress.addr,3,","))
					.replaceAll(",", ""));
			if("1".equals(adress.isDefault)){
				//默认地址不允许再次点击设置
				isDefault=true;
				defaultButton.setText("默认地址信息");
				// An address that is already the default keeps this button disabled, and a later
				// save passes isDefault true so it stays default.
				defaultButton.setClickable(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// adress is rebuilt from the current field texts on every click, whichever view was
		// clicked.
		adress=new Adress();
		adress.recipient=et_name.getText().toString();
		adress.phone=et_phone.getText().toString();
		//地址XX省xxxxxxxx即为addr项
		adress.addr=provinceText.getText().toString()+","
				+cityText.getText().toString()+","+districtText.getText().toString()+","
				+et_adress_detail.getText().toString();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_tools_left:
			//当前新建地址时点击返回判断用户
			if(isNewAdr&&(!TextUtils.isEmpty(et_name.getText().toString())||
					!TextUtils.isEmpty(et_phone.getText().toString())
					||!TextUtils.isEmpty(et_adress_detail.getText().toString()))){
				showSaveDialog();
			}else{
				finish();
			}
			break;
		case R.id.iv_tools_right:
			if(checkInfo()){
				// A plain save sends the current default flag, so it neither clears nor grants
				// default status.
				addAdress(isDefault);
			}
			break;
		case R.id.btn_set_default:
			if(checkInfo()){
				// Set-default saves the whole form too, so it passes the same validation and sends
				// the flag as true.
				addAdress(true);
			}
			break;
		case R.id.address_linear:
			Intent it = new Intent(mContext, SelectCityActivity.class);
			it.putExtra("province", provinceText.getText().toString());
			it.putExtra("city", cityText.getText().toString());
			it.putExtra("district", districtText.getText().toString());
			startActivityForResult(it, SELECT_CITY);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to SELECT_CITY changes the texts.
		if (RESULT_OK == resultCode) {
			if (requestCode == SELECT_CITY) {// 选择城市返回
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String district = data.getStringExtra("district");
				provinceText.setText(province);
				cityText.setText(city);
				districtText.setText(district);
			}
		}
	}

	// 编辑、添加地址
	private void addAdress(boolean isDefault) {
		// edit_type "0" sends an "add" request without an id, and "1" sends an "upd" request
		// carrying addrId; the parameter shadows the isDefault field.
		Http_editAddress_Event event = null;
		if ("0".equalsIgnoreCase(edit_type)) {
			// 添加
			event = new Http_editAddress_Event(MyDataUtil.getUserID(mContext),
					adress.addr, adress.phone,
					adress.recipient,
					"add",isDefault);
		}else if ("1".equalsIgnoreCase(edit_type)) {
			//编辑
			event=new Http_editAddress_Event(MyDataUtil.getUserID(mContext), addrId,
					adress.addr, adress.phone,
					adress.recipient,
					"upd", isDefault);
		}
		HttpClient client = new HttpClient(mContext, mHandler, event);
		mloadDialog = ProgressDialog.show(mContext, "", "正在保存", true);
		client.start();

	}
	//自定义显示Dialog，由用户判断是否保存
		public void showSaveDialog(){
			// "是" validates and saves, so the screen closes only if the save succeeds; "否"
			// discards the input and finishes.
			new AlertDialog.Builder(mContext)
			.setMessage("收货人信息未保存，是否保存？").setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//保存操作
							if(checkInfo()){
								addAdress(isDefault);
							}
						}
					})
			.setNegativeButton("否",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//取消操作
							AdressEtActivity.this.finish();
						}
					})
			.create().show();
			
		}
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Uses the same check as the left button; false is returned for every key, so the
	    	// event is never reported as consumed.
	    	if(keyCode==KeyEvent.KEYCODE_BACK){
	    		if(isNewAdr&&(!TextUtils.isEmpty(et_name.getText().toString())||
    					!TextUtils.isEmpty(et_phone.getText().toString())
    					||!TextUtils.isEmpty(et_adress_detail.getText().toString()))){
	    			showSaveDialog();
	    		}else{
	    			finish();
	    		}
	    	}
	    	return false;
	    }	
	// 确认修改内容是否合法。
	public boolean  checkInfo(){
		// Checks run in order: name, phone and detail must be non-empty, the phone must pass
		// CommonUtils.isCellphone, the name may have at most 15 characters and the detail at most
		// 50. The first failure shows its toast and returns false; e.g. a 16-character name fails
		// with the length message. Region texts are not checked.
		boolean isOK=false;
		adress=new Adress();
		adress.recipient=et_name.getText().toString();
		adress.phone=et_phone.getText().toString();
		//地址XX省xxxxxxxx即为addr项
		adress.addr=provinceText.getText().toString()+","
				+cityText.getText().toString()+","+districtText.getText().toString()+","
				+et_adress_detail.getText().toString();
		if(TextUtils.isEmpty(adress.recipient)||
				TextUtils.isEmpty(adress.phone)||
				TextUtils.isEmpty(et_adress_detail.getText().toString())){
			Toast.makeText(mContext, "请确认所有信息填写完毕", Toast.LENGTH_SHORT).show();				
		}else {
			if (!CommonUtils.isCellphone(adress.phone)) {
				Toast.makeText(mContext, "您的手机号码不合法",Toast.LENGTH_SHORT).show();
			}else if(adress.recipient.length()>15){
				Toast.makeText(mContext, "姓名长度最多为15位", Toast.LENGTH_SHORT).show();
			}else if(et_adress_detail.getText().toString().length()>50){
				Toast.makeText(mContext, "地址长度最多为50位", Toast.LENGTH_SHORT).show();
			}else {
				isOK=true;
			}
		}
		return isOK;
	}
}
