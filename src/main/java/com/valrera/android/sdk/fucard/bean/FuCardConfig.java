/*
 * Config response whose data FucardService caches and reads.
 */
package com.valrera.android.sdk.fucard.bean;

public class FuCardConfig extends BaseRespBean {
    public FuCardConfigBean data;
}
