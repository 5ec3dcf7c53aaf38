/*
 * Holds a red packet claim's outcome for the game; the six-argument constructor hands on to the
 * seven-argument one, which sets every field but hasExtraRewardv2.
 */
package com.valrera.android.xsbusi.gamemodule;

/**
 * A red packet claim's result for the game.
 */
public class RedPacketRewardResult {
    public int code;
    public String msg;
    public String configId;
    public int type;
    public float amount;
    public int realSource;
    public boolean isVideo;
    public boolean hasExtraRewardv2;

    public RedPacketRewardResult(int code, String msg, String configId, int type, float amount, int realSource) {
        // Passes false for isVideo; hasExtraRewardv2 is set by neither constructor and stays false
        // unless assigned afterwards.
        this(code, msg, configId, type, amount, realSource, false);
    }

    public RedPacketRewardResult(int code, String msg, String configId, int type, float amount, int realSource,
                                 boolean isVideo) {
        this.code = code;
        this.msg = msg;
        this.configId = configId;
        this.type = type;
        this.amount = amount;
        this.realSource = realSource;
        this.isVideo = isVideo;
    }
}
