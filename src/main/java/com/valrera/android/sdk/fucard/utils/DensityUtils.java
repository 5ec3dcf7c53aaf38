/*
 * Pixel helpers: dip2px delegates to Utils, and getScreenWidth reads the display width in pixels.
 */
package com.valrera.android.sdk.fucard.utils;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(Context context, int dpValue) {
        return Utils.dip2px(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
