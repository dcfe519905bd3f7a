/*
 * Example activity showing how a game drives the ZSwanCore singleton. onCreate builds three
 * buttons, hands the activity to the SDK and starts initialisation with one listener that receives
 * every SDK result. Control then runs through that listener: a successful init (status 1) starts
 * login, and a successful exit (status 1) finishes the activity. Every lifecycle, intent, result,
 * permission and configuration event is passed to the singleton after the framework's own
 * handling.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.listener.TgPlatFormListener;

import java.util.HashMap;

/**
 * Example game: what a game does with the SDK. SplashActivity starts it (meta-data ry.game.activity);
 * it initialises the SDK, logs in, forwards its lifecycle, and on its buttons reports a role, pays and exits.
 */
public class GameActivity extends Activity {
    private static final String TAG = "ExampleGame";

    /**
     * One listener instance serves init, login, logout, pay and exit results. Each callback logs
     * its status and Bundle through print, and only init and exit act on the status.
     */
    private final TgPlatFormListener listener = new TgPlatFormListener() {
        @Override
        public void InitCallback(int status, Bundle data) {
            print("InitCallback", status, data);
            // Login is requested only when init reports status 1; any other status is only logged
            // and no login call is made.
            if (status == 1) {
                ZSwanCore.getInstance().login(GameActivity.this);
            }
        }

        @Override
        public void LoginCallback(int status, Bundle data) {
            print("LoginCallback", status, data);
        }

        @Override
        public void LoginOutCallback(int status, Bundle data) {
            print("LoginOutCallback", status, data);
        }

        @Override
        public void payCallback(int status, Bundle data) {
            print("payCallback", status, data);
        }

        @Override
        public void ExitCallback(int status, Bundle data) {
            print("ExitCallback", status, data);
            if (status == 1) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "Role", new Runnable() {
            public void run() {
                // The role map holds only String values, so numbers such as the level are passed
                // as text.
                HashMap<String, String> role = new HashMap<>();
                role.put("roleId", "r1");
                role.put("rolename", "Hero");
                role.put("roleLevel", "1");
                role.put("serverAccount", "1");
                role.put("areaname", "S1");
                ZSwanCore.getInstance().sendInfoAboutGame("1", role);
            }
        });
        addButton(layout, "Pay", new Runnable() {
            public void run() {
                HashMap<String, String> order = new HashMap<>();
                // The order id appends System.currentTimeMillis() to "order", so each tap sends a
                // different id unless two taps land in the same millisecond.
                order.put("Operator_Id_CusDefine", "order" + System.currentTimeMillis());
                order.put("Amount_Yuan_CusDefine", "6");
                order.put("Goods_Id_CusDefine", "gem60");
                order.put("Goods_Msg_CusDefine", "60 gems");
                ZSwanCore.getInstance().pay(GameActivity.this, order);
            }
        });
        addButton(layout, "Exit", new Runnable() {
            public void run() {
                ZSwanCore.getInstance().exitGame(GameActivity.this);
            }
        });
        setContentView(layout);
        // setContext runs before initSuccess, so the singleton already holds this activity when
        // initialisation is started.
        ZSwanCore.getInstance().setContext(this);
        ZSwanCore.getInstance().initSuccess(listener);
    }

    /**
     * Wraps the Runnable in a click listener and appends the button, so buttons stack top to
     * bottom in the order addButton is called.
     */
    private void addButton(LinearLayout layout, String text, final Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        layout.addView(button);
    }

    /**
     * Static so it needs no instance. The Bundle is concatenated through its toString, and a null
     * Bundle prints as "null".
     */
    static void print(String callback, int status, Bundle data) {
        Log.i(TAG, callback + "(" + status + ", " + data + ")");
    }

    /**
     * Each lifecycle override calls super first and then forwards the same event to the singleton,
     * keeping the SDK in step with this activity.
     */
    @Override
    protected void onStart() { super.onStart(); ZSwanCore.getInstance().onStart(); }

    @Override
    protected void onRestart() { super.onRestart(); ZSwanCore.getInstance().onRestart(); }

    @Override
    protected void onResume() { super.onResume(); ZSwanCore.getInstance().onResume(); }

    @Override
    protected void onPause() { super.onPause(); ZSwanCore.getInstance().onPause(); }

    @Override
    protected void onStop() { super.onStop(); ZSwanCore.getInstance().onStop(); }

    @Override
    protected void onDestroy() { super.onDestroy(); ZSwanCore.getInstance().onDestroy(); }

    @Override
    protected void onNewIntent(Intent intent) { super.onNewIntent(intent); ZSwanCore.getInstance().onNewIntent(intent); }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * Activity results and permission results are forwarded with their arguments unchanged, so the
     * singleton receives the same request codes and data this activity gets.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZSwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZSwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZSwanCore.getInstance().onConfigurationChanged(newConfig);
    }
}
