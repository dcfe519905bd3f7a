/*
 * Callback pair that reports the outcome of a test payment, passing back the payment map in either
 * case.
 */
package com.peltetra.msdk.api.listener;

import java.util.HashMap;

/**
 * 体验服支付结果，回传游戏传入的支付信息
 */
public interface FakePayResultListener {
    void onSuccess(HashMap<String, String> infos);

    void onFailed(HashMap<String, String> infos);
}
