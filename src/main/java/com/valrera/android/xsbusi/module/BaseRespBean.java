package com.valrera.android.xsbusi.module;

/**
 * Common response envelope.
 */
public class BaseRespBean {
    /**
     * code is text, and BaseService counts only "0" as success.
     */
    public String code;
    public String msg;
}
