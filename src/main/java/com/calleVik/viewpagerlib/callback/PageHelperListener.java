/*
 * Callback that BannerViewPager uses to fill each freshly inflated page with its list item and
 * position.
 */
package com.calleVik.viewpagerlib.callback;

import android.view.View;

/**
 * 绑定 BannerViewPager 每一页的数据
 */
public interface PageHelperListener<T> {
    void bindView(View itemView, T data, int index);
}
