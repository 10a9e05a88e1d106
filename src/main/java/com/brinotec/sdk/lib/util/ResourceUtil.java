/*
 * Looks up resource ids by name at runtime in the calling context's own package, covering each
 * resource type, so callers need no compile-time R references. Each lookup goes through
 * Resources.getIdentifier. It returns 0 when the context is null or when no resource of that name
 * and type exists. getResourceDeclareStyleableIntArray instead reads a styleable array from the
 * package's generated R class by reflection.
 */
package com.brinotec.sdk.lib.util;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtil {
    public static int getLayoutId(Context context, String layoutName) {
        // Resolves against the context's package. With package "com.example.app", the name
        // "yy_activity_web_full" is looked up among that package's layouts.
        return context != null ? context.getResources().getIdentifier(layoutName, "layout", context.getPackageName()) : 0;
    }

    public static int getStringId(Context context, String name) {
        return context != null ? context.getResources().getIdentifier(name, "string", context.getPackageName()) : 0;
    }

    public static String getString(Context context, String name) {
        // A null context returns the string "0". A name with no string resource yields id 0, and
        // getString then throws Resources.NotFoundException.
        return context != null ? context.getResources().getString(ResourceUtil.getStringId(context, name)) : "0";
    }

    public static int getDrawableId(Context context, String name) {
        return context != null ? context.getResources().getIdentifier(name, "drawable", context.getPackageName()) : 0;
    }

    public static int getStyleId(Context context, String name) {
        return context != null ? context.getResources().getIdentifier(name, "style", context.getPackageName()) : 0;
    }

    public static int getStyleableId(Context context, String name) {
        return context != null ? context.getResources().getIdentifier(name, "styleable", context.getPackageName()) : 0;
    }

    public static int getAnimId(Context context, String animName) {
        return context != null ? context.getResources().getIdentifier(animName, "anim", context.getPackageName()) : 0;
    }

    public static int getId(Context context, String idName) {
        return context != null ? context.getResources().getIdentifier(idName, "id", context.getPackageName()) : 0;
    }

    public static int getColorId(Context context, String colorName) {
        return context != null ? context.getResources().getIdentifier(colorName, "color", context.getPackageName()) : 0;
    }

    public static int getDimenId(Context context, String dimenName) {
        return context != null ? context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName()) : 0;
    }

    public static int getAttrId(Context context, String attrName) {
        return context != null ? context.getResources().getIdentifier(attrName, "attr", context.getPackageName()) : 0;
    }


    public static int[] getResourceDeclareStyleableIntArray(Context context, String name) {
        try {
            // Loads the nested styleable class of the context's package by name. getFields covers
            // only its public fields.
            Class<?> styleableClass = Class.forName(context.getPackageName() + ".R$styleable");
            for (Field field : styleableClass.getFields()) {
                if (field.getName().equals(name)) {
                    // The field is static, hence get(null). Array fields of a declare-styleable
                    // hold its attribute ids.
                    return (int[]) field.get(null);
                }
            }
        } catch (Throwable e) {
        }
        // Reached on any failure: a null context, a missing class, or a name that matches no
        // field. A non-array field throws ClassCastException, which is also caught and ends here.
        return null;
    }

}
