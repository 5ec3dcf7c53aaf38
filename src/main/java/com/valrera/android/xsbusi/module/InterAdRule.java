/*
 * Plain data holder pairing an integer rate with an array of times.
 */
package com.valrera.android.xsbusi.module;

/**
 * 插屏广告规则
 */
public class InterAdRule {
    public int rate;
    public int[] times;
}
