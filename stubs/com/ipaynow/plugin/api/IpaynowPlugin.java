// Stands in for the ipaynow payment plugin (WeChat mini-program pay): no payment here, every pay answers unpaid.
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {
    private static final IpaynowPlugin instance = new IpaynowPlugin();
    /** Set only by a test for the next pay; otherwise every pay is cancelled ("02"). */
    private static ResponseParams nextAnswer;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    /** Test hook: the answer of the next pay only. */
    public static void answerNextPay(String respCode, String errorCode, String respMsg) {
        ResponseParams answer = new ResponseParams();
        answer.respCode = respCode;
        answer.errorCode = errorCode;
        answer.respMsg = respMsg;
        nextAnswer = answer;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public IpaynowLoading getDefaultLoading() {
        return new IpaynowLoading();
    }

    public IpaynowPlugin setMiniProgramEnv(int env) {
        return this;
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String payData) {
        final ReceivePayResult target = receiver;
        ResponseParams answer = nextAnswer;
        nextAnswer = null;
        if (answer == null) {
            answer = new ResponseParams();
            answer.respCode = "02";
            answer.errorCode = "";
            answer.respMsg = "未支付";
        }
        final ResponseParams result = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onIpaynowTransResult(result);
                }
            }
        });
    }
}
