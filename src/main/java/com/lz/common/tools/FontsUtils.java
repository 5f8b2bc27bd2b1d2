package com.lz.common.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 全局字体
 */
public class FontsUtils {

    /**
     * Replaces the static Typeface field named staticTypefaceFieldName (e.g. "SANS_SERIF") with
     * the font in assets at fontAssetName, so every view using that typeface draws with it. If the
     * font or the field cannot be had, the system font stays.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Log.e("FontsUtils", "setDefaultFont: " + e);
        }
    }
}
