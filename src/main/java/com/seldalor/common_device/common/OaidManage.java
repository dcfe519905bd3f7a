/*
 * Starts an asynchronous OAID lookup through the DeviceID library and passes the result to the
 * caller's callback. Nothing is returned directly; the value reaches the caller only when the
 * library calls back.
 */
package com.seldalor.common_device.common;

import android.content.Context;
import android.os.Build;

import com.seldalor.common_device.interfaces.IOaidCallback;
import com.seldalor.common_utils.HmLogUtils;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

public class OaidManage {
    /**
     * Asks for the OAID only above Android O, that is API 27 and up. On older versions the
     * callback is never invoked.
     */
    public static void initOaid(Context context, IOaidCallback oaidCallback) {
        try {
            // oaid初始化
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
                DeviceID.getOAID(context, new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String result) {
                        HmLogUtils.d("oaid 基础库==>" + result);
                        // The callback may be null, in which case the result is only logged.
                        if (oaidCallback != null){
                            oaidCallback.onOaidCallback(result);
                        }
                    }

                    @Override
                    public void onOAIDGetError(Throwable error) {
                       // On failure the callback is not invoked, so the caller keeps its previous
                       // value, e.g. the empty OAID in DeviceInfo.
                       HmLogUtils.d("oaid 基础库==>" + error.toString());
                        error.printStackTrace();
                    }
                });
            }


        } catch (Exception e) {
            // Exceptions thrown while starting the lookup are printed and swallowed.
            e.printStackTrace();
        }
    }
}
