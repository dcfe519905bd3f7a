/*
 * Shows an exit confirmation dialog with two actions. Exit tells the platform plugin that the game
 * exited successfully, then closes the dialog. Continue closes the dialog and reports a cancel to
 * the listener with code 2 and an errorMessage entry. The class extends RyBaseDialog with a
 * RyLoginPresenter and implements RyLoginView, whose callbacks here all have empty bodies.
 */
package com.calleVik.view;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;

import com.peltetra.means.OutilTool;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.sdk.ZsPlatformPlugin;
import com.calleVik.view.imview.RyLoginView;
import com.calleVik.view.presenter.RyLoginPresenter;

/***
 *  RyExitGamesDialog.java==自定义退出弹窗
 */

public class RyExitGamesDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView{

    private final Context context;

    private final TgPlatFormListener listener;

    private final ZsPlatformPlugin platformPlugin;

    public RyExitGamesDialog(Context context, TgPlatFormListener listener, ZsPlatformPlugin platformPlugin, ServiceConnection serviceConnection) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.platformPlugin = platformPlugin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style and layout are looked up by name through OutilTool against the context's
        // package, so those resource names must exist in the host app.
        getContext().setTheme(OutilTool.getIdByName("ry_Mdialog", "style", context.getPackageName(), context));
        View view = View.inflate(context, OutilTool.getIdByName("ry_landport_dialog_exit_game", "layout",
                context.getPackageName(), context), null);
        setContentView(view);

        initView();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        // On the exit path the plugin is told first and the dialog is dismissed afterwards; the
        // listener's ExitCallback is not called on this path.
        findViewById(OutilTool.getIdByName("tv_exit", "id", context.getPackageName(), context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                platformPlugin.exitGameSuccess();
                dismiss();
            }
        });
        findViewById(OutilTool.getIdByName("tv_continue", "id", context.getPackageName(), context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue dismisses first, then passes code 2 and the cancel message to the
                // listener's ExitCallback.
                dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("errorMessage", "退出取消");
                listener.ExitCallback(2, bundle);
            }
        });
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        // The presenter is stored in the inherited presenter field as well as returned, so
        // base-class code that reads the field sees this instance.
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    @Override
    public void onBackPressed() {
        // Back only runs the default dialog handling, so neither the plugin nor the listener is
        // told about it.
        super.onBackPressed();

    }

    @Override
    public void loginOnsuccess(TgPlatFormListener listener, Bundle data) {

    }

    @Override
    public void setOnfailture(int state, String msg) {

    }

    @Override
    public void setAutoAccount(TgPlatFormListener listener, Bundle data, String autoAccount, String autoPass) {

    }

    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle data) {

    }

    @Override
    public void findTempAccountSuccess(Bundle data) {

    }
}
