package com.calleVik.view.imview;

/**
 * 支付页面回调接口（PayPresenter 持有）。
 */
public interface RyPayView {
}
