package com.calleVik.view.presenter;

/**
 * Presenter 基类，V 为页面回调接口；子类自己保存页面引用。
 */
public abstract class RyBasePresenter<V> {
}
