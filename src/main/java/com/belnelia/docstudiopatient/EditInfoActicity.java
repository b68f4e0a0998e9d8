/*
 * Lets the user edit one profile value and returns it to the caller. The intent supplies the label
 * text, the current value and a type. Saving runs check and, if it passes, returns the edited text
 * as the msg extra with RESULT_OK, while the back button finishes with no result set.
 */
package com.belnelia.docstudiopatient;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnelia.docstudiopatient.utils.CommonUtils;

/**
 * 修改个人信息
 */
public class EditInfoActicity extends MyBaseActivity {

	private int type;//身份证1 或者其他
	private String text,msg;
	private EditText et_msg;
	
    @Override
    protected void onCreate(Bundle arg0) {
	super.onCreate(arg0);
	setContentView(R.layout.activity_editinfo);
	mTitleText=(TextView) findViewById(R.id.tv_title_center);
	mTitleText.setText("个人信息");
	mLeftBtn=(Button) findViewById(R.id.iv_tools_left);
	mRightBtn=(Button) findViewById(R.id.iv_tools_right);
	mRightBtn.setVisibility(View.VISIBLE);
	mRightBtn.setText("保存");
	type= getIntent().getIntExtra("type",0);
	text= getIntent().getStringExtra("text");
	((TextView)findViewById(R.id.tv_text)).setText("请输入"+text+":");
	et_msg=(EditText) findViewById(R.id.et_msg);
	et_msg.setText(getIntent().getStringExtra("msg"));
	// The text extra must be present, as it is dereferenced here; only the 姓名 label limits input
	// to 10 characters.
	if (text.equals("姓名")) {
	    et_msg.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
	}
    }
    private boolean check(String msg){
	// Only type 1 is validated, through CommonUtils.checkIdCard; any other type accepts every
	// input, empty included.
	if(type==1){//身份证
	    return CommonUtils.checkIdCard(msg, this);
	}
	return true;
    }
    @Override
    public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	case R.id.iv_tools_left:
	    finish();
	    break;
	case R.id.iv_tools_right:
	    if(check(et_msg.getText().toString())){
		Intent intent=new Intent();
		intent.putExtra("msg", et_msg.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	    }
	    break;
	default:
	    break;
	}
    }
}
