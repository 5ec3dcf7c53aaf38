/*
 * Holds a times array and a rate array; the init config lists these as forceCfgs.
 */
package com.valrera.android.xsbusi.module;

/**
 * 强制视频规则
 */
public class AdRule {
    public int[] times;
    public int[] rate;
}
