package com.valrera.android.xsbusi.module;

/**
 * A lucky draw's answer.
 */
public class LuckDraw extends BaseRespBean {
    /**
     * BaseService parses data only once the envelope's code is "0".
     */
    public LuckDrawReward data;
}
