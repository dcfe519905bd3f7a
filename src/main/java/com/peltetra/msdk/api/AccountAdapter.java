/*
 * Backs the saved-account drop-down shown in a PopupWindow. Each row shows the phone number when
 * there is a real one, otherwise the account name. Tapping a row sends that account's credentials
 * to the listener's onSuccess and closes the popup. Tapping delete removes the entry from the list
 * and from SPUtils storage, then reports the removed account name through onFailure.
 */
package com.peltetra.msdk.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltetra.means.OutilTool;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.api.listener.ZSResultListener;
import com.peltetra.utils.LogUtil;

import java.util.List;

/**
 * 已保存账号的下拉列表：点击一行回填账号密码，点删除从本地记录中移除
 */
public class AccountAdapter extends BaseAdapter {
    private final Context context;
    private final PopupWindow window;
    private final LayoutInflater inflater;
    /**
     * The caller's list object itself is kept, so deletions made here also change the list the
     * caller holds.
     */
    private final List<UserInfoBean> list;
    private final ZSResultListener listener;

    public AccountAdapter(Context context, PopupWindow window, LayoutInflater inflater, List<UserInfoBean> list, ZSResultListener listener) {
        this.context = context;
        this.window = window;
        this.inflater = inflater;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row is inflated; a recycled row is reused, though its two views are
            // still looked up on every call.
            convertView = inflater.inflate(OutilTool.getIdByName("ry_item_account_list", "layout", context), parent, false);
        }
        final UserInfoBean bean = list.get(position);
        TextView tvAccount = convertView.findViewById(OutilTool.getIdByName("tv_account_item", "id", context));
        TextView tvDelete = convertView.findViewById(OutilTool.getIdByName("tv_account_delete", "id", context));
        String phone = bean.getPhone();
        // The text "null" is treated like an empty phone, so a bean whose phone was stored as that
        // text falls back to its account.
        tvAccount.setText(!TextUtils.isEmpty(phone) && !"null".equals(phone) ? phone : bean.getAccount());
        tvAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys account, upwd, istemp and phone are what the listener receives to fill
                // in the login form.
                Bundle bundle = new Bundle();
                bundle.putString("account", bean.getAccount());
                bundle.putString("upwd", bean.getUpwd());
                bundle.putBoolean("istemp", bean.isIstemp());
                bundle.putString("phone", bean.getPhone());
                listener.onSuccess(bundle);
                window.dismiss();
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("删除保存的账号：" + bean.getAccount());
                // The row is removed from the in-memory list and from persisted storage before
                // notifying, so the view, the list and the saved data stay in step.
                list.remove(bean);
                SPUtils.removeUserFromList(context, bean.getAccount());
                notifyDataSetChanged();
                // Here onFailure carries the deleted account name, not an error.
                listener.onFailure(bean.getAccount());
                // With no rows left the popup would be empty, so it closes.
                if (list.isEmpty()) {
                    window.dismiss();
                }
            }
        });
        return convertView;
    }
}
