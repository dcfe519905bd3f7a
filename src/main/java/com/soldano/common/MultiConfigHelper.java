package com.soldano.common;

import android.content.Context;

import com.peltetra.utils.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 多配置文件（assets 下的 Properties），读取一次后缓存
 */
public class MultiConfigHelper {
    public static final String MULTI_CONFIG_FILE = "multi.config";

    private static volatile Properties multiConfig;

    /**
     * Never null. A null context returns the cached Properties, or a new empty one (not cached)
     * when nothing is loaded yet; an unreadable asset also gives an empty one.
     */
    public static Properties getMultiFile(Context context) {
        if (multiConfig != null) {
            return multiConfig;
        }
        if (context == null) {
            return new Properties();
        }
        synchronized (MultiConfigHelper.class) {
            if (multiConfig == null) {
                Properties properties = new Properties();
                try (InputStream in = context.getAssets().open(MULTI_CONFIG_FILE)) {
                    properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    LogUtil.e("MultiConfigHelper", "读取多配置文件失败", e);
                }
                multiConfig = properties;
            }
        }
        return multiConfig;
    }
}
