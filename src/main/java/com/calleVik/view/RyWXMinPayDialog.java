/*
 * Starts a mini-program payment through the Ipaynow plugin as soon as the dialog is constructed,
 * and turns the plugin's result into a platform callback. The constructor prepares the plugin and
 * its loading view. Then toWXMinpay parses the server response, records orderId and hands the pay
 * string to the plugin, with this dialog registered as the result receiver. onIpaynowTransResult
 * later dismisses the dialog and calls the listener with 1 on success or 2 otherwise. When
 * configured, it also reports the payment using the payInfo and orderId kept from construction.
 */
package com.calleVik.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.soldano.common.DebugUtils;
import com.soldano.common.MultiConfigHelper;
import com.soldano.report.ReportData;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;
import com.calleVik.view.com.RyComDialog;

import java.net.URLEncoder;
import java.sql.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class RyWXMinPayDialog extends RyComDialog implements ReceivePayResult {
  private HashMap<String, String> reqParams = new HashMap<>();
  private IpaynowLoading mLoadingDialog;
  private IpaynowPlugin mIpaynowplugin;

  private Context mContext;
  private String orderId = "";
  private TgPlatFormListener tgPlatFormListener;
  private HashMap<String, String> payInfo;

  public RyWXMinPayDialog(Context context, HashMap<String, String> payInfo, String result,
      TgPlatFormListener listener) {
    super(context);
    this.payInfo = payInfo;
    tgPlatFormListener = listener;
    mContext = context;
    // The plugin is initialised with the caller's context before any other plugin call; the
    // loading dialog taken from it is later passed back as the custom loading view.
    mIpaynowplugin = IpaynowPlugin.getInstance().init(mContext);
    mIpaynowplugin.unCkeckEnvironment();
    mLoadingDialog = mIpaynowplugin.getDefaultLoading();
    getContext().setTheme(OutilTool.getIdByName("ry_min_pay", "style", mContext.getPackageName(),
        mContext));
    // Payment starts inside the constructor, so the listener can receive a callback before show()
    // is ever called.
    toWXMinpay(result);
  }


  /**
   * Expects JSON with a top-level orderID and a pay string at data.res.data. A missing orderID
   * leaves orderId empty, while a missing data or res object throws and takes the failure path.
   */
  private void toWXMinpay(String result) {
    try {
      JSONObject jsonObject = new JSONObject(result);
      orderId = jsonObject.optString("orderID");
      JSONObject res = jsonObject.getJSONObject("data").getJSONObject("res");
      String target = res.getString("data");
      LogUtil.d("目标" + target);
      String mhtReserved = reqParams.get("mhtReserved");
      // URL-encode the reserved field inside the pay data before handing it to the plugin
      if (!TextUtils.isEmpty(mhtReserved) && target.contains(mhtReserved)) {
        target = target.replace(mhtReserved, URLEncoder.encode(mhtReserved));
      }
      mIpaynowplugin.setMiniProgramEnv(0)
          .setCustomLoading(mLoadingDialog)
          .setCallResultReceiver(this)
          .pay(target);
    } catch (Exception e) {
      // Any parse or plugin error closes the dialog, shows a retry toast and reports code 2 with
      // an empty Bundle.
      dismiss();
      e.printStackTrace();
      LogUtil.d("发生异常" + e.getMessage() + e.getLocalizedMessage());
      ToastUtils.showToast(mContext, "支付出错，请重试!");
      tgPlatFormListener.payCallback(2, new Bundle());
    }
  }

  @Override
  public void onIpaynowTransResult(ResponseParams response) {
    dismiss();
    String respCode = response.respCode;
    String errorCode = response.errorCode;
    String desc = response.respMsg;
    StringBuilder resultText = new StringBuilder();
    // The text built here is only logged; the callback below depends on "00" alone.
    switch (respCode) {
      case "00":
        resultText.append("交易状态:成功");
        break;
      case "03":
        resultText.append("交易状态:未知").append("\n").append("原因:").append(desc);
        break;
      case "01":
        resultText.append("交易状态:失败").append("\n").append("错误码:").append(errorCode).append("原因:")
            .append(desc);
        break;
      case "02":
        resultText.append("交易状态:取消");
        break;
      default:
        resultText.append("respCode=").append(respCode).append("\n").append("respMsg=").append(desc);
        break;
    }
    LogUtil.d(resultText.toString());
    // Only "00" yields 1; unknown, failed, cancelled and any other code all report 2.
    tgPlatFormListener.payCallback(respCode.equals("00") ? 1 : 2,
        new Bundle());
    if (respCode.equals("00")) {
      RequestParams params = new RequestParams();
      // rectime is simply the current time in milliseconds.
      params.put("rectime", new Date(System.currentTimeMillis()).getTime());
      DebugUtils.putStatisticsStatus("payfinish", params);
    }
    // Reporting stays off unless the config property isReport is exactly "1"; a missing property
    // reads as "0".
    String isReport = MultiConfigHelper.getMultiFile(mContext)
        .getProperty("isReport", "0");
    if ("1".equals(isReport)) {
      new ReportData().sendReportPay(mContext, payInfo, "微信小程序-现在", orderId);
    }

  }

  @Override
  public void dismiss() {
    super.dismiss();
  }
}
