/*
 * Static helpers that read raw attributes from an AttributeSet by name with a null namespace. Each
 * returns the caller's default, or null for strings and drawables, when the attribute is absent.
 */
package com.obbedor.app.core.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class StyleableUtil {
    public static String TAG="StyleableUtil";
    public static Boolean getBoolean(AttributeSet attrs,String attribute,Boolean defValue) {
        return attrs.getAttributeBooleanValue(null, attribute, defValue);
    }

    public static int getInt(AttributeSet attrs, String attribute, int defValue) {
        return attrs.getAttributeIntValue(null, attribute, defValue);
    }

    /**
     * Uses the same getAttributeIntValue call as getInt.
     */
    public static int getColor(AttributeSet attrs,String attribute,int defValue) {
        return attrs.getAttributeIntValue(null, attribute, defValue);
    }

    public static String getString(AttributeSet attrs,String attribute) {
        return attrs.getAttributeValue(null, attribute);
    }

    public static Drawable getDrawable(Context context,AttributeSet attrs,String attribute) {
        // An id of 0 means the attribute is missing or not a resource reference, so null is
        // returned; a found id is resolved through the context's resources.
        int res = attrs.getAttributeResourceValue(null, attribute, 0);
        if (res > 0) {
            return context.getResources().getDrawable(res);
        }
        return null;
    }
}
