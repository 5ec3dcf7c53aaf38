package com.valrera.android.sdk.fucard.bean;

/**
 * Rate rule that applies when the total cards owned falls within cards[0]..cards[1], -1 meaning
 * unbounded.
 */
public class FuCardRule {
    public int[] cards;
    public int rate;
}
