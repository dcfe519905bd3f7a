/*
 * A full-width PopupWindow that lists saved phone numbers from a UserInfoBean list. Tapping a row
 * dismisses the popup and reports that row's phone and token through OnPopListener.onSuccess.
 * Tapping a row's delete icon removes the entry from the list and rewrites the saved phone list
 * through SPUtils. It then resizes the list and reports onFailure. The ListView height is
 * recomputed at construction and after every removal, so at most three rows are visible.
 */
package com.calleVik.view.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldano.common.MultiConfigHelper;
import com.peltetra.means.OutilTool;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.api.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已保存手机号的下拉列表（同 RyAccountWindow）：点选回填手机号，删除一项后从保存的列表中去掉并清空输入框。
 */
public class RyPhoneWindow extends PopupWindow {

    private final Context context;
    /**
     * Holds the caller's list object itself, so deletions made here also change the caller's list.
     * A null list becomes a new empty list.
     */
    private final List<UserInfoBean> phoneList;
    private final ListView lv;
    private final PhoneAdapter adapter = new PhoneAdapter();
    private OnPopListener onPopListener;
    private boolean clickOutSideClose = true;

    public RyPhoneWindow(Context context, List<UserInfoBean> phoneList) {
        super(context);
        this.context = context;
        this.phoneList = phoneList == null ? new ArrayList<UserInfoBean>() : phoneList;
        View view = View.inflate(context, OutilTool.getIdByName("ry_select_account_popup_dialog", "layout", context), null);
        // Applies when the config property isFullscreen is "0" or absent, because absent defaults
        // to "0". The popup's content view then asks for hidden status and navigation bars in
        // immersive mode.
        if ("0".equals(MultiConfigHelper.getMultiFile(context).getProperty("isFullscreen", "0"))) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(view);
        // Width is the display width in pixels. The cast requires an Activity context and throws
        // ClassCastException for any other context.
        setWidth(((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable, with outside touches enabled, so a tap outside the popup can close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(OutilTool.getIdByName("ry_AnimationPreview", "style", context));
        lv = view.findViewById(OutilTool.getIdByName("listaccuont", "id", context));
        lv.setAdapter(adapter);
        // The first sizing uses the initial list; an empty list gives the ListView a height of 0.
        setListViewHeight();
    }

    public void clickOutSideClose(boolean clickOutSideClose) {
        this.clickOutSideClose = clickOutSideClose;
        setOutsideTouchable(clickOutSideClose);
    }

    public void setOnPopListener(OnPopListener listener) {
        this.onPopListener = listener;
    }

    // 最多显示三行的高度
    private void setListViewHeight() {
        // Each row is measured with no size limits, and its height plus one divider is added.
        // Example: rows of 120 px and a divider of 2 px give 3 × 122 = 366 for three or more
        // items, 244 for two and 122 for one.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount() && i < 3; i++) {
            // A null convertView makes getView inflate a fresh row for measuring; only that row's
            // height is used.
            View item = adapter.getView(i, null, lv);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight() + lv.getDividerHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight;
        lv.setLayoutParams(params);
    }

    private void removePhone(int position) {
        // The position is the one captured when the row was bound. notifyDataSetChanged below
        // rebinds the rows, so later rows pick up their shifted positions.
        phoneList.remove(position);
        // 重新保存剩下的手机号（最新的在前）
        SPUtils.clearPhoneList(context);
        // Entries are re-added from the end toward index 0, so phoneList.get(0) is the last phone
        // saved.
        for (int i = phoneList.size() - 1; i >= 0; i--) {
            SPUtils.putPhoneToList(context, phoneList.get(i).getPhone(), phoneList.get(i).getToken());
        }
        adapter.notifyDataSetChanged();
        setListViewHeight();
        // An emptied list closes the popup, and onFailure below still fires afterwards.
        if (phoneList.isEmpty()) {
            dismiss();
        }
        // Here onFailure signals a deletion, not an error. It follows every removal, including the
        // one that empties the list.
        if (onPopListener != null) {
            onPopListener.onFailure();
        }
    }

    private class PhoneAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return phoneList.size();
        }

        @Override
        public Object getItem(int position) {
            return phoneList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, but both click listeners are set again on every bind, so a
            // recycled row never keeps an old bean or position.
            View item = convertView != null ? convertView
                    : View.inflate(context, OutilTool.getIdByName("ry_item_select_phone", "layout", context), null);
            final UserInfoBean bean = phoneList.get(position);
            ((TextView) item.findViewById(OutilTool.getIdByName("tv_phone", "id", context))).setText(bean.getPhone());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener gets the selected phone and
                    // token.
                    dismiss();
                    if (onPopListener != null) {
                        onPopListener.onSuccess(bean.getPhone(), bean.getToken(), false);
                    }
                }
            });
            item.findViewById(OutilTool.getIdByName("iv_delete", "id", context)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePhone(position);
                }
            });
            return item;
        }
    }

    public interface OnPopListener {
        /**
         * The third argument is always false from this class.
         */
        void onSuccess(String phone, String token, boolean b);

        void onFailure();
    }
}
