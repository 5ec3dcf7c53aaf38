package com.valrera.android.sdk.fucard.bean;

/**
 * Award entry; FucardService reads the award text of the entry with index 3.
 */
public class FudaiConfig {
    public int index;
    public String award;
    public String info;
    public int num;
}
