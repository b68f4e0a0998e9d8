/*
 * Shows one doctor consultation passed in as a ServiceItem and lets the patient call the doctor.
 * onCreate injects the annotated views, derives the consultation type from the "type" extra, and
 * optionally shows the remaining time and last interruption. The commit button runs postCmd, which
 * shows a progress dialog and sends a call command. mHandler closes that dialog and, on success,
 * hands the consultation to WaitRoomActivity through goToVoiceORVideo; otherwise it shows the
 * server message.
 */
package com.belnelia.docstudiopatient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.ServiceItem;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_callCmd_Event;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ServiceDetailActivity extends MyBaseActivity {
    /**
     * Intent extra key under which callers must put the ServiceItem; onCreate uses it without a
     * null check.
     */
    public static final String TAG_SERVICEITEM = "TAG_SERVICEITEM";

    private int mType;

    @ViewInject(R.id.iv_face)
    private ImageView mFaceImage;

    @ViewInject(R.id.tv_name)
    private TextView mNameText;

    @ViewInject(R.id.tv_title)
    private TextView mDocTitleText;

    @ViewInject(R.id.tv_dept)
    private TextView mDeptText;

    @ViewInject(R.id.tv_interrupt)
    private TextView mInterruptText;

    @ViewInject(R.id.tv_remain)
    private TextView mRemainText;

    @ViewInject(R.id.btn_commit)
    private Button mCommitBtn;

    @ViewInject(R.id.layout_other)
    private RelativeLayout mOtherLayout;

    private ProgressDialog mLoadingDialog;

    private ServiceItem mServiceItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicedetail);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // Stored one below the extra's value, so the default of 2 gives 1, which is voice; 2 is
        // video, and other values leave the title as it is.
        mType = (intent.getIntExtra("type", 2) - 1);
        mServiceItem = (ServiceItem) intent.getSerializableExtra(TAG_SERVICEITEM);
        // The "flag" extra shows the resume details; remainingTime must parse as whole seconds or
        // Integer.valueOf throws.
        if (intent.getBooleanExtra("flag", false)) {
            mOtherLayout.setVisibility(View.VISIBLE);
            mRemainText.setText("剩余时长：" + getTimeShowStringTwo(Integer.valueOf(mServiceItem.remainingTime)));
            mInterruptText.setText("上次中断时间：" + mServiceItem.callStarttime);
        }
        mTitleText = (TextView) findViewById(R.id.tv_title_center);
        if (mType == 1) {
            mTitleText.setText("语音咨询");
        } else if (mType == 2) {
            mTitleText.setText("视频看诊");
        }
        mRightBtn = (Button) findViewById(R.id.iv_tools_right);

        // The portrait path is appended to a fixed resource base before loading.
        MyApplication.imageLoader.displayImage("http://203.0.113.10:7001/km_jkyh_resource" + mServiceItem.portait, mFaceImage, MyApplication.options);
        mNameText.setText(mServiceItem.docName);
        mDocTitleText.setText(mServiceItem.deptName);
        mDeptText.setText(mServiceItem.mobilePhone);
        mCommitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tools_left:
                finish();
                break;

            case R.id.btn_commit:
                // Sends the consultation id with operation type 1.
                postCmd(mServiceItem.conId, 1);
                break;

            default:
                break;
        }

    }

    /**
     * 转换成分秒：10分50秒
     * @param Seconds 秒
     */
    private String getTimeShowStringTwo(int Seconds) {
        // Splits seconds into zero-padded minutes and seconds: 650 gives "10分50秒" and 65 gives
        // "01分05秒". Minutes are not capped, so 3700 gives "61分40秒".
        int secondsPerMinute = 60;
        // 分钟
        int minute = Seconds / secondsPerMinute;
        // 秒
        int sceond = Seconds % secondsPerMinute;

        return (minute >= 10 ? ("" + minute) : ("0" + minute)) + "分" + (sceond >= 10 ? ("" + sceond) : ("0" + sceond)) + "秒";
    }

    /**
     * Receives the call-command reply on the main thread, after postCmd has shown its dialog.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
            switch (msg.what) {
                // 呼叫医生的返回结果
                case HttpEvent.REQ_callCmd_EVENT:
                    if (msg.obj != null && msg.obj instanceof Http_callCmd_Event) {
                        Http_callCmd_Event result = (Http_callCmd_Event) msg.obj;
                        // Only a valid reply with code 1 goes on to the waiting room; any other
                        // reply shows the server's message and the patient stays here.
                        if (result.isValid && result.mCode == 1) {
                            // docId serves as the room id and remainingTime as the time, and mType
                            // is passed as a string order type; both ids must be numeric strings.
                            goToVoiceORVideo(mContext, Integer.valueOf(mServiceItem.docId),
                                    Integer.valueOf(mServiceItem.remainingTime), mServiceItem.docName
                                    , mServiceItem.conId, ("" + mType));
                        } else {
                            Toast.makeText(mContext, result.mMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 提交
     * @param orderid 咨询id
     * @param type 操作类型
     */
    private void postCmd(String orderid, int type) {
        // The dialog stays up until mHandler dismisses it when the reply arrives.
        mLoadingDialog = ProgressDialog.show(mContext, null, "正在呼叫医生...");
        Http_callCmd_Event event = new Http_callCmd_Event(orderid, type);
        HttpClient httpClient = new HttpClient(mContext, mHandler, event);
        // This request goes to its own base URL instead of the client's default one.
        httpClient.setBaseUrl("http://203.0.113.10:7001/belnelia_tumorsp_app");
        httpClient.start();
    }

    /**
     * 想语音msg界面跳转数据
     * @param context
     * @param roomid 房间ID
     * @param time 剩余时间
     * @param docName 医生名称
     * @param orderid 咨询id
     * @param ordertype 咨询类型
     */
    public static void goToVoiceORVideo(Context context, int roomid, int time, String docName, String orderid, String ordertype) {
        // context must be an Activity because it is cast and finished after the start, which takes
        // the detail screen off the back stack.
        Intent intent = new Intent(context, WaitRoomActivity.class);
        intent.putExtra("docname", docName);
        intent.putExtra("roomid", roomid);
        intent.putExtra("time", time);
        intent.putExtra("orderid", orderid);
        intent.putExtra("ordertype", ordertype);
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
