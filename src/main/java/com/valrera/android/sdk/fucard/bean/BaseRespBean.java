/*
 * Shared code, msg and timeStamp fields inherited by the config and reward response beans.
 */
package com.valrera.android.sdk.fucard.bean;

public class BaseRespBean {
    public String code;
    public String msg;
    public long timeStamp;
}
