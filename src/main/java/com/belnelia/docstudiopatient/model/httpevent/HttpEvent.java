/*
 * Defines the common shape of a request to the server and its reply. Each subclass constructor
 * sets the request code, path, parameters and HTTP method. Its parseData then turns the reply JSON
 * into that subclass's own public result fields. Request fields and the server's code, message and
 * validity fields sit on the same object, so one instance carries both the request and its
 * outcome. The REQ_ constants give each request kind its own integer, which a subclass stores in
 * mReqEvent.
 */
package com.belnelia.docstudiopatient.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有的HttpEvent的基类
 *
 */
public abstract class HttpEvent {

    /**
     * All codes are distinct. Most lie between 1000 and 1101, but the three repurchase codes are
     * 40, 50 and 60, so a numeric range does not cover every request kind.
     */
    public static final int REQ_getSmsCode_EVENT = 1000;          // 获取验证码
    public static final int REQ_register_EVENT = 1001;            // 注册接口
    public static final int REQ_forgetPwd_EVENT = 1002;           // 忘记密码-找回密码
    public static final int REQ_login_EVENT = 1003;               // 登录
    public static final int REQ_getSysParam_EVENT = 1004;         // 获取系统参数
    public static final int REQ_uploadimage_EVENT = 1005;         // 上传图片
    public static final int REQ_completeReg_EVENT = 1006;         // 完善信息
    public static final int REQ_RecipeList_EVENT = 1007;          // 订单list 得到订单列表
    public static final int REQ_WULIU_EVENT = 1008;               // 得到物流
    public static final int REQ_getPayInfo1_EVENT = 1009;        // 获取支付信息1
    public static final int REQ_getPayInfo2_EVENT = 1010;        // 获取支付信息2
    public static final int REQ_getPaintDetail_EVENT = 1011;
    public static final int REQ_MsgList_EVENT = 1012;             // 得到消息list
    public static final int REQ_getAdviceList_EVENT = 1013;      // 获取图文消息list
    public static final int REQ_getAdviceDetail_EVENT = 1014;    // 获取图文消息详情
    public static final int REQ_adressList_EVENT = 1015;          // 地址列表
    public static final int REQ_editAddress_EVENT = 1016;         // 编辑地址
    public static final int REQ_getHxList_EVENT = 1017;         // 获取环信群组列表
    public static final int REQ_updatePwd_EVENT = 1018;          // 修改密码
    public static final int REQ_setDefaultAddr_EVENT = 1019;          // 设置默认地址
    public static final int REQ_orderDetail_EVENT = 1020;        // 得到订单详情
    public static final int REQ_getVoiceConsult_EVENT = 50;       // 重新购买语音咨询
    public static final int REQ_getVideoConsult_EVENT = 60;       // 重新购买视频
    public static final int REQ_getImageTextConsult_EVENT = 40;   // 重新购买图文
    public static final int REQ_getDoctorList_EVENT = 1032;        // 获得专家门诊下的医生列表
    public static final int REQ_getDoctorInfo_EVENT = 1033;        // 获得医生信息
    public static final int REQ_createOrder_EVENT = 1034;          // 创建订单
    public static final int REQ_COLLECTDOC_EVENT = 1042;           // 收藏医生
    public static final int REQ_COLECTLIST_EVENT = 1043;           // 收藏医生列表
    public static final int REQ_callCmd_EVENT = 1049;              // 用户请通电话
    public static final int REQ_findVideoOrVoiceOrder_EVENT = 1053;// 根据订单id查询图文订单信息
    public static final int REQ_getOfflineSchList_Event = 1054;
    public static final int REQ_getOfflineSchPrepayInfo_EVENT = 1055; // 根据订单id查询线下预约信息
    /**
     * Constants are not in numeric order: 1058 is declared before 1056 and 1057. Check the whole
     * list before choosing a new code so that no value repeats.
     */
    public static final int REQ_getMyOrder_EVENT = 1058;           // 得到投单记录
    public static final int REQ_draftDrugDetail_EVENT = 1056;      // 选完药的页面 根据处方获取诊断信息和处方信息
    public static final int REQ_getDocInfo_EVENT = 1057;           // 获取医生详细信息
    public static final int REQ_ONLINEADVICE_EVENT = 1100;         // 线上投诉列表
    public static final int REQ_GETADVICEPAYINFO_EVENT = 1101;     // 获取支付信息

    /**
     * Static, so a single value is shared by every HttpEvent instance and subclass; it starts as
     * false.
     */
    public static boolean isFoucse;

    // Http请求的业务事件的真实标志, 用来表明属于哪个HttpEvent业务类型
    public int mReqEvent;
    // Http请求地址
    public String mReqMethod;
    // Http请求参数
    public RequestParams mParams;
    // Http请求方式
    public HttpRequest.HttpMethod mHttpMethod;
    // 是否需要手机的 TOKEN, 默认是需要的
    public boolean isNeedToken = true;
    // 服务器返回的业务码
    public int mCode;
    // 服务器返回的业务信息
    public String mMsg;
    // 服务器返回的有效性
    public boolean isValid;

    /**
     * @param jsonObject JSON对象
     * @throws JSONException
     */
    public abstract void parseData(JSONObject jsonObject) throws JSONException;
}
