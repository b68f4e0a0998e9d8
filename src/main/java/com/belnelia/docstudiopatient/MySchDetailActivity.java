/*
 * Shows one booking passed as the serializable extra "schinfo". The doctor, time, address and
 * price go into their views, the subject is cleared, and the order status code becomes a readable
 * label. A status outside the four known codes leaves the label empty. A missing extra leaves
 * every booking view as the layout defines it, and the title and back button are set either way.
 */
package com.belnelia.docstudiopatient;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnelia.docstudiopatient.model.SchInfo;

/**
 * 预约详情
 */
public class MySchDetailActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_sch_detail);

		SchInfo mSchInfo = (SchInfo) getIntent().getSerializableExtra("schinfo");
		if(mSchInfo!=null){
			((TextView) findViewById(R.id.tv_subject)).setText("");
			((TextView) findViewById(R.id.tv_docname)).setText(mSchInfo.getDocName());
			((TextView) findViewById(R.id.tv_time)).setText(mSchInfo.getSchDateTime());
			((TextView) findViewById(R.id.tv_address)).setText(mSchInfo.getAddress());
			((TextView) findViewById(R.id.tv_price)).setText(mSchInfo.getPrice());
			String orderStatus = "";
			switch(mSchInfo.getOrderStatus()){
			case "unpay":
				orderStatus = "未支付";
				break;
			case "payed":
				orderStatus = "已支付";
				break;
			case "free":
				orderStatus = "免费";
				break;
			case "cancel":
				orderStatus = "取消";
				break;
			}
			((TextView) findViewById(R.id.tv_status)).setText(orderStatus);
		}

		// 添加Title
		((TextView) findViewById(R.id.tv_title_center)).setText("预约详情");
		findViewById(R.id.iv_tools_left).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tools_left:
			finish();
			break;
		}
	}

}
