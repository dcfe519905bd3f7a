/*
 * Starts camera capture or gallery selection from an Activity and passes picked results out to
 * registered listeners. Each starter first checks a runtime permission; if it is missing, the
 * starter only requests it and returns, so the caller must start again after the grant. Results
 * reach the Activity's onActivityResult under Constant's request codes, and imagePickSuccess then
 * notifies every listener in the order they were added.
 */
package com.soldano.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;

import java.util.ArrayList;

public class ImagePickerHelper {
    /**
     * Static and shared by every caller. The two-argument selectImageFromAlbum overwrites it,
     * while the one-argument form keeps whatever value was last set.
     */
    public static int MAX_COUNT = 1;

    /**
     * Set by takePhoto to the MediaStore row the camera writes into, so result handling can read
     * the photo from it. Each later takePhoto replaces it.
     */
    public static Uri lastPhotoUri;

    /**
     * 开启拍照上传
     */
    public static void takePhoto(Activity activity) {
        try {
            int cameraPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA}, Constant.PERMISSION_REQUEST_CAMERA);
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.media.action.IMAGE_CAPTURE");
            ContentValues values = new ContentValues();
            // An empty ContentValues inserts a new image row. Passing its URI as EXTRA_OUTPUT
            // makes the camera app write the full-size image there.
            lastPhotoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, lastPhotoUri);
            activity.startActivityForResult(intent, Constant.AR_REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            ToastUtils.showToast(activity, "您的设备暂不支持拍照上传");
            e.printStackTrace();
        }
    }

    public static void selectImageFromAlbum(Activity activity, int maxCount) {
        ImagePickerHelper.MAX_COUNT = maxCount;
        selectImageFromAlbum(activity);
    }

    /**
     * 打开相册选择图片
     */
    public static void selectImageFromAlbum(Activity activity) {
        try {
            int storagePermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constant.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Asks the gallery to allow multiple selection. If this attempt throws, the catch
            // repeats the permission check and retries with a plain pick intent without that
            // extra; only a second failure shows the toast.
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            activity.startActivityForResult(intent, Constant.AR_REQUEST_CHOOSE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                int storagePermission = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constant.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
                    return;
                }
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Constant.AR_REQUEST_CHOOSE_PHOTO);
            } catch (Exception e1) {
                ToastUtils.showToast(activity, "您的设备暂不支持图片上传");
                e1.printStackTrace();
            }
        }
    }

    /**
     * Listeners are called in insertion order, and the same listener added twice is called twice.
     */
    private static final ArrayList<ImagePickerListener> imagePickerListeners = new ArrayList<>();
    public static void addImagePickerListener(ImagePickerListener listener) {
        LogUtil.d("imagePickSuccess add");
        imagePickerListeners.add(listener);
    }

    /**
     * Hands the image URL to each registered listener synchronously on the calling thread.
     */
    public static void imagePickSuccess(String imageurl) {
        LogUtil.d("imagePickSuccess size=" + imagePickerListeners.size(), imageurl);
        for (ImagePickerListener listener : imagePickerListeners) {
            listener.imagePickSuccess(imageurl);
        }
    }
}
