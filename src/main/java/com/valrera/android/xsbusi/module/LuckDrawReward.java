package com.valrera.android.xsbusi.module;

/**
 * A lucky-draw reward: type 1 cash to the balance, 2 a timed reward, 3 a withdraw chance.
 */
public class LuckDrawReward {
    public int rewardId;
    public int rewardType;
    /**
     * The amounts are text; Utils getters read unparsable text as 0.
     */
    public String rewardValue;
    public String balance;
    public long expireTimeStamp;
}
