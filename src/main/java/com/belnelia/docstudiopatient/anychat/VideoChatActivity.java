/*
 * Runs a one-to-one AnyChat video consultation screen. onCreate registers this activity as the
 * SDK's event listener, binds the local and remote surfaces, turns on both users' camera and
 * audio, and starts a per-second countdown seeded from the "time" intent extra. A Timer thread
 * posts ticks to mHandler, which updates the remaining-time label and a signal icon on the main
 * thread. Ending the session goes through sendType, which posts a status for the intent's
 * "orderId" over HTTP; this happens on countdown expiry, on the exit dialog's confirm, on a
 * dropped link or on a peer call event. The reply reaches handler, which leaves the room, logs
 * out, releases the SDK and finishes on success.
 */
package com.belnelia.docstudiopatient.anychat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatStateChgEvent;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.belnelia.docstudiopatient.MyBaseActivity;
import com.belnelia.docstudiopatient.R;
import com.belnelia.docstudiopatient.model.HttpClient;
import com.belnelia.docstudiopatient.model.httpevent.HttpEvent;
import com.belnelia.docstudiopatient.model.httpevent.Http_callCmd_Event;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频聊天界面
 */
public class VideoChatActivity extends MyBaseActivity implements AnyChatBaseEvent, AnyChatVideoCallEvent, AnyChatUserInfoEvent, AnyChatStateChgEvent,
        View.OnClickListener {
    private static final String TAG = "VideoChatActivity";
    public AnyChatCoreSDK anyChatSDK;
    public CustomApplication mApplication;// 获取ApplicationContext
    private SurfaceView mMyView;// 自己的视频
    private SurfaceView mOtherView;// 获取其他人的视频
    private View mBgView;// 视频背景
    private TextView mVideogesprekTimeTV;// 剩余时间
    private ImageView mSignalImage;// 信号强度
    private boolean bSelfVideoOpened = false;
    private boolean bOtherVideoOpened = false;
    private View videoLyt;// 视频区域
    /**
     * Peer whose video and audio are shown, read from CustomApplication in onCreate before
     * InitLayout tags and binds mOtherView with it.
     */
    private int dwTargetUserId;
    private Timer mVideogesprekTimer;// 时间倒计时
    private TimerTask mTimerTask;// 倒计时
    /**
     * Seconds left; the 15-minute default is always overwritten in onCreate by the "time" extra,
     * which gives 0 when the extra is absent.
     */
    private int mVideogesprekSec = 15 * 60;// 剩余时间（秒）
    private Handler mHandler;// 时间倒计时处理handler
    /**
     * Slot returned by the OpenGL ES video helper for mOtherView, replaced on each rebind in
     * onRestart.
     */
    int videoIndex = 0; // 视频对象序号
    private ConfigEntity configEntity;
    private ImageView backIv;
    @SuppressLint({"HandlerLeak", "InlinedApi"})
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpEvent.REQ_callCmd_EVENT:
                    if (msg.obj != null) {
                        if (msg.obj instanceof Http_callCmd_Event) {
                            Http_callCmd_Event event = (Http_callCmd_Event) msg.obj;
                            if (event.isValid && event.mCode == 1) {
                                // Tears the session down in order: leave the room, log out,
                                // release the SDK, then close the screen; any other reply only
                                // removes the dialog and keeps the activity open.
                                anyChatSDK.LeaveRoom(-1);
                                anyChatSDK.Logout();
                                anyChatSDK.Release();
                                finish();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private static final int MSG_VIDEOGESPREK = 1;// 倒计时刷新消息
    /**
     * Tracks whether local capture is on; flipped by the close-camera button.
     */
    private boolean isOpenSelf = true;
    private ImageView mCloseCamera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (CustomApplication) getApplication();
        setContentView(R.layout.activity_video_chat);
        // With no "time" extra the count starts at 0, so the first tick shows 0 and the second
        // ends the call.
        mVideogesprekSec = getIntent().getIntExtra("time",0);
        // Listeners and helpers must be set up before InitLayout, which already uses anyChatSDK,
        // its camera helper and its video helper.
        InitSDK();
        // 显示对方对视频
        dwTargetUserId = mApplication.getTargetUserId();
        InitLayout();
        // Started last so the handler and timer only touch views that InitLayout has found.
        updateTime();
    }

    /**
     * 初始化sdk
     */
    private void InitSDK() {
        // Registers this activity for base, video-call, user-info and state-change events;
        // onRestart later re-registers only the first two.
        anyChatSDK = AnyChatCoreSDK.getInstance(this);
        anyChatSDK.SetBaseEvent(this);
        anyChatSDK.SetVideoCallEvent(this);
        anyChatSDK.SetUserInfoEvent(this);
        anyChatSDK.SetStateChgEvent(this);
        anyChatSDK.mSensorHelper.InitSensor(this);
        AnyChatCoreSDK.mCameraHelper.SetContext(this);
    }

    /**
     * 初始化视图
     */
    private void InitLayout() {
        ((TextView) findViewById(R.id.tv_title_center)).setText("视频看诊");
        findViewById(R.id.iv_tools_left).setOnClickListener(this);
        mBgView = (View) findViewById(R.id.view_bg);
        videoLyt = (View) findViewById(R.id.video_call_lyt);
        mMyView = (SurfaceView) findViewById(R.id.surface_local);// 自己的视频
        mOtherView = (SurfaceView) findViewById(R.id.surface_remote);// 其他人的视频
        mVideogesprekTimeTV = (TextView) findViewById(R.id.videogesprekTime);// 剩余时间
        mSignalImage = (ImageView) findViewById(R.id.iv_signal);// 信号强度
        mCloseCamera = (ImageView) findViewById(R.id.close_camera_iv);
        mCloseCamera.setOnClickListener(this);
        mOtherView.setTag(dwTargetUserId);// 设置其他用户id
        configEntity = ConfigService.LoadConfig(this);
        if (configEntity.videoOverlay != 0) {// 申请显示硬件覆盖
            mMyView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Keeps the local preview drawn above the remote surface where the two overlap.
        mMyView.setZOrderOnTop(true);
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {// 使用Android SDK采集视频，需要设置SurfaceHolder相关参数
            mMyView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }
        // 显示出对方的视频
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) { // 使用OpenGLES显示远程视频
            // Binds the remote surface to the SDK's OpenGL ES renderer and assigns the peer to the
            // returned slot.
            videoIndex = anyChatSDK.mVideoHelper.bindVideo(mOtherView.getHolder());
            anyChatSDK.mVideoHelper.SetVideoUser(videoIndex, dwTargetUserId);
        }
        anyChatSDK.UserCameraControl(dwTargetUserId, 1);// 对用户视频开启
        anyChatSDK.UserSpeakControl(dwTargetUserId, 1);// 打开用户声音
        // 使用前置摄像头（如果存在）
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            // Switches only when there is more than one camera, selecting index 1; with a single
            // camera the default stays.
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
            }
        } else {
            String[] strVideoCaptures = anyChatSDK.EnumVideoCapture();
            // Picks the first device whose name contains "Front"; with one device, none, or no
            // match, the current capture device is kept.
            if (strVideoCaptures != null && strVideoCaptures.length > 1) {
                for (int i = 0; i < strVideoCaptures.length; i++) {
                    String strDevices = strVideoCaptures[i];
                    if (strDevices.indexOf("Front") >= 0) {
                        anyChatSDK.SelectVideoCapture(strDevices);
                        break;
                    }
                }
            }
        }
        anyChatSDK.UserCameraControl(-1, 1);// 本地视频开启
        anyChatSDK.UserSpeakControl(-1, 1);// 打开自己声音
    }

    /**
     * 每秒刷新剩余时间和信号强度
     */
    @SuppressLint({"HandlerLeak", "InlinedApi"})
    private void updateTime() {
        // Created on the main thread, so its ticks update views safely; each MSG_VIDEOGESPREK tick
        // refreshes both the remaining time and the signal icon.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_VIDEOGESPREK:
                        // 更新剩余时间
                        if (mVideogesprekSec < 0) {
                            Toast.makeText(mContext, "购买咨询时间到了", Toast.LENGTH_SHORT).show();
                            sendType(4);
                        } else {
                            // Post-decrement: the label shows the current value, then one second
                            // is taken off.
                            mVideogesprekTimeTV.setText(BaseMethod.getTimeShowString(mVideogesprekSec--));
                        }
                        // Queries the peer's state with option 12; values 0 to 4 map to signal
                        // icons 5 down to 1, and any other value leaves the icon as it was.
                        int state = anyChatSDK.QueryUserStateInt(dwTargetUserId, 12);
                        System.out.println("网络状态---->" + state);
                        switch (state) {
                            case 0:
                                mSignalImage.setImageResource(R.drawable.icon_signal5);
                                break;
                            case 1:
                                mSignalImage.setImageResource(R.drawable.icon_signal4);
                                break;
                            case 2:
                                mSignalImage.setImageResource(R.drawable.icon_signal3);
                                break;
                            case 3:
                                mSignalImage.setImageResource(R.drawable.icon_signal2);
                                break;
                            case 4:
                                mSignalImage.setImageResource(R.drawable.icon_signal1);
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        };
        initVideogesprekTimer();// 启动倒计时
    }

    /**
     * 初始化倒计时定时器
     */
    private void initVideogesprekTimer() {
        // Reuses an existing Timer, but a new TimerTask is built on each call because a Java
        // TimerTask can only be scheduled once.
        if (mVideogesprekTimer == null) {
            mVideogesprekTimer = new Timer();
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The tick that first sees a negative count cancels both timer and task, yet still
                // posts the message so the handler can show the toast and send the end status.
                if (mVideogesprekSec < 0) {
                    mVideogesprekTimer.cancel();
                    mTimerTask.cancel();
                    // 时间结束，停止计时
                }
                mHandler.sendEmptyMessage(MSG_VIDEOGESPREK);
            }
        };
        // First tick after one second, then one every second.
        mVideogesprekTimer.schedule(mTimerTask, 1000, 1000);// 时间
    }

    /**
     * 显示退出对话框
     */
    private void showEndVideoDialog() {
        Log.e(TAG, "showEndVideoDialog:");
        // Only the positive button ends the call; the negative button just closes the dialog
        // because the switch has no case for it.
        DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Sends video-call control 4 to the peer, with this user's id from login,
                        // before reporting status 4 to the server.
                        anyChatSDK.VideoCallControl(4, dwTargetUserId, 0, 0, BussinessCenter.selfUserId, "");
                        Toast.makeText(mContext, "购买咨询时间到了", Toast.LENGTH_SHORT).show();
                        sendType(4);
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否要退出视频就诊？");
        builder.setPositiveButton(getResources().getString(R.string.str_resume), dialogOnclicListener);
        builder.setNegativeButton(getResources().getString(R.string.str_cancel), dialogOnclicListener);
        builder.create().show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Points the SDK's base and video-call events back to this activity and rebinds the remote
        // surface, so events and remote rendering resume when the screen returns.
        anyChatSDK.SetBaseEvent(this);
        anyChatSDK.SetVideoCallEvent(this);
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) { // 使用OpenGLES显示远程视频
            videoIndex = anyChatSDK.mVideoHelper.bindVideo(mOtherView.getHolder());
            anyChatSDK.mVideoHelper.SetVideoUser(videoIndex, dwTargetUserId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exposes this activity as BussinessCenter's current context while it is in front.
        BussinessCenter.mContext = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy:");
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        // Closes peer and local streams before leaving the room.
        anyChatSDK.UserCameraControl(dwTargetUserId, 0); // 关闭对方视频
        anyChatSDK.UserSpeakControl(dwTargetUserId, 0); // 关闭对方声音
        anyChatSDK.UserCameraControl(-1, 0); // 关闭本地视频
        anyChatSDK.UserSpeakControl(-1, 0); // 关闭本地音频
        // Stops the countdown so no further ticks are posted to mHandler after the screen is gone.
        mVideogesprekTimer.cancel();
        anyChatSDK.LeaveRoom(-1); // 离开房间
        anyChatSDK.mSensorHelper.DestroySensor();// 销毁重力感应
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and opens the exit dialog instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showEndVideoDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tools_left:
                showEndVideoDialog();
                break;
            case R.id.btn_exit:
                showEndVideoDialog();
                break;
            case R.id.close_camera_iv:
                // Toggle: turning off stops local capture, hides the preview and shows the
                // camera-off icon; turning on reverses all three.
                if (isOpenSelf) {
                    isOpenSelf = false;
                    anyChatSDK.UserCameraControl(-1, 0);// 关闭本地视频采集
                    mMyView.setVisibility(View.GONE);// 本地实时画面
                    mCloseCamera.setImageResource(R.drawable.icon_camera_off);
                } else {
                    isOpenSelf = true;
                    anyChatSDK.UserCameraControl(-1, 1);// 开启本地视频采集
                    mMyView.setVisibility(View.VISIBLE);// 本地实时画面
                    mCloseCamera.setImageResource(R.drawable.icon_camera_on);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {

    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        Log.e(TAG, "OnAnyChatLoginMessage:" + dwErrorCode);
        // On a successful login, stores this user's id and name in BussinessCenter; the id is
        // later passed in the end-call control.
        if (dwErrorCode == 0) {// 自己登录成功
            BussinessCenter.selfUserId = dwUserId;
            BussinessCenter.selfUserName = anyChatSDK.GetUserName(dwUserId);
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        Log.e(TAG, "OnAnyChatEnterRoomMessage:" + dwErrorCode);
        // After entering a room, the local camera and microphone are turned on again.
        if (dwErrorCode == 0) {// 进入房间成功
            anyChatSDK.UserCameraControl(-1, 1);// 本地视频开启
            anyChatSDK.UserSpeakControl(-1, 1);// 打开自己声音
            bSelfVideoOpened = false;
        }
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        Log.e(TAG, "OnAnyChatOnlineUserMessage:" + dwUserNum);
        // Re-requests the peer's camera and audio whenever the online list arrives, whatever the
        // user count.
        anyChatSDK.UserCameraControl(dwTargetUserId, 1);
        anyChatSDK.UserSpeakControl(dwTargetUserId, 1);
        bOtherVideoOpened = false;
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Log.e(TAG, "OnAnyChatUserAtRoomMessage:" + bEnter);
        // Runs when any user enters or leaves, and always requests the peer's streams rather than
        // those of dwUserId.
        anyChatSDK.UserCameraControl(dwTargetUserId, 1);
        anyChatSDK.UserSpeakControl(dwTargetUserId, 1);
        bOtherVideoOpened = false;
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        Log.e(TAG, "OnAnyChatLinkCloseMessage:" + dwErrorCode);
        // A dropped link closes all four streams, reports status 5 and finishes without waiting
        // for the HTTP reply.
        anyChatSDK.UserCameraControl(-1, 0);// 关闭本地视频采集
        anyChatSDK.UserSpeakControl(-1, 0);// 关闭本地音频采集
        anyChatSDK.UserSpeakControl(dwTargetUserId, 0);// 关闭对方音频
        anyChatSDK.UserCameraControl(dwTargetUserId, 0);// 关闭对方视频
        sendType(5);
        finish();
    }

    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {
        Log.e(TAG, "OnAnyChatVideoCallEvent:" + dwEventType);
        // Only call event type 4 is handled, by reporting status 5; other types are only logged.
        if (dwEventType == 4) {// 发送结束就诊信息
            sendType(5);
        }
    }

    @Override
    public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {

    }

    @Override
    public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {

    }

    @Override
    public void OnAnyChatChatModeChgMessage(int dwUserId, boolean bPublicChat) {

    }

    @Override
    public void OnAnyChatMicStateChgMessage(int dwUserId, boolean bOpenMic) {

    }

    @Override
    public void OnAnyChatCameraStateChgMessage(int dwUserId, int dwState) {
        System.out.println("OnAnyChatCameraStateChgMessage（）  " + dwUserId + "," + dwState);
        // Only the peer's camera changes matter: state 2 hides the background so the remote video
        // shows, and any other state covers it.
        if (dwUserId == dwTargetUserId) {// 其他人打开/关闭摄像头
            if (dwState == 2) {
                mBgView.setVisibility(View.GONE);
            } else {
                mBgView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void OnAnyChatActiveStateChgMessage(int dwUserId, int dwState) {

    }

    @Override
    public void OnAnyChatP2PConnectStateMessage(int dwUserId, int dwState) {

    }
    /**
     * 向服务器发送结束状态
     */
    private void sendType(int type) {
        // Dismisses a dialog left from an earlier request before showing a new one, so
        // mLoadingDialog holds only the current dialog.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = ProgressDialog.show(mContext, null, "正在断开连接...");
        // Builds the request from the launching intent's orderId (null when the extra is absent)
        // and the status type, which is 4 or 5 in this class.
        Http_callCmd_Event event = new Http_callCmd_Event(getIntent().getStringExtra("orderId"), type);
        // HttpClient reports back through handler, whose REQ_callCmd_EVENT case closes the session
        // on success.
        HttpClient httpClient = new HttpClient(mContext, handler, event);
        httpClient.setBaseUrl("http://203.0.113.10:7001/app");
        httpClient.start();
    }
}
