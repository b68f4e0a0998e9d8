/*
 * Lets the user get a picture either from the gallery or from the camera, and turns the activity
 * result into the path of a local image file. selectImg shows a two-item dialog that starts the
 * pick or capture activity with one of the request codes below. The host activity must pass its
 * onActivityResult request code and data into getImgFile, which compresses or saves the image and
 * returns mSavePath. startCamera sets mSavePath before the camera opens and getImgFile reads it
 * afterwards, so the same instance has to handle both calls.
 */
package com.belnelia.docstudiopatient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SelectImgUtil {
    /**
     * Request codes given to startActivityForResult and switched on in getImgFile, so the host has
     * to forward these same values unchanged.
     */
    public static final int TAKE_PHOTO_USING_CAMERA = 1001;
    public static final int PICK_PHOTO_FROM_SYSTEM = 1002;
    public static final int PICK_PHOTO_FROM_CUSTOM = 1003;
    public static final int CROP_PHOTO_BY_SYSTEM = 1004;

    /**
     * Computed once when the class loads; the files directory below it receives every captured,
     * compressed or cropped image.
     */
    public static final String External_Storage_Directory_Root = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/kmcloud";
    public static final String External_Storage_Directory_FilePath = External_Storage_Directory_Root
            + "/files/";

    /**
     * Path of the latest output image, shared between the launching methods and getImgFile; set to
     * null when a gallery image cannot be compressed.
     */
    private String mSavePath;

    /**
     * Item index 0 opens the gallery and index 1 opens the camera; the cancel button only
     * dismisses the dialog.
     */
    public void selectImg(final Context mContext, final Activity mActivity) {
        new AlertDialog.Builder(mContext)
                .setItems(new String[] { "选择本地图片", "拍照" },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        selectPhoto(mContext, mActivity);
                                        break;
                                    case 1:
                                        startCamera(mContext, mActivity);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                }).show();
    }

    public void startCamera(Context mContext, Activity mActivity) {
        // Capture only proceeds while external storage is mounted, because the photo is written
        // there; otherwise a toast is shown instead.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
            try {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // Names have second resolution, so two captures in the same second share a name,
                // and the older file is deleted a few lines below.
                mSavePath = External_Storage_Directory_FilePath
                        + getPhotoFileName();

                // The directory tree must exist first, or createNewFile throws and the catch shows
                // the toast instead of opening the camera.
                File file = new File(External_Storage_Directory_FilePath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Any file with the same name is replaced by a new empty file, which the camera
                // then fills through EXTRA_OUTPUT.
                File f = new File(mSavePath);
                if(f.exists()){
                    f.delete();
                }
                f.createNewFile();
                Uri uri = Uri.fromFile(f);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                mActivity.startActivityForResult(intent, TAKE_PHOTO_USING_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "系统相机打不开", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext, "没有检测到SD卡，不能进行拍照", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pattern gives four year digits and then two digits each for month, day, hour, minute and
     * second, so the result is 14 digits plus ".jpg", 18 characters in all.
     */
    public static String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.getDefault());
        return dateFormat.format(date) + ".jpg";
    }

    // 从系统相册中中选择图片
    private void selectPhoto(Context mContext, Activity mActivity) {
        try {
            Intent mIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mIntent.setType("image/*");
            mActivity.startActivityForResult(mIntent, PICK_PHOTO_FROM_SYSTEM);

        } catch (Exception e) {
            Toast.makeText(mContext, "系统相册打不开", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * @Description: 通过系统裁剪
     */
    private void cropImage(Context mContext, Activity mActivity) {
        // Crops the file at mSavePath to a 1:1 region scaled to 200x200 and asks for the bitmap to
        // be returned inline; getImgFile reads it from the "data" extra under
        // CROP_PHOTO_BY_SYSTEM.
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri uri = Uri.parse("file://" + mSavePath);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);

            intent.putExtra("return-data", true);
            mActivity.startActivityForResult(intent,
                    CROP_PHOTO_BY_SYSTEM);
        } catch (Exception e) {
            Toast.makeText(mContext, "找不到可以裁剪照片的应用",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    // 获取图片文件
    public String getImgFile(int requestCode, Intent data, Context mContext,
                             Activity mActivity) {
        // Any other request code leaves mSavePath as it was, so the previous path is returned.
        switch (requestCode) {
            case TAKE_PHOTO_USING_CAMERA:
                // 扫描图片
                scanLoad(mSavePath, mContext);
                // The captured photo is compressed in place, overwriting the camera's file under
                // the same path.
                ActivityUtil.compressImage(mSavePath, mSavePath);
                break;
            case PICK_PHOTO_FROM_SYSTEM:
                // 选择系统相册 和自定义相册的的图片路径可以从这里获取
                if (data != null) {
                    //需要从资源文件的uri中获取路径
                    Uri uri = data.getData();
                    // The DATA column of the picked row holds the image's file-system path, which
                    // compressImage needs as its source.
                    Cursor cursor = mContext.getContentResolver().query(uri, null,
                            null, null, null);
                    cursor.moveToFirst();
                    try {
                        String oldFilePath = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        // The compressed copy goes to a new timestamped file so the gallery
                        // original is left untouched; a false result or any exception sets the
                        // path to null to signal failure to the caller.
                        mSavePath = External_Storage_Directory_FilePath
                                + getPhotoFileName();
                        if (!ActivityUtil.compressImage(oldFilePath, mSavePath)) {
                            mSavePath = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mSavePath = null;
                    } finally {
                        // Closed in finally so the cursor is released even when reading the column
                        // or compressing throws.
                        cursor.close();
                    }
                }
                // With null data, for example when the pick was cancelled, mSavePath keeps its
                // earlier value.
                break;

            case CROP_PHOTO_BY_SYSTEM:
                if (data != null) {
                    try {
                        // The crop activity put the bitmap in the "data" extra because
                        // "return-data" was true; it is saved as a new PNG-encoded file.
                        Bitmap photo = data.getParcelableExtra("data");
                        mSavePath = External_Storage_Directory_FilePath
                                + getPhotoFileName();
                        saveBitmapToFile(photo, mSavePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        return mSavePath;
    }

    // 保存bitmap到指定路径。
    public static boolean saveBitmapToFile(Bitmap mBitmap, String filepath) {
        boolean iscompress = false;
        if (mBitmap == null || filepath == null
                || (filepath != null && filepath.trim().length() == 0)) {
            iscompress = false;
        } else {
            File file = createFile(filepath);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                iscompress = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                iscompress = false;
            }
        }
        return iscompress;
    }

    // 创建文件 保存图片时用到
    public static File createFile(String path) {
        File file = null;
        if (path != null && (path.trim().length() != 0)) {
            file = new File(path);
            try {
                if (file != null && file.exists()) {
                    file.delete();
                }
                file.createNewFile();

            } catch (Exception e) {
                try {
                    String MFilePath = file.getParent() + "/";
                    File mF = new File(MFilePath);
                    mF.mkdirs();
                    file.createNewFile();
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        }
        return file;
    }

    // 扫描指定路径文件
    private void scanLoad(String path, Context mContext) {
        // Broadcasts a media-scanner request for the file so the new photo appears in the gallery.
        Uri mBitmapUri = Uri.parse("file://" + path);
        if (mBitmapUri != null) {
            Intent mIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mBitmapUri);
            mContext.sendBroadcast(mIntent);
        } else {
            ContentValues mContentValues = new ContentValues();
            mContext.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mContext
                    .getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            mContentValues)));
        }
    }
}
