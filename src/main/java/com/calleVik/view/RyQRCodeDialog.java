/*
 * Scans QR codes with the camera and posts each accepted decoded text on the event bus under
 * EVENT_QRCODE_ON_READ. onCreate themes and inflates the layout, sizes the window to match its
 * parent, configures the reader view and wires the album and close buttons. onStart and onStop
 * start and stop the camera together with the dialog. A read always dismisses the dialog, but its
 * text is posted only if at least 2000 ms have passed since the last posted read. The album button
 * either requests storage permission or opens the system image picker on the host activity.
 */
package com.calleVik.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.soldano.common.Constant;
import com.soldano.common.LiveEventBus;
import com.soldano.common.qrCode.qrcodereaderview.QRCodeReaderView;
import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;
import com.calleVik.view.com.RYDialog;

public class RyQRCodeDialog extends RYDialog implements QRCodeReaderView.OnQRCodeReadListener {
    private QRCodeReaderView qrCodeReaderView;
    /**
     * Static, so the 2000 ms window is shared by every instance of this dialog in the process, not
     * just the current one.
     */
    private static long lastQrCodeReadTime;
    private Button albumBtn;
    /**
     * Kept as an Activity because permission requests and startActivityForResult need one. Their
     * results are delivered to that activity, not to this dialog.
     */
    private Activity mActivity;

    public RyQRCodeDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int styleId = OutilTool.getIdByName("ry_style_dialog", "style",
            getContext().getPackageName(), getContext());
        getContext().setTheme(styleId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = ResourceUtil.getLayoutId(getContext(), "ry_qrcode_dialog");
        View view = View.inflate(getContext(), layoutId, null);

        setContentView(view);
        // Cancelable, so the back key also closes the dialog, and the camera is stopped through
        // onStop.
        setCancelable(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        qrCodeReaderView = findViewById(ResourceUtil.getViewId(getContext(), "qrDecoderView"));
        albumBtn = findViewById(ResourceUtil.getViewId(getContext(), "button1"));

        /**添加二维码读取监听器**/
        qrCodeReaderView.setOnQRCodeReadListener(this);

        qrCodeReaderView.setQRDecodingEnabled(true);  // Enable decoding of QR Code

        qrCodeReaderView.setAutofocusInterval(2000L);

        qrCodeReaderView.setTorchEnabled(true);

        qrCodeReaderView.setFrontCamera();

        qrCodeReaderView.setBackCamera();

        // 从相册选择二维码图片
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImageFromAlbum(mActivity);
            }
        });

        ImageView iv_close = findViewById(ResourceUtil.getViewId(getContext(), "iv_close"));
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera runs only between onStart and onStop, which Dialog calls on show and dismiss.
        // Dismissing in onQRCodeRead therefore also stops the camera.
        qrCodeReaderView.startCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        qrCodeReaderView.stopCamera();
    }


    @Override
    public void show() {
        super.show();
        final Window window = getWindow();
        // immersive sticky full screen with hidden status and navigation bars
        final int flags = 5646;
        window.getDecorView().setSystemUiVisibility(flags);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                window.getDecorView().setSystemUiVisibility(flags);
            }
        });
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        LogUtil.e("QRCode", text);
        // dismiss runs before the time check, so a read that is dropped as a repeat still closes
        // the dialog.
        dismiss();
        long currentScanTime = System.currentTimeMillis();
        // Example: a post at 10,000 ms sets the mark. A read at 11,500 ms is only 1,500 ms later,
        // so it is dropped and the mark stays at 10,000. A read at 12,100 ms is then 2,100 ms
        // after the mark and is posted. The first read compares against 0 and passes.
        if (currentScanTime - lastQrCodeReadTime < 2000) {
            return;
        } else {
            lastQrCodeReadTime = currentScanTime;
        }
        // The payload is the raw decoded text, and no parsing happens here.
        LiveEventBus
            .get()
            .with("EVENT_QRCODE_ON_READ")
            .postValue(text);
    }

    public interface QRCodeReadListener {
        public void onQRCodeRead(String text, PointF[] points);
    }

    public interface QRCodeLoginListener {
        public void onQRCodeLoginReturn(String result);
    }

    private void selectImageFromAlbum(Activity activity) {
        try {
            /**检查权限**/
            int permission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
            // Without the permission, the method only requests it and returns, so the picker opens
            // only on a later tap after the permission is granted.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    Constant.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
                return;
            } else {
                /**打开系统相册选择图片**/
                Intent innerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image is delivered to the host activity's onActivityResult under
                // AR_REQUEST_CHOOSE_PHOTO_QRCODE, and this dialog does not receive it.
                activity.startActivityForResult(innerIntent, Constant.AR_REQUEST_CHOOSE_PHOTO_QRCODE);
            }
        } catch (Exception e) {
            // Any exception from the check, the request or the launch is caught and shown as a
            // toast saying the image permission is missing.
            ToastUtils.showToast(activity, "没有获取图片的权限");
            e.printStackTrace();
        }
    }
}
