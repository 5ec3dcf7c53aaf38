/*
 * Holds a lucky draw's outcome for the game; the constructor sets code, msg and rewardId, and the
 * other fields keep Java defaults until assigned.
 */
package com.valrera.android.xsbusi.gamemodule;

/**
 * A lucky draw's result for the game.
 */
public class LuckDrawResult {
    public int code;
    public String msg;
    public int rewardId;
    public boolean isJumpWithdraw;
    public int rewardType;
    public String rewardValue;
    public int withdrawId;

    public LuckDrawResult(int code, String msg, int rewardId) {
        this.code = code;
        this.msg = msg;
        this.rewardId = rewardId;
    }
}
