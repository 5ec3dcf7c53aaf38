package com.valrera.android.xsbusi.module;

/**
 * The red packet offered to the game, or why there is none.
 */
public class RedPacketConfigResult {
    public int code;
    public String msg;
    public RedPacketRewardConfig config;

    /**
     * config may be null; check code before reading it.
     */
    public RedPacketConfigResult(int code, String msg, RedPacketRewardConfig config) {
        this.code = code;
        this.msg = msg;
        this.config = config;
    }
}
