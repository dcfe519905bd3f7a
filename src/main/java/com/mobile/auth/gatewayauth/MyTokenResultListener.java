/*
 * Receives the phone-number authentication token and also acts as the login view for the server
 * login that the token starts. A successful token result goes to RyLoginPresenter.phoneAuthLogin,
 * and the presenter reports back through setOnfailture, loginOnsuccess or registOnsuccess on this
 * same object. On success the phone and token are saved, and the account fields are returned to
 * LoginAuthActivity as RESULT_OK before it finishes. On failure a dialog that the user cannot
 * cancel is shown, and LoginInfomayi's token and age are cleared.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mobile.auth.gatewayauth.model.TokenRet;
import com.soldano.common.GlobalVar;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.utils.LogUtil;
import com.calleVik.view.com.RyShowActionDialog;
import com.calleVik.view.imview.RyLoginView;
import com.calleVik.view.presenter.RyLoginPresenter;

public class MyTokenResultListener implements TokenResultListener, RyLoginView {

	/**
	 * The presenter is built with this object as its view, so its results come back to the
	 * callbacks below.
	 */
	public MyTokenResultListener(LoginAuthActivity loginAuthActivity, String maskPhone) {
		mLoginAuthActivity = loginAuthActivity;
		mMaskPhone = maskPhone;
		presenter = new RyLoginPresenter(this);

	}

	private final LoginAuthActivity mLoginAuthActivity;
	String mMaskPhone;
	/**
	 * Holds the last parsed token result. setOnfailture reads its token for the retry, so
	 * onTokenSuccess or onTokenFailed must have run before the presenter reports a failure.
	 */
	TokenRet tokenRet;
	RyLoginPresenter presenter;
	/**
	 * Created on the first failure and then reused, so later failures never stack a second dialog.
	 */
	RyShowActionDialog actionDialog;

	@Override
	public void onTokenSuccess(final String ret) {
		LogUtil.d("MyTokenResultListener onTokenSuccess");
		tokenRet = TokenRet.fromJson(ret);
		// Only code "600000" starts the server login. Any other code that reaches this callback is
		// logged and otherwise ignored.
		if ("600000".equals(tokenRet.getCode())) {
			LogUtil.d("获取Token成功");
			// The application context from ZsPlatform is passed here, while the retry in
			// setOnfailture passes the activity.
			presenter.phoneAuthLogin(ZsPlatform.context
					, ZsPlatform.requestManager
					, tokenRet.getToken()
					, mMaskPhone
					, ZSwanCore.getInstance().platformInitListener);
		}
	}

	@Override
	public void onTokenFailed(final String ret) {
		LogUtil.d("MyTokenResultListener onTokenFailed: " + ret);
		tokenRet = TokenRet.fromJson(ret);
		LogUtil.e("MyTokenResultListener onTokenFailed: " + tokenRet.getMsg());

		if (this.actionDialog == null) {
			this.actionDialog = new RyShowActionDialog(mLoginAuthActivity);
		}
		// A dialog that is already visible keeps its first message. setCancelable(false) stops the
		// back key from dismissing it.
		if (!this.actionDialog.isShowing()) {
			this.actionDialog.show();
			actionDialog.setActionText(tokenRet.getMsg() + "，请切换到其他登录方式");
			actionDialog.setCancelable(false);
		}
		// Clearing the shared token and setting age to -1 drops the login state held in
		// LoginInfomayi.
		LoginInfomayi.zhognshangToken = "";
		LoginInfomayi.age = -1;

	}

	@Override
	public void setOnfailture(int codeFailture, String codeMsg) {
		// Code 3 gets one retry while GlobalVar.isOnceLoginByToken is set. The flag is cleared
		// first, so a second code-3 failure falls into the dialog branch instead of looping. Code
		// 1, or code 3 without the flag, shows the dialog; any other code does nothing.
		if (3 == codeFailture) {
			if (GlobalVar.isOnceLoginByToken) {
				GlobalVar.isOnceLoginByToken = false;
				// The saved phone list is cleared before the retry reuses the token from the last
				// result.
				SPUtils.clearPhoneList(mLoginAuthActivity);
				LogUtil.d("一键登录v2：token登录失败,使用一键登录");
				presenter.phoneAuthLogin(mLoginAuthActivity
						, ZsPlatform.requestManager
						, this.tokenRet.getToken()
						, mMaskPhone
						, ZSwanCore.getInstance().platformInitListener);
			}else {
				if (actionDialog == null) {
					actionDialog = new RyShowActionDialog(mLoginAuthActivity);
				}
				if (!actionDialog.isShowing()) {
					actionDialog.show();
					actionDialog.setActionText(codeMsg + "，请切换到其他登录方式");
					actionDialog.setCancelable(false);
				}
				LoginInfomayi.zhognshangToken = "";
				LoginInfomayi.age = -1;
			}
		} else if (1 == codeFailture) {
			if (actionDialog == null) {
				actionDialog = new RyShowActionDialog(mLoginAuthActivity);
			}
			if (!actionDialog.isShowing()) {
				actionDialog.show();
				actionDialog.setActionText(codeMsg + "，请切换到其他登录方式");
				actionDialog.setCancelable(false);
			}
			LoginInfomayi.zhognshangToken = "";
			LoginInfomayi.age = -1;
		}
	}

	/**
	 * No-op; this listener takes no action for this view callback.
	 */
	@Override
	public void setAutoAccount(TgPlatFormListener platFormListener, Bundle data, String token, String agreement_type_master) {

	}

	@Override
	public void loginOnsuccess(TgPlatFormListener platFormListener, Bundle ldata) {
		LogUtil.d("一键登录成功222：" + ldata.getString("uid"));
		// The phone and token are added to the saved list first, then the bundle's strings are
		// copied into the result Intent that LoginAuthActivity hands back to its caller.
		SPUtils.putPhoneToList(mLoginAuthActivity, ldata.getString("phone"), ldata.getString("token"));
		Intent data = new Intent();
		data.putExtra("realNameLimitData", ldata.getString("realNameLimitData"));
		data.putExtra("uid", ldata.getString("uid"));
		data.putExtra("account", ldata.getString("account"));
		data.putExtra("token", "" + ldata.getString("token"));
		data.putExtra("phone", ldata.getString("phone"));
		mLoginAuthActivity.setResult(Activity.RESULT_OK, data);
		mLoginAuthActivity.finish();
	}

	@Override
	public void registOnsuccess(TgPlatFormListener ilistener, Bundle ldata) {
		// Same result handling as loginOnsuccess, but for a newly registered account.
		LogUtil.e("zss", "一键登录注册：" + ldata.getString("uid"));
		SPUtils.putPhoneToList(mLoginAuthActivity, ldata.getString("phone"), ldata.getString("token"));
		Intent data = new Intent();
		data.putExtra("realNameLimitData", ldata.getString("realNameLimitData"));
		data.putExtra("uid", ldata.getString("uid"));
		data.putExtra("account", ldata.getString("account"));
		data.putExtra("token", ldata.getString("token"));
		data.putExtra("phone", ldata.getString("phone"));
		mLoginAuthActivity.setResult(Activity.RESULT_OK, data);
		mLoginAuthActivity.finish();
	}

	/**
	 * No-op; this flow does nothing with a temporary account.
	 */
	@Override
	public void findTempAccountSuccess(Bundle data) {

	}
}
