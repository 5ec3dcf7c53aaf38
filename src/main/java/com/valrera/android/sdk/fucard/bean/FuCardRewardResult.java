package com.valrera.android.sdk.fucard.bean;

/**
 * Outcome handed to FuCardRewardCallback: code 0 with fuCardReward on success; otherwise the
 * failure code or -1 with a message and a null reward.
 */
public class FuCardRewardResult {
    public int code;
    public String msg;
    public FuCardReward fuCardReward;

    public FuCardRewardResult(int code, String msg, FuCardReward fuCardReward) {
        this.code = code;
        this.msg = msg;
        this.fuCardReward = fuCardReward;
    }
}
