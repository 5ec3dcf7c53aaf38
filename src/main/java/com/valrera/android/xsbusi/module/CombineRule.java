package com.valrera.android.xsbusi.module;

/**
 * 红包合成率规则: times is the {from, to} range of red packets, -1 leaving a side open.
 */
public class CombineRule {
    /**
     * Example: {3, -1} has no upper bound, and {-1, 5} has no lower one.
     */
    public int[] times;
    public int rate;
}
