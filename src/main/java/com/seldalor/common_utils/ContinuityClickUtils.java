/*
 * Wraps a view click listener to detect a burst of rapid taps. Clicks no more than 1000 ms apart
 * raise a counter, and when it reaches the threshold the burst callback fires and the counter
 * restarts. Every click, including the one that fires the burst, is still passed on to the
 * optional plain listener.
 */
package com.seldalor.common_utils;

import android.view.View;

public class ContinuityClickUtils implements View.OnClickListener{

    private int mClickCount = 0;
    private int mMaxClickCount;
    private View.OnClickListener mOnClickListener;
    private OnContinutyClickListener mContinutyClickListener;

    public ContinuityClickUtils(int maxClickCount,OnContinutyClickListener continutyClickListener,View.OnClickListener onClickListener){
        mMaxClickCount = maxClickCount;
        mOnClickListener = onClickListener;
        mContinutyClickListener = continutyClickListener;
    }

    public ContinuityClickUtils(int maxClickCount,OnContinutyClickListener continutyClickListener){
        this(maxClickCount,continutyClickListener,null);
    }

    private long lastClickTime = 0;
    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The first click of a burst leaves the count at 0, so with maxClickCount 3 the callback
        // fires on the fourth quick click. A threshold of 0 or less fires on every click.
        if(currentTime - lastClickTime <= 1000){
            mClickCount++;
        }else{
            mClickCount = 0;
        }
        lastClickTime = currentTime;
        if(mClickCount>=mMaxClickCount){
            HmLogUtils.d("连续点击触发了");
            mClickCount = 0;
            if(mContinutyClickListener!=null){
                mContinutyClickListener.OnContinuityClick();
            }
        }
        if(mOnClickListener!=null){
            mOnClickListener.onClick(v);
        }
    }


    public void setOnClickListener(View.OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }
    public void setOnContinutyClickListener(OnContinutyClickListener continutyClickListener){
        mContinutyClickListener = continutyClickListener;
    }

    public interface OnContinutyClickListener{
        public void OnContinuityClick();
    }
}
