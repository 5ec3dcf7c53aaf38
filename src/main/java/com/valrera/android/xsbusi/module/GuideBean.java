package com.valrera.android.xsbusi.module;

/**
 * The guide bubble: its phase and the two values it shows.
 */
public class GuideBean {
    public int phase;
    /**
     * Both values are kept as strings and are null when absent.
     */
    public String firstValue;
    public String secondValue;
}
