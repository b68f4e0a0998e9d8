/*
 * Drives a test screen for two flows: paying for an online consultation and an AnyChat video
 * session. For payment, askAdviceFrame's HTTP reply leaves an order in mOrder. getSign then
 * requests a prepay string, and pay hands that string to Alipay on a worker thread. The
 * SDK_PAY_FLAG result picks a toast and, on success, opens a chat screen. Every step reports back
 * through the single mHandler, so UI work stays on the main thread. For video, anychatLogin
 * connects, logs in and enters a room, and the SDK callbacks then fill the online-user list, whose
 * rows open a video call.
 */
package com.belnelia.docstudiopatient.test;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.anychat.VideoChatActivity;
import com.belnelia.docstudiopatient.model.AdviceOrder;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.PayResult;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_getAlipayPrepayInfo_Event;
import com.belnelia.docstudiopatient.model.httpevent.Http_onlineAdvice_Event;
import com.belnelia.docstudiopatient.utils.MyDataUtil;
import com.belnelia.docstudiopatient.utils.ProfileUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity implements AnyChatBaseEvent,AnyChatVideoCallEvent{
	/**
	 * Passed as the value of an SDK option in initSDK.
	 */
	private final int LOCALVIDEOAUTOROTATION = 1;
	private int mSPort = 8908;
	private String mStrIP = "203.0.113.10";
	private String mStrName = "XiYangyang";
	/**
	 * Rebuilt by updateListData; a row's position in the ListView is its index here, which the
	 * click listener relies on.
	 */
	private List<String> mRolesInfoList = new ArrayList<String>(); // 在线用户信息列表
	private ListView mListView;
	private AnyChatCoreSDK anyChatSDK;// AnyChat SDK

    private static final int SDK_PAY_FLAG = 1;
    private AdviceOrder mOrder;
    /**
     * Built as a field, so it binds to the looper of the thread creating the activity, the main
     * thread. The case labels must stay distinct constants, so SDK_PAY_FLAG has to differ from
     * both HttpEvent codes.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpEvent.REQ_ONLINEADVICE_EVENT:
                    Http_onlineAdvice_Event event = (Http_onlineAdvice_Event) msg.obj;
                    // Kept for getSign, which does nothing while this is still null.
                    mOrder = event.mOrder;
                    LogUtils.i(String.valueOf(mOrder));
                    break;
                case HttpEvent.REQ_GETADVICEPAYINFO_EVENT:
                    Http_getAlipayPrepayInfo_Event e = (Http_getAlipayPrepayInfo_Event) msg.obj;
                    LogUtils.i(e.mPayInfo);
                     // pay returns at once; the outcome arrives later as an SDK_PAY_FLAG message.
                     pay(e.mPayInfo);

                    break;
                case SDK_PAY_FLAG :
                    // msg.obj is the raw string that PayTask.pay returned on the worker thread.
                    PayResult payResult = new PayResult((String) msg.obj);
                    System.out.println("payResult---->"+payResult.getResult());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getApplicationContext(),ChatActivity.class);
                        i.putExtra("userId", ProfileUtils.getHXUsername("1", "12345678910"));
                        startActivity(i);
                    } else {
                        // 8000 leaves the outcome unsettled, so it gets its own message; any other
                        // status falls through to the failure toast.
                        if(TextUtils.equals(resultStatus, "8000")){
                            Toast.makeText(getApplicationContext(), "支付结果确认中", Toast.LENGTH_SHORT).show();

                        }else{
                            Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * AnyChat连接事件
     * 连接服务器并登录，再进入房间
     * @param v
     */
    public void anychatLogin(View v) {
        // 连接服务器
        anyChatSDK.Connect(mStrIP, mSPort);
        // 登录系统
        anyChatSDK.Login(mStrName, "");
        // These three calls are issued back to back; their results come later through the
        // AnyChatBaseEvent callbacks below, not from the calls themselves.
        anyChatSDK.EnterRoom(1, "");
    }

    /**
     * PayTask.pay blocks until the user leaves the Alipay screen, so it runs on a new thread. Its
     * result string is posted back to mHandler so the toasts and startActivity run on the main
     * thread.
     */
    private void pay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(TestActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mListView = (ListView) findViewById(R.id.roleListView);
        // initSDK runs here so anyChatSDK exists before any button handler, callback or onDestroy
        // uses it.
        initSDK();
    }

    private void initSDK() {
        anyChatSDK = AnyChatCoreSDK.getInstance(this);
        // Registers this activity as the target of both base and video-call events, making the
        // On... methods below the SDK callbacks.
        anyChatSDK.SetBaseEvent(this);
        anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0);
        AnyChatCoreSDK.SetSDKOptionInt(98, LOCALVIDEOAUTOROTATION);
        anyChatSDK.SetVideoCallEvent(this);

    }

    /**
     * 请求在线问诊
     */
    public void askAdviceFrame(View v) {
        String userId = MyDataUtil.getUserID(this);
        // The order fields are fixed test values; the user ID comes from saved preferences and is
        // "" when none was stored.
        Http_onlineAdvice_Event event = new Http_onlineAdvice_Event("7", userId, "0.01", "40", "", "");
        HttpClient client = new HttpClient(this, mHandler, event);
        client.setBaseUrl("http://10.2.21.17:8000/belnelia_tumorsp_app");
        client.start();
    }
    /**
     * 获取支付宝签名
     */
    public void getSign(View v) {
        // Without an order from askAdviceFrame's reply there is no orderId to sign, so the tap is
        // ignored.
        if (mOrder == null) {
            return;
        }
        Http_getAlipayPrepayInfo_Event event = new Http_getAlipayPrepayInfo_Event(mOrder.orderId, "1");
        HttpClient client = new HttpClient(this, mHandler, event);
        client.setBaseUrl("http://10.2.21.17:8000/belnelia_tumorsp_app");
        client.start();
    }
    /**
     * 简单问答间
     */
    public void simpleAsk(View v) {
        Intent i = new Intent(getApplicationContext(),ChatActivity.class);
        // Opens a chat directly, without payment, with the peer ID built by ProfileUtils.
        i.putExtra("userId", ProfileUtils.getHXDocname("147", "12345678912"));
        startActivity(i);
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        LogUtils.i("OnAnyChatConnectMessage--->"+bSuccess);

    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        // Error code 0 means success; only then are the name, address and port saved.
        if(dwErrorCode == 0){
            saveLoginData();
            LogUtils.i("登陆成功");
        }else{
            LogUtils.i("登陆失败");
        }

    }

    /**
     * 保存登录用户名信息
     */
    private void saveLoginData() {
        // The port is stored as text, e.g. 8908 becomes "8908", since setConfig takes only
        // strings.
        MyDataUtil.setConfig(this, MyDataUtil.ANYCHAT_USERNAME, mStrName);
        MyDataUtil.setConfig(this, MyDataUtil.ANYCHAT_USERIP, mStrIP);
        MyDataUtil.setConfig(this, MyDataUtil.ANYCHAT_USERPORT, mSPort + "");
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        // Any change in the room's user count rebuilds the whole list.
        updateListData();
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {

    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {

    }

    /**
     * 更新用户数据到List<String>并显示在ListView上
     */
    private void updateListData() {
        LogUtils.i("updateListData------------------->");
        int[] mRolesInfo = anyChatSDK.GetOnlineUser();
        // The list is cleared first so users who left do not linger. Each ID is then added as its
        // decimal string, e.g. 10001 becomes "10001".
        mRolesInfoList.clear();
        for (int i = 0; i < mRolesInfo.length; i++) {
            mRolesInfoList.add(String.valueOf(mRolesInfo[i]));
        }
        // A new adapter and a new listener are set on each call rather than updating the old ones.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(TestActivity.this,
                android.R.layout.simple_list_item_1, mRolesInfoList);
        mListView.setAdapter(adapter);
        //单击监听，选择要与谁进行视频通话
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                // The ID is passed as a String under "UserID", taken from the row the user tapped.
                it.putExtra("UserID", mRolesInfoList.get(position));
                it.setClass(getApplicationContext(), VideoChatActivity.class);
                startActivity(it);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes anychatLogin in reverse: leave the room, log out, then release the SDK.
        anyChatSDK.LeaveRoom(-1);
        anyChatSDK.Logout();
        anyChatSDK.Release();
    }

    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam,
            String userStr) {

    }
}
