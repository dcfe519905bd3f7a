/*
 * Base dialog that keeps every shown instance in the shared ZsPlatform.dialogs list and orders
 * them by priority. show() dismisses dialogs of higher priority, shows this one, then reshows them
 * so they stay above it. dismiss() removes a dialog from the list, and close() dismisses all of
 * them at once.
 */
package com.calleVik.view.com;

import android.app.Dialog;
import android.content.Context;

import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.utils.LogUtil;
import com.soldano.common.Constant;

import java.util.ArrayList;

public class RYDialog extends Dialog {

  public RYDialog(Context context) {
    super(context);
  }

  /**
   * Set only while close() runs, so dismiss() leaves the list alone during iteration; the list is
   * cleared afterwards instead.
   */
  public static boolean isClosing = false;

  protected void close() {
    isClosing = true;
    for (Dialog dialog : ZsPlatform.dialogs) {
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    }
    ZsPlatform.dialogs.clear();
    isClosing = false;
  }

  @Override
  public void show() {

    try {
      LogUtil.e("showDialog", getClass().toString());
      ArrayList<RYDialog> dialogs = new ArrayList<>();
      LogUtil.e("PopupLevel", ZsPlatform.dialogs.size() + " size ");
      for (RYDialog dialog : ZsPlatform.dialogs) {
        // Dialogs ranked strictly higher are hidden and shown again after this one, except
        // RyHalfScreenWebDialog instances, which stay dismissed.
        if (dialog.getPriority() > getPriority()) {
          if (!(dialog instanceof com.calleVik.view.com.RyHalfScreenWebDialog)) {
            dialogs.add(dialog);
          }
          dialog.dismiss();
        }
      }
      super.show();
      ZsPlatform.dialogs.add(this);
      for (RYDialog dialog : dialogs) {
        dialog.show();
      }
    } catch (Exception e) {
      // On any error the dialog is still shown, but it is not added to the list.
      super.show();
      LogUtil.e("RYDialog", "", e);
    }
  }

  @Override
  public void dismiss() {
    super.dismiss();
    if (!isClosing) {
      ZsPlatform.dialogs.remove(this);
    }
  }

  /**
   * Override to change the rank; only a strictly higher value causes reordering in show().
   */
  public int getPriority() {
    return Constant.DIALOG_PRIORITY_NORMAL;
  }
}
