/*
 * Holds times, startScore and scoreRate; the init config lists these as luckyDrawRules.
 */
package com.valrera.android.xsbusi.module;

/**
 * 抽奖分数规则
 */
public class LuckyDrawRules {
    public int[] times;
    public int startScore;
    public int scoreRate;
}
