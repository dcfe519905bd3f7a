/*
 * ViewPager whose setPageListener installs an adapter. The adapter inflates itemLayoutId for each
 * page, hands the view, its item and its position to the PageHelperListener, and removes the view
 * when the pager drops the page.
 */
package com.calleVik.viewpagerlib.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calleVik.viewpagerlib.callback.PageHelperListener;

import java.util.List;

/**
 * 轮播 ViewPager：每页由 itemLayoutId 填充，再交给 PageHelperListener 绑定数据
 */
public class BannerViewPager extends ViewPager {

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setPageListener(final int itemLayoutId, final List<T> data, final PageHelperListener<T> listener) {
        // Each call replaces the adapter. The adapter reads the caller's list directly, so the
        // count and the items come from that list at the time of use.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is inflated afresh, not recycled; attachToRoot is false because the
                // view is added to the container only after binding.
                View itemView = LayoutInflater.from(container.getContext()).inflate(itemLayoutId, container, false);
                listener.bindView(itemView, data.get(position), position);
                container.addView(itemView);
                // The page view itself is the key object, and isViewFromObject compares it by
                // identity.
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
