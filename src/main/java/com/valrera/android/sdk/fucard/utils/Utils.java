/*
 * Static helpers for a process-wide fast-click check, dp-to-pixel conversion and integer parsing
 * that returns a default instead of throwing.
 */
package com.valrera.android.sdk.fucard.utils;

import android.content.Context;

public class Utils {

    private static long clickTimeStamp;

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // A tap under 500 ms after the previous one is fast. The time is stored either way, so a
        // run of rapid taps keeps being rejected.
        boolean res = currentTime - clickTimeStamp < 500;
        clickTimeStamp = currentTime;
        return res;
    }

    public static int dip2px(Context context, int dpValue) {
        if (context == null) {
            // With no context the value is returned unscaled.
            return dpValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // The added 0.5 rounds to the nearest pixel, for example 3 dp at density 1.5 gives 4.5 +
        // 0.5, which is 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getIntValue(String value) {
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
        }
        // Null or non-numeric input yields 0.
        return 0;
    }
}
