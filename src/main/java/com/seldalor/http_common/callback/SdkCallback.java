/*
 * Turns raw HTTP callbacks into onSuccess and onFail. A body whose ret equals 1 succeeds, and any
 * other value fails with msg, including a missing ret, which reads as 0. An unparseable body fails
 * with code 4096, and transport errors keep their own code.
 */
package com.seldalor.http_common.callback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkCallback implements BHttpCallback {

    @Override
    public final void onResponse(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int ret = jsonObject.optInt("ret");
            if (ret != 1) {
                onFail(ret, jsonObject.optString("msg"));
            } else {
                onSuccess(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFail(4096, e.toString());
        }
    }

    @Override
    public void onFailure(int ret, IOException e) {
        onFail(ret, e.toString());
    }

    public abstract void onSuccess(JSONObject result);

    public abstract void onFail(int code, String msg);
}
