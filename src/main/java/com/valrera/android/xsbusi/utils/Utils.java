/*
 * Parses numbers from text with 0 for bad input, rounds floats to cents, and hands dip2px and
 * getIntValue on to the fucard Utils.
 */
package com.valrera.android.xsbusi.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {

    public static int dip2px(Context context, int dpValue) {
        return com.valrera.android.sdk.fucard.utils.Utils.dip2px(context, dpValue);
    }

    /**
     * Each getter returns 0 for null or unparsable text.
     */
    public static float getFloatValue(String value) {
        try {
            // Float.parseFloat ignores surrounding whitespace, so " 1.5 " reads as 1.5.
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static double getDoubleValue(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getIntValue(String value) {
        return com.valrera.android.sdk.fucard.utils.Utils.getIntValue(value);
    }

    public static long getLongValue(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rounds to two decimals.
     */
    public static float formatFloatValue(float value) {
        // Goes through Float.toString so rounding starts from the shortest decimal: 1.005f, stored
        // just below 1.005, still rounds to 1.01 rather than 1.00.
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }
}
