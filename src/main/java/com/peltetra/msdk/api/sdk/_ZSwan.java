/*
 * Concrete ZsPlatform that hooks reporting into platform init and the activity lifecycle, logs in
 * through the inherited request manager and handles exit locally. Init starts ZsReport,
 * CloudGameEvent and push, then reports to the listener; login posts the request and hands the
 * response to loginGetCallBack. Exit sends logout and online-status requests, clears the stored
 * session and reports ExitCallback right away. The lifecycle forwards cast the inherited context
 * to Activity too.
 */
package com.peltetra.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldano.cloud.CloudGameEvent;
import com.soldano.common.push.RyPushHelper;
import com.soldano.report.ZsReport;
import com.peltetra.core.RequestCallBack;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.listener.TgQQvipListener;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;
import com.calleVik.view.RyBaseDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class _ZSwan extends ZsPlatform {

    /**
     * Holds the listener given at construction; initPaltform takes a parameter of the same name,
     * which shadows this field.
     */
    protected TgPlatFormListener platFormListener;

    public _ZSwan(Context context, TgPlatFormListener platListener) {
        super(context, platListener);
        this.platFormListener = platListener;
    }

    /**
     * Requires context to be an Activity, since both report calls cast it. It always reports
     * InitCallback status 1, with isExit passed as isexit.
     */
    @Override
    protected void initPaltform(TgPlatFormListener platFormListener, boolean isExit) {
        //初始化统计
        ZsReport.getInstance().onCreate((Activity) context);
        // The init callback fires only after ZsReport, CloudGameEvent and push init have all
        // returned without throwing.
        CloudGameEvent.getInstance().onCreate((Activity) context);
        RyPushHelper.getInstance().init(context);
        Bundle data = new Bundle();
        data.putBoolean("isexit", isExit);
        platFormListener.InitCallback(1, data);
    }

    @Override
    protected void loginPaltform(RequestParams params, LoginInfomayi info, int type) {
        // The inherited flag is cleared before every login attempt.
        upingData25g = false;
        // The type argument is not used; 1 is always passed, so loginGetCallBack sees type 1 for
        // every login made here.
        loginToMy(params, info, 1);
        LogUtil.e("zss", "ZSWan");

    }

    /**
     * Success hands the raw response and type to the inherited loginGetCallBack; failures go to
     * the inherited initListener, not to platFormListener.
     */
    private void loginToMy(RequestParams params, LoginInfomayi info, int type) {
        requestManager.loginPlatformRequst(params, "", "", "", info, new RequestCallBack() {

            @Override
            public void onRequestSuccess(String message) {
                loginGetCallBack(message, type);
            }

            @Override
            public void onRequestError(String message) {
                Bundle b = new Bundle();
                b.putString("errorMessage", message);
                // An error or a timeout reports LoginCallback status 2 with the text under
                // errorMessage.
                initListener.LoginCallback(2, b);
            }

            @Override
            public void onRequestTimeout(String message) {
                // Delegates to onRequestError of this same callback object.
                onRequestError(message);
            }

        }, false);

    }

    /**
     * polling_judge, payPaltform, game_more_realname, game_more_realname_login,
     * overTimePlatfromDeal and chooseThirdLogin all have empty bodies, so a call to any of them
     * does nothing in this class.
     */
    @Override
    protected void polling_judge() {

    }


    @Override
    protected void payPaltform(RequestParams params, Context mContext, HashMap<String, String> hashMap, JSONObject cp) {

    }


    @Override
    protected void game_more_realname() {

    }

    @Override
    protected void game_more_realname_login(Bundle bundle, int type) {

    }

    @Override
    protected void overTimePlatfromDeal() {

    }

    @Override
    protected void chooseThirdLogin(String channelname, Bundle bundle, RyBaseDialog dialog) {

    }

    @Override
    public void exitGame(Context mContext) {
        super.exitGame(mContext);
    }

    /**
     * Does not wait for the server: the logout handlers are empty, and the session is cleared and
     * ExitCallback reported as soon as both requests are issued.
     */
    public void exit(TgPlatFormListener listener) {
        requestManager.logout(LoginInfomayi.zhognshangToken, new RequestCallBack() {
            @Override
            public void onRequestError(String errorMsg) {
            }

            @Override
            public void onRequestSuccess(String jsonStrObj) {
            }

            @Override
            public void onRequestTimeout(String jsonStrObj) {
            }
        },true);
        requestManager.statisticsOnline(false, context);
        // Token becomes empty and age -1 whatever the server later replies.
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.age = -1;
        // Always status 1 with an empty Bundle; a null listener would throw here after the session
        // is already cleared.
        listener.ExitCallback(1, new Bundle());
    }

    /**
     * Never calls platListener, so a caller waiting on it gets no reply.
     */
    @Override
    public void tgpla_qq_members(HashMap<String, String> map, TgQQvipListener platListener) {

    }


    /**
     * Each of these lifecycle overrides runs the ZsPlatform version first, then forwards the same
     * event to ZsReport with context cast to Activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        ZsReport.getInstance().onStart((Activity) context);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ZsReport.getInstance().onRestart((Activity) context);
    }

    @Override
    public void onResume() {
        super.onResume();
        ZsReport.getInstance().onResume((Activity) context);
    }

    @Override
    public void onPause() {
        super.onPause();
        ZsReport.getInstance().onPause((Activity) context);
    }

    @Override
    public void onStop() {
        super.onStop();
        ZsReport.getInstance().onStop((Activity) context);
    }

    /**
     * onNewIntent, onActivityResult and onWindowFocusChanged only call the parent and report
     * nothing to ZsReport.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZsReport.getInstance().onDestroy((Activity) context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Like exitGame above, this and zhuxiao below only delegate to ZsPlatform.
     */
    @Override
    public void sendInfoAboutGame(String function, HashMap<String, String> hashMap) {
        super.sendInfoAboutGame(function, hashMap);
    }

    @Override
    public void zhuxiao(Context context) {
        super.zhuxiao(context);
    }

}
