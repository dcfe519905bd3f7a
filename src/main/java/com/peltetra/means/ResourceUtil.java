/*
 * Maps a resource name to its id in the context's own package. Each public method only fixes the
 * resource type passed to getId.
 */
package com.peltetra.means;

import android.content.Context;

/**
 * 按名称取资源 id，找不到时返回 0
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    /**
     * Looks only in the context's own package, and getIdentifier returns 0 when nothing matches.
     * OutilTool.getIdByName accepts an explicit package instead.
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
