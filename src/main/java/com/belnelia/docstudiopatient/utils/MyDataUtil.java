/*
 * Gathers shared app helpers: string settings in one private SharedPreferences file, an xUtils
 * database handle with save helpers, a countdown for a verification-code button, and small
 * formatting and image-loading routines. Each getter reads the same file through getConfig, so a
 * value written by setConfig is seen by every getter using that key.
 */
package com.belnelia.docstudiopatient.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.text.DecimalFormat;

public final class MyDataUtil {

    // 配置文件名称
    public static final String ConfigName = "DocStudioForPatient";
    public static final String MYVERSION = "MYVERSION";
    // 服务器地址
    public static final String BELNELIA_URL = "http://203.0.113.20:7001/belnelia_tumorsp_app";

    // 图片资源的URL地址
    public static final String IMG_URL = "http://203.0.113.20:7001/km_jkyh_resource";



    /* 局部配置属性 */
    public static final String ANYCHAT_USERNAME = "UserName";// anychat服务器,登录后将用户名存放于此
    public static final String ANYCHAT_USERIP = "UserIP";// anychat服务器,登录后将IP地址存放于此
    public static final String ANYCHAT_USERPORT = "UserPort";// anychat服务器,登录后将端口号存放于此

    // 用户配置项的键名
    public static final String USERTOKEN = "USERTOKEN";
    public static final String USERID = "USERID";
    public static final String DOCID = "DOCID";
    public static final String USERCARD = "USERCARD";
    public static final String USERPHONE = "USERPHONE";
    public static final String USERNAME = "USERNAME";
    public static final String MEMID = "MEMID";
    public static final String SEX = "SEX";
    public static final String AGE = "AGE";
    public static final String USERFACE = "USERFACE";

    // 是否需要更新安装
    public static String isUpdate;

    // USER 配置
    public static SharedPreferences getConfig(Context c) {
        // MODE_PRIVATE limits the file to this app.
        return c.getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
    }

    public static String getConfig(Context c, String field, String defValue) {
        // defValue is returned when the field was never stored.
        return getConfig(c).getString(field, defValue);
    }

    public static void setConfig(Context c, String field, String val) {
        SharedPreferences config = getConfig(c);
        SharedPreferences.Editor et = config.edit();
        et.putString(field, val);
        // commit writes synchronously; its success result is ignored.
        et.commit();
    }

    public static String getConfig(Context c, String field) {
        // Missing keys read as "", so callers should test for empty rather than null.
        return getConfig(c, field, "");
    }

    public static String getToken(Context c) {

        return getConfig(c, MyDataUtil.USERTOKEN);
    }

    public static String getUserID(Context c) {

        return getConfig(c, MyDataUtil.USERID);
    }

    public static String getDocId(Context c) {
        return getConfig(c , DOCID);
    }

    public static String getUserCard(Context c) {

        return getConfig(c, MyDataUtil.USERCARD);
    }

    public static String getUserphone(Context c) {

        return getConfig(c, MyDataUtil.USERPHONE);
    }

    public static String getUserName(Context c) {

        return getConfig(c, MyDataUtil.USERNAME);
    }

    public static String getMEMID(Context c) {

        return getConfig(c, MyDataUtil.MEMID);
    }

    public static String getSEX(Context c) {

        return getConfig(c, MyDataUtil.SEX);
    }

    public static String getAGE(Context c) {

        return getConfig(c, MyDataUtil.AGE);
    }

    /**
     * Returns only the in-memory static value; it is not saved to preferences and is null until
     * setIsUpdate runs.
     */
    public static String getIsUpdate() {
        return isUpdate;
    }

    public static void setIsUpdate(String isUpdate) {
        MyDataUtil.isUpdate = isUpdate;
    }
    /**
     * Raising DBVERSION triggers onUpgrade below.
     */
    private static final int DBVERSION = 20150717;
    private static final String DBNAME = "DocStudioForPatient.db";
    //得到数据库操作对象
    public static DbUtils getDBUtils(Context mContext){
        // Called by both save helpers before each save.
        DbUtils dbUtils = DbUtils.create(mContext, DBNAME, DBVERSION, new DbUtils.DbUpgradeListener() {

			@Override
			public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
				System.out.println("数据库更新:arg1,arg2---->"+oldVersion+","+newVersion);
				try {
					// Drops the whole database instead of migrating it, so all stored rows are
					// lost; a failure is only printed.
					db.dropDb();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
        return dbUtils;
    }

    /**
     * Database exceptions are printed and swallowed, so the caller gets no sign of failure.
     */
    public static void saveBindingId(Context mContext,Object data){
        try {
            DbUtils dbUtils = getDBUtils(mContext);
            dbUtils.saveBindingId(data);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void saveOrUpdate(Context mContext,Object data){
        try {
            DbUtils dbUtils = getDBUtils(mContext);
            dbUtils.saveOrUpdate(data);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static CountDownTimer getTimer(final Button btn,long millisInFuture,long countDownInterval){
        // millisInFuture is taken in seconds: 60 gives a 60000 ms countdown, while
        // countDownInterval stays in milliseconds.
        CountDownTimer timer = new CountDownTimer(millisInFuture * 1000, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, e.g. 59400 ms reads as 59.
                btn.setText(millisUntilFinished / 1000 + "秒后\n重新获取");

            }

            @Override
            public void onFinish() {
                btn.setText("获取验证码");
                // Only onFinish re-enables the button; nothing here disables it.
                btn.setEnabled(true);
            }
        };
        return timer;
    }
    
    public static String getEaseNo(String id,String mobilePhone){
    	// E.g. id "7" and phone "123" give "kmh_7_123".
    	return "kmh_"+id+"_"+mobilePhone;
    }
    
//    从给定路径加载图片
    
    public static Bitmap getBitmap(String filePath){
    	// Stays null when the path is empty, the file does not exist, or decodeFile cannot decode
    	// it.
    	Bitmap bitmap = null;
		if (!TextUtils.isEmpty(filePath)) {
			File fileSrc = new File(filePath);
			if (fileSrc != null && fileSrc.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				
				// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving memory.
				options.inPreferredConfig = Bitmap.Config.RGB_565; // 默认是Bitmap.Config.ARGB_8888
				options.inPurgeable = true;		
				options.inInputShareable = true;
				bitmap = BitmapFactory.decodeFile(filePath, options);						
			}
		}
		return bitmap;
    }
    
    //格式化double，保留小数点后两位
    public static String save2double(double pDouble)
    {
        // Always two decimals and at least one integer digit: 0.5 gives "0.50" and 12 gives
        // "12.00"; the separator follows the default locale.
        DecimalFormat df1 = new DecimalFormat("##0.00"); // 保留两位小数

        return df1.format(pDouble);
    }
}
