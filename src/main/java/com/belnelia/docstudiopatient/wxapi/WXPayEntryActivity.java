/*
 * Hosts the payment fragment and receives WeChat pay results. onCreate adds MyPayFragment, passing
 * the order details from the launching intent only when payType is "consultPay", then creates and
 * registers the WeChat API object. The WeChat SDK reaches this activity through onNewIntent, which
 * passes the intent to that API object; the API then calls onResp. A successful pay response sets
 * RESULT_OK and closes the activity.
 */
package com.belnelia.docstudiopatient.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.belnelia.docstudiopatient.MyBaseActivity;
import com.belnelia.docstudiopatient.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends MyBaseActivity implements IWXAPIEventHandler{

    public static final String PAY_SUCCEED ="PAY_SUCCEED";
	private IWXAPI mWexinPay;
    private  MyPayFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment = new MyPayFragment();

        String payType = getIntent().getStringExtra("payType");
        System.out.println("WXPayEntryActivity the intent: "+payType);

        // The constant is on the left, so a missing payType (null) is safe here. Any other value
        // leaves the fragment with no arguments.
        if( "consultPay".equals(payType)){

            Bundle bundle = new Bundle();
            bundle.putString("payType",payType);
            bundle.putString("orderId",getIntent().getStringExtra("orderId"));
            bundle.putString("price",getIntent().getStringExtra("price"));
            bundle.putString("title",getIntent().getStringExtra("title"));
            System.out.println("WXPayEntryActivity the intent: "+getIntent().getStringExtra("price"));
            fragment.setArguments(bundle);
        }
        ft.add(R.id.content,fragment);
        ft.commit();

		mWexinPay = WXAPIFactory.createWXAPI(this, null);
		mWexinPay.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new intent, not the one that
        // launched the activity.
        setIntent(intent);
		mWexinPay.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        System.out.println("微信支付结果--->" + resp.errCode + "," + resp.errStr);
        // 5 is the WeChat pay response type
        if (resp.getType() == 5) {
            // A user cancel or a general error only shows a toast and keeps the activity open.
            // Other error codes are silently ignored.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "用户取消支付", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    // The result is set before finish so the calling activity receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;

            }
        }
	}
	
}
