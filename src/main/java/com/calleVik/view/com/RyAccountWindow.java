/*
 * Drops down a popup list of saved accounts, as wide as the display, from which the user picks
 * one. The constructor inflates the layout, configures the popup and binds an AccountAdapter. The
 * adapter's result listener forwards the chosen account to the onPopListener set by
 * setOnChageListListener. After binding, and after every adapter result,
 * setListViewHeightBasedOnChildren resizes the list so that at most three rows are visible.
 */
package com.calleVik.view.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.soldano.common.MultiConfigHelper;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.api.AccountAdapter;
import com.peltetra.msdk.api.UserInfoBean;
import com.peltetra.msdk.api.listener.ZSResultListener;
import com.peltetra.utils.LogUtil;

import java.util.List;

public class RyAccountWindow extends PopupWindow {

  Context context;
  List<UserInfoBean> accountList;
  ListView lv;
  private View.OnClickListener listener;
  private View view;
  private onPopListener onpoplistener;
  private boolean clickOutSideClose = true;

  public RyAccountWindow(Context context, List<UserInfoBean> accountList) {
    super(context);
    this.context = context;
    this.accountList = accountList;
    view = View.inflate(this.context, OutilTool
            .getIdByName("ry_select_account_popup_dialog", "layout",
                context.getPackageName(),
                this.context),
        null);
    // The context must be an Activity, or the cast throws ClassCastException; the width is the
    // full default display width in pixels.
    int width = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth();
    // 设置弹出窗体的View

    if ("0".equals(MultiConfigHelper.getMultiFile(this.context)
        .getProperty("isFullscreen", "0"))) {

      // Immersive full-screen flags apply when isFullscreen is "0", which is also the value used
      // when the property is missing.
      view.setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    this.setContentView(view);
    LogUtil.d(width + "");
    // 设置弹出窗体的宽
    this.setWidth(width);
    // 设置弹出窗体的高
    this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    // 设置弹出窗体可获得焦点
    this.setFocusable(true);
    // 设置点击弹出窗体外部区域可关闭
    this.setOutsideTouchable(true);
    this.update();
    // 实例化一个透明的ColorDrawable
    ColorDrawable dw = new ColorDrawable(0);
    // 设置弹出窗体的背景
    this.setBackgroundDrawable(dw);
    this.setAnimationStyle(OutilTool
        .getIdByName("ry_AnimationPreview", "style", this.context.getPackageName(),
            this.context));
    lv = view
        .findViewById(OutilTool.getIdByName("listaccuont", "id", this.context.getPackageName(),
            this.context));
    // The adapter reports through this listener. onpoplistener must be set before the adapter
    // fires a result, or the callbacks below throw NullPointerException.
    accountAdapter = new AccountAdapter(context, this,
        ((Activity) context).getLayoutInflater(), accountList,
        new ZSResultListener() {
          @Override
          public void onSuccess(Bundle bundle) {
            String user = bundle.getString("account");
            String pass = bundle.getString("upwd");
            boolean istemp = bundle.getBoolean("istemp");
            String phone = bundle.getString("phone");
            // A stored phone number replaces the account name unless it is empty or the literal
            // text "null".
            if (!TextUtils.isEmpty(phone) && !"null".equals(phone)) {
              user = phone;

            }

            // The list height is recomputed from the adapter's current items before the listener
            // is told.
            setListViewHeightBasedOnChildren(lv, accountAdapter);
            onpoplistener.onSucess(user, pass, istemp

            );


          }

          @Override
          public void onFailure(String msg) {
            setListViewHeightBasedOnChildren(lv, accountAdapter);
            onpoplistener.onFailed();

          }
        }
    );
    lv.setAdapter(accountAdapter);
    accountAdapter.notifyDataSetChanged();
    setListViewHeightBasedOnChildren(lv, accountAdapter);
  }

  /**
   * Read at click time by the listener from setClickDismiss, so it can still be changed after that
   * call.
   */
  public void clickOutSideClose(boolean clickOutSideClose) {
    this.clickOutSideClose = clickOutSideClose;
  }

  public void setClickDismiss() {
    // Taps on the root view dismiss the popup only while clickOutSideClose is true.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickOutSideClose) {
          dismiss();
        }
      }
    });
  }


  public View getView() {
    return view;
  }

  AccountAdapter accountAdapter;

  /**
   * Row heights come from fresh views of mAdapter, measured with a zero (unspecified) spec, while
   * the row count comes from the list's own adapter. For example, five rows of 50 px with a 2 px
   * divider give 3 × (50 + 2 − 1) = 153 px. An empty adapter gives height 0, and no adapter leaves
   * the layout unchanged.
   */
  public void setListViewHeightBasedOnChildren(ListView listView, AccountAdapter mAdapter) {
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null) {
      return;
    }
    int totalHeight = 0;
    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
      View listItem = mAdapter.getView(i, null, listView);
      listItem.measure(0, 0); // 计算子项View 的宽高
      if (i < 3)// 多于三个 则只显示三个的高度
      {

        totalHeight += listItem.getMeasuredHeight() + listView.getDividerHeight() -
            1;

      }
    }
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    params.height = totalHeight;
    listView.setLayoutParams(params);
  }

  public void setOnChageListListener(onPopListener listener) {
    this.onpoplistener = listener;
  }

  /**
   * Receives either the picked account (user, password, temporary-account flag) or a failure from
   * the adapter.
   */
  public interface onPopListener {

    void onSucess(String user, String pass, boolean istemp);

    void onFailed();
  }
}
