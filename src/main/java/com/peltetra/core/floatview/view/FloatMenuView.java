/*
 * Draggable floating ball placed over an Activity. A touch either drags the whole view or, if it
 * stays within the touch slop, toggles a menu with user-center and message-center entries. After a
 * drag, and whenever the view's size changes, it snaps to the side its center is nearer and is
 * clamped vertically inside the parent. Menu entries close the menu and open a half-screen web
 * dialog for a URL from Constant. The icon follows the static isRedPacketIcon flag, which
 * setFloatIconView updates and pushes to the ball held by FloatViewManager.
 */
package com.peltetra.core.floatview.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleVik.view.com.RyHalfScreenWebDialog;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.BaseZHwanCore;
import com.soldano.common.Constant;

/**
 * 悬浮球：可拖动，松手后贴边；点击展开菜单（用户中心、消息中心）
 */
public class FloatMenuView extends LinearLayout {
    /** 红包活动开启时悬浮球显示红包图标 */
    public static boolean isRedPacketIcon = false;

    private final Activity activity;
    private final TextView tvBall;
    private final View llMenu;
    private final TextView tvMessageCenter;
    /**
     * Finger's raw screen position and the view's own X/Y at ACTION_DOWN; each move is applied as
     * an offset from these pairs.
     */
    private float downX, downY, startX, startY;
    /**
     * Set once a gesture passes the slop and kept until the next ACTION_DOWN; on ACTION_UP it
     * decides between snap and toggle.
     */
    private boolean isMove;

    public FloatMenuView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        // Inflated into this vertical LinearLayout, so the ball and the menu become its stacked
        // children.
        LayoutInflater.from(activity).inflate(OutilTool.getIdByName("ry_float_menu_view", "layout", activity), this);
        tvBall = findViewById(OutilTool.getIdByName("tv_float_ball", "id", activity));
        llMenu = findViewById(OutilTool.getIdByName("ll_float_menu", "id", activity));
        tvMessageCenter = findViewById(OutilTool.getIdByName("tv_float_message_center", "id", activity));
        findViewById(OutilTool.getIdByName("tv_float_user_center", "id", activity)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeb(Constant.getUserCenterUrl(FloatMenuView.this.activity));
            }
        });
        tvMessageCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared unread count is cleared before opening, so the next menu open shows
                // the plain label.
                BaseZHwanCore.unreadCount = 0;
                openWeb(Constant.getMessageCenterUrl(FloatMenuView.this.activity));
            }
        });
        tvBall.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the view itself moves during the
                        // drag, which would shift view-relative ones.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = getX();
                        startY = getY();
                        isMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Manhattan distance against the slop: with a slop of 24 px, dx=10 and
                        // dy=-16 give 26 > 24, so the drag starts. Once started, isMove keeps
                        // every later move tracking even if the finger returns near the start.
                        if (isMove || Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                            isMove = true;
                            // Offsets from the start position rather than summed steps, so small
                            // errors don't build up.
                            setX(startX + dx);
                            setY(startY + dy);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isMove) {
                            attachToEdge();
                        } else {
                            toggleMenu();
                        }
                        break;
                    default:
                        break;
                }
                // Consuming ACTION_DOWN is what makes the later MOVE and UP events of the gesture
                // arrive here.
                return true;
            }
        });
        refreshIcon();
    }

    /**
     * Static so it works before any ball exists; the stored flag is read by refreshIcon when a
     * ball is built later.
     */
    public static void setFloatIconView(Context context, boolean isRedPacket) {
        isRedPacketIcon = isRedPacket;
        if (FloatViewManager.floatManager != null) {
            FloatViewManager.floatManager.refreshFloatIcon();
        }
    }

    void refreshIcon() {
        // Text and drawable are chosen from the same flag, so they always match.
        tvBall.setText(isRedPacketIcon ? "红包" : "菜单");
        tvBall.setBackgroundResource(OutilTool.getIdByName(isRedPacketIcon ? "ry_float_ball_red_packet" : "ry_float_ball_bg",
                "drawable", activity));
    }

    void closeMenu() {
        llMenu.setVisibility(GONE);
    }

    private void toggleMenu() {
        if (llMenu.getVisibility() == VISIBLE) {
            closeMenu();
        } else {
            // Read each time the menu opens: 3 gives "消息中心(3)", while 0 or less gives the plain
            // label.
            int unread = BaseZHwanCore.unreadCount;
            tvMessageCenter.setText(unread > 0 ? "消息中心(" + unread + ")" : "消息中心");
            llMenu.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Also fires on first layout, when the size goes from zero to measured, and when the menu
        // opens or closes, so the ball re-snaps each time its width changes.
        attachToEdge();
    }

    // 贴到离得近的左边或右边，并留在屏幕内
    private void attachToEdge() {
        // Posted so it runs after the current layout pass, when this view's and the parent's sizes
        // are current.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent == null) {
                    return;
                }
                // Example: parent 1080 wide and view 150 wide at x=600 gives a center of 675 ≥
                // 540, so x=930 (right edge); at x=300 the center is 375 < 540, so x=0.
                float x = getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
                // Clamps Y to [0, parentHeight - height]: parent 1920, view 200, y=1850 gives
                // 1720. If the view is taller than the parent, max forces 0.
                float y = Math.max(0, Math.min(getY(), parent.getHeight() - getHeight()));
                setX(x);
                setY(y);
            }
        });
    }

    private void openWeb(String url) {
        // The menu is closed first so it isn't left open behind the dialog.
        closeMenu();
        // Each tap builds a new dialog with its own RequestManager.
        new RyHalfScreenWebDialog(activity, url, new RequestManager(activity)).show();
    }
}
