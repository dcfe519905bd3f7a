/*
 * Finds resources by name at runtime. Plain resources go through getIdentifier in the app's own
 * package. Styleable arrays and attribute indexes go through reflection on that package's
 * R$styleable class.
 */
package com.seldalor.common_utils;

import android.content.Context;

/**
 * 按名称查资源 id（包里没有 R 类）
 */
public class ResourceUtils {
    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource matches the name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException, which
        // propagates to the caller.
        return context.getString(getStringId(context, name));
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    /**
     * R$styleable 中的数组，没有 R 类时 null
     */
    public static int[] getStyleableIntArray(Context context, String name) {
        Object value = getStyleableField(context, name);
        return value instanceof int[] ? (int[]) value : null;
    }

    /**
     * R$styleable 中 styleableName_attrName 的下标，没有时 0
     */
    public static int getStyleableFieldId(Context context, String styleableName, String attrName) {
        Object value = getStyleableField(context, styleableName + "_" + attrName);
        // Uses the generated field naming styleableName_attrName; for example, styleable
        // RoundedWebView with attribute radius reads the field RoundedWebView_radius.
        return value instanceof Integer ? (Integer) value : 0;
    }

    private static Object getStyleableField(Context context, String fieldName) {
        try {
            // The class is looked up as packageName + ".R$styleable". If no such class exists, or
            // the field is missing, the catch returns null.
            return Class.forName(context.getPackageName() + ".R$styleable").getField(fieldName).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
