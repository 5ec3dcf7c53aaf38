package com.valrera.android.sdk.fucard.bean;

/**
 * Receives the outcome of a getFuCardReward draw, whether success or failure.
 */
public interface FuCardRewardCallback {
    void onFuCardReward(FuCardRewardResult result);
}
