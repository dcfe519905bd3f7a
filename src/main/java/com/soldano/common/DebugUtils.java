/*
 * Collects debug text for a diagnostics view. It reads two asset config files into strings and
 * keeps the last RequestParams uploaded for each statistics node in a static map. It formats
 * per-node upload times and parameters into one report, joins the log lines held by BaseZHwanCore,
 * and compares dotted version strings. All state is static and shared by every caller, so a node
 * shows only the hint until putStatisticsStatus has stored params for it.
 */
package com.soldano.common;

import android.content.Context;

import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class DebugUtils {
    /***
     * 获取信息配置文件内容
     */
    public static String getRZSinfoContent(Context context) {
        // Each line gets a trailing newline, so a two-line file yields "a\nb\n". On a missing
        // asset or read error the exception is logged and the text read so far is returned, which
        // is empty when opening fails.
        StringBuilder content = new StringBuilder();
        try {
            InputStream in = context.getAssets().open(InfoConfigHelper.CONFIG_FILE_NAME);
            if (in != null) {
                InputStreamReader streamReader = new InputStreamReader(in);
                BufferedReader bufReader = new BufferedReader(streamReader);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    content.append(line);
                    content.append("\n");
                }
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e("getRZSinfoContent", content.toString(), e);
        }
        return content.toString();
    }

    /***
     * 获取多配置文件内容
     */
    public static String getRZSmultilContent(Context context) {
        // Same line-by-line read as getRZSinfoContent, but of the asset named by
        // MultiConfigHelper.MULTI_CONFIG_FILE.
        StringBuilder content = new StringBuilder();
        try {
            InputStream in = context.getAssets().open(MultiConfigHelper.MULTI_CONFIG_FILE);
            if (in != null) {
                InputStreamReader streamReader = new InputStreamReader(in);
                BufferedReader bufReader = new BufferedReader(streamReader);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    content.append(line);
                    content.append("\n");
                }
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e("getRZSmultilContent", content.toString(), e);
        }
        return content.toString();
    }

    /**
     * Keyed by node type such as "login" or "payfinish"; a later put for the same key replaces the
     * earlier params, so only the last upload per node is kept.
     */
    private static final HashMap<String, RequestParams> STATISTICS_MAP = new HashMap<>();
    /**
     * Shared formatter for the rectime stamps, using the device's default locale.
     */
    public static SimpleDateFormat normalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static String NO_STATISTICS_HINT = "未触发统计事件";

    public static String getStatisticsInfo() {
        // In the status half, nodes never recorded show NO_STATISTICS_HINT; in the parameter half,
        // a missing key concatenates as the text "null".
        return "激活(open):" + DebugUtils.getStatisticsStatus("open") +
                "\n登录(login):" + DebugUtils.getStatisticsStatus("login") +
                "\n升级(level):" + DebugUtils.getStatisticsStatus("level") +
                "\n创角(role):" + DebugUtils.getStatisticsStatus("role") +
                "\n进服(entry):" + DebugUtils.getStatisticsStatus("entry") +
                "\n在线(online):" + DebugUtils.getStatisticsStatus("online") +
                "\n支付(payfinish):" + DebugUtils.getStatisticsStatus("payfinish") +

                "\n\n进服前(entry_before):" + DebugUtils.getStatisticsStatus("entry_before") +
                "\n进入游戏(game_view):" + DebugUtils.getStatisticsStatus("game_view") +
                "\n登录弹窗(login_view):" + DebugUtils.getStatisticsStatus("login_view") +
                "\n登录性能(login_monitor):" + DebugUtils.getStatisticsStatus("login_monitor") +


                "\n\n最后一次上传的参数:"
                + "\n\n登录(login):\n" + STATISTICS_MAP.get("login")
                + "\n\n升级(level):\n" + STATISTICS_MAP.get("level")
                + "\n\n创角(role):\n" + STATISTICS_MAP.get("role")
                + "\n\n进服(entry):\n" + STATISTICS_MAP.get("entry")
                + "\n\n在线(online):\n" + STATISTICS_MAP.get("online")
                + "\n\n支付(payfinish):\n" + STATISTICS_MAP.get("payfinish")

                + "\n\n进服前(entry_before):\n" + STATISTICS_MAP.get("entry_before")
                + "\n\n进入游戏(game_view):\n" + STATISTICS_MAP.get("game_view")
                + "\n\n登录弹窗(login_view):\n" + STATISTICS_MAP.get("login_view")
                + "\n\n登录性能(login_monitor):\n" + STATISTICS_MAP.get("login_monitor");
    }

    public static void putStatisticsStatus(String nodeType, RequestParams params) {
        STATISTICS_MAP.put(nodeType, params);
    }

    /**
     * rectime is parsed as epoch milliseconds before formatting. Stored params whose rectime is
     * absent or non-numeric make parseLong throw, and a key stored with null params makes
     * requireNonNull throw.
     */
    public static String getStatisticsStatus(String nodeType) {
        if (STATISTICS_MAP.containsKey(nodeType)) {
            RequestParams params = STATISTICS_MAP.get(nodeType);
            return "最后上报时间:" + normalFormat.format(Long.parseLong(Objects.requireNonNull(params).getUrlParam("rectime")));
        }
        return NO_STATISTICS_HINT;
    }


    /**
     * 获取日志内容
     */
    public static CharSequence getLogString() {
        // Walks BaseZHwanCore.logList in its own order, one entry per line, and returns the
        // builder itself as the CharSequence.
        StringBuilder builder = new StringBuilder();
        for (String log : BaseZHwanCore.logList) {
            builder.append(log);
            builder.append("\n");
        }
        LogUtil.e("logStringLength -- " + builder.length() + " size -- " + builder.length());
        return builder;
    }

    /**
     * 比较版本号
     */
    public static int compareVersion(String version1, String version2) {
        // Segments are split on literal dots and compared numerically, and missing trailing
        // segments count as zero. For example, "1.10" vs "1.9" returns 1 at the second segment,
        // and "1.2" vs "1.2.0" returns 0. A non-numeric segment makes parseInt throw
        // NumberFormatException.
        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");
        int maxLength = Math.max(arr1.length, arr2.length);
        for (int i = 0; i < maxLength; i++) {
            int num1 = i < arr1.length ? Integer.parseInt(arr1[i]) : 0;
            int num2 = i < arr2.length ? Integer.parseInt(arr2[i]) : 0;
            if (num1 < num2) {
                return -1;
            } else if (num1 > num2) {
                return 1;
            }
        }
        return 0;
    }

    public static StringBuilder errorInfo = new StringBuilder();
}
