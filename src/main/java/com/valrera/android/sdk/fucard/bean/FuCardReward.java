package com.valrera.android.sdk.fucard.bean;

/**
 * Draw result: card index and new count, or fudai totals when fudaiNums is non-zero.
 */
public class FuCardReward {
    public int index;
    public int num;
    public String info;
    public int fudaiNums;
    public int userFudaiNums;
}
