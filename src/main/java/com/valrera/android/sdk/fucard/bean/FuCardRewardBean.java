package com.valrera.android.sdk.fucard.bean;

/**
 * Draw response; FucardService reports null data to callers as code -1.
 */
public class FuCardRewardBean extends BaseRespBean {
    public FuCardReward data;
}
