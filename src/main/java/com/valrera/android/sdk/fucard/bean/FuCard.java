/*
 * One card in the config: 1-based index, count held, and '#'-separated info text.
 */
package com.valrera.android.sdk.fucard.bean;

public class FuCard {
    public int index;
    public int num;
    public String info;
}
