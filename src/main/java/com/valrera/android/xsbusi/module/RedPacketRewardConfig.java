package com.valrera.android.xsbusi.module;

import java.util.UUID;

/**
 * A red packet offered to the user; configId tells it apart until it is claimed.
 */
public class RedPacketRewardConfig {
    /**
     * Each construction draws a fresh random id, and a parsed configId replaces it.
     */
    public String configId = UUID.randomUUID().toString();
    public int realSource;
    public int source;
    public float value;
    public boolean antiMode;
    public boolean hasExtraRewardv2;
    public boolean isFullVideo;
    public int times;
    public int index;
    public int type;
}
