/*
 * Subtracts in decimal: 0.3 minus 0.1 gives 0.2, not 0.19999999999999998.
 */
package com.valrera.android.xsbusi.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {

    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }
}
