/*
 * Draggable debug panel that shows a game-info text and a live list of the strings in
 * BaseZHwanCore.bottomPartStrings, colouring keywords and labelling statistics URLs. The
 * constructor inflates the layout, sizes it to 40% of screen width and 50% of height, binds the
 * list and starts a thread that, every five seconds, posts a refresh to the UI thread. The close
 * icon also works as a drag handle. Moves of more than 50 pixels reposition the panel, and two
 * taps within two seconds call the listener and clear isLoop, so the polling loop ends at its next
 * check.
 */
package com.calleVik.view.com;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldano.common.GameInfo;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.CommonAdapter;
import com.peltetra.msdk.api.ViewHolder;
import com.peltetra.msdk.api.listener.ZSResultListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ry_TestView extends RelativeLayout {
    /**
     * Polling flag: set true just before the thread starts and set false on a double tap.
     */
    public boolean isLoop = false;
    /**
     * Last list size seen; the adapter is only notified when the size grows past it.
     */
    private int count = 0;
    private ImageView ivClose;
    private TextView tvInfo;
    private Activity activity;
    /**
     * Each of these is coloured blue wherever it appears in a row, matched as a lowercase regex.
     */
    private String[] keywords = {"&appid=", "pkid=", "&type="};
    private View view;
    private BaseAdapter adapter;
    private ListView lv;
    // 屏幕的宽度和高度
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Raw screen position of the last touch, used as the origin when measuring the next drag step.
     */
    int x = 0;
    int y = 0;
    private boolean isMove = false;
    /**
     * Taps are counted only while each one comes within 2000 ms of the previous tap.
     */
    private int ivCloseClickCount = 0;
    private long clickStartTime = 0;
    /**
     * Game-info text currently shown; the label is updated only when the text changes.
     */
    private String testViewInfo = "";

    public Ry_TestView(Activity context, ZSResultListener zsResultListener) {
        super(context);
        activity = context;

        int layoutId = OutilTool.getIdByName("ry_item_test_view", "layout", context);
        view = LayoutInflater.from(context).inflate(layoutId, null);
        addView(view);

        ivClose = view.findViewById(OutilTool.getIdByName("iv_close", "id", context));
        tvInfo = view.findViewById(OutilTool.getIdByName("tv_info", "id", context));
        lv = view.findViewById(OutilTool.getIdByName("lv", "id", context));

        WindowManager wm = context.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // After addView these are the RelativeLayout params this layout created, so the cast
        // holds. Example: on a 1080x1920 screen the panel is 432x960 and the info text gets 480.
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.4);
        layoutParams.height = (int) (screenHeight * 0.5);
        ViewGroup.LayoutParams infoParams = tvInfo.getLayoutParams();
        infoParams.height = layoutParams.height / 2;
        tvInfo.setLayoutParams(infoParams);


        // The adapter is built on the live list object, so notifyDataSetChanged is enough to show
        // new entries.
        adapter = new CommonAdapter<String>(context, BaseZHwanCore.bottomPartStrings, OutilTool.getIdByName("ry_item_test_simple_list", "layout", context)

        ) {
            @Override
            public void convert(ViewHolder holder, String s) {
                dealInfo(holder, s);
            }
        };
        lv.setAdapter(adapter);

        // Set before getData so the new thread's first loop check passes.
        isLoop = true;
        getData(context);
        ivClose.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        isMove = false;
                        // Returning true on DOWN is needed to keep receiving the MOVE and UP
                        // events of the same gesture.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        int nowX = (int) event.getRawX();
                        int nowY = (int) event.getRawY();
                        int movedX = nowX - x;
                        int movedY = nowY - y;
                        // Each step must exceed 50 pixels. Example: from (100,100) to (130,145)
                        // the distance is sqrt(900+2025), about 54, so the panel moves and that
                        // point becomes the new origin.
                        if (Math.sqrt(movedX * movedX + movedY * movedY) > 50) {
                            // moveView places the panel's right edge at the finger's x and its top
                            // 50 pixels above the finger.
                            moveView(view, (int) event.getRawX(), (int) event.getRawY());
                            x = (int) event.getRawX();
                            y = (int) event.getRawY();
                            isMove = true;
                        }

                        return true;

                    case MotionEvent.ACTION_UP:
                        // Only an UP without any move counts as a tap. Example: taps at 0 ms and
                        // 1500 ms give counts 1 then 2 and fire the listener; a second tap at 2500
                        // ms would reset the count to 1.
                        if (!isMove) {
                            if ((System.currentTimeMillis() - clickStartTime) > 2000) {
                                //两点击事件间隔超过了有效范围，认为该次为第一次点击
                                ivCloseClickCount = 1;
                            } else {
                                ivCloseClickCount++;
                            }
                            clickStartTime = System.currentTimeMillis();
                            if (zsResultListener != null && ivCloseClickCount >= 2) {
                                //双击后回调并停止刷新
                                zsResultListener.onSuccess(null);
                                ivCloseClickCount = 0;
                                isLoop = false;
                            }
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void getData(Activity context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleeping comes first, so the first refresh happens five seconds after creation;
                // an interrupt only prints and the loop goes on.
                while (isLoop) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Views may only be changed on the UI thread, so the refresh is posted to the
                    // activity.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (GameInfo.getInstance() != null && !testViewInfo.equals(GameInfo.getInstance().toString())) {
                                testViewInfo = GameInfo.getInstance().toString();
                                tvInfo.setVisibility(GONE);
                                tvInfo.setText(testViewInfo);
                            }
                            if (lv != null) {
                                int size = BaseZHwanCore.bottomPartStrings.size();
                                // A new size that is not larger than the last one seen does not
                                // trigger a refresh here.
                                if (size > count) {
                                    count = size;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Binds one row into android.R.id.text1. A statistics URL gets a label from the first matching
     * "&type=...&" segment, in the order listed. Example: "...&type=role&id=1" becomes
     * "统计【role】..."; a URL with no listed type gets "统计：".
     */
    private void dealInfo(ViewHolder holder, String s) {
        TextView tvItem = holder.getConvertView().findViewById(android.R.id.text1);
        if (s.contentEquals("http://api.stats.example")) {
            s = "日志：" + s;
        }
        if (isExist(s, "http://api.stats.example")) {
            if (isExist(s, "&type=login&")) {
                s = "统计【login】" + s;
            } else if (isExist(s, "&type=open&")) {
                s = "统计【open】" + s;
            } else if (isExist(s, "&type=entry&")) {
                s = "统计【entry】" + s;
            } else if (isExist(s, "&type=role&")) {
                s = "统计【role】" + s;
            } else if (isExist(s, "&type=level&")) {
                s = "统计【level】" + s;
            } else if (isExist(s, "&type=game_view&")) {
                s = "统计【game_view】" + s;
            } else if (isExist(s, "&type=online&")) {
                s = "统计【online】" + s;
            } else {
                s = "统计：" + s;
            }
        }
        SpannableString text = matcherSearchTitle(Color.BLUE, s, keywords);
        tvItem.setText(text);
    }

    /**
     * 判断字符串中是否匹配正则表达式
     */
    public static boolean isExist(String str, String regex) {

        Pattern pt = Pattern.compile(regex);
        Matcher mt = pt.matcher(str);
        return mt.find();
    }

    /**
     * Matching runs on a lowercase copy so it ignores case, and the positions found are applied as
     * spans to the original text. Each match of each keyword gets its own span.
     */
    public static SpannableString matcherSearchTitle(int color, String text, String[] keywords) {
        String lowerText = text.toLowerCase();
        SpannableString spannableString = new SpannableString(text);
        //遍历关键字数组
        for (String key : keywords) {

            Pattern p = Pattern.compile(key.toLowerCase());
            Matcher m = p.matcher(lowerText);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                spannableString.setSpan(new ForegroundColorSpan(color),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Clamps the panel inside the screen. Example: screen 1080 wide, panel 432, finger x 200 gives
     * l = -232, clamped to 0, so r = 432; finger y 100 gives t = 50.
     */
    private void moveView(View view, int x, int y) {

        int l = x - view.getWidth(); // 左边的距离
        int r = 0;
        int t = 0;
        int b = 0;
        if (l < 0) {
            l = 0;
        }
        if (l > screenWidth - view.getWidth()) {
            l = screenWidth - view.getWidth();
        }
        r = l + view.getWidth(); // 右边的距离
        t = y - 50; // 上边的距离
        if (t < 0) {
            t = 0;
        }
        if (t > screenHeight - view.getHeight()) {
            t = screenHeight - view.getHeight();
        }
        b = t + view.getHeight(); // 下边的距离
        view.layout(l, t, r, b); // 设置悬浮窗口的位置
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return true;
    }

}
