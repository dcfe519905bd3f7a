// Stands in for Alibaba number-auth's PhoneNumberAuthHelper (one-click login): no carrier gateway; number and token derived from the device.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.mobile.auth.gatewayauth.model.LoginPhoneInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** Number from ANDROID_ID and package name; every answer comes on the main thread. */
public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;

    private PhoneNumberAuthHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper(context);
        }
        instance.listener = listener;
        return instance;
    }

    /** Answers the masked number, e.g. "138****1234". */
    public void getLoginMaskPhone(int timeout, final OnLoginPhoneListener phoneListener) {
        final String phone = devicePhone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                phoneListener.onGetLoginPhone(new LoginPhoneInfo(phone.substring(0, 3) + "****" + phone.substring(7)));
            }
        });
    }

    /** Answers the listener with {"code":"600000","msg":...,"token":"phone_auth_<device number>"}. */
    public void getLoginToken(Context ctx, int timeout) {
        final TokenResultListener target = listener;
        final String ret;
        try {
            ret = new JSONObject().put("code", "600000").put("msg", "获取token成功")
                    .put("token", "phone_auth_" + devicePhone())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onTokenSuccess(ret);
                }
            }
        });
    }

    private String devicePhone() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        int n = (androidId + context.getPackageName()).hashCode() & 0x7fffffff;
        return String.format(Locale.US, "138%08d", n % 100000000);
    }
}
