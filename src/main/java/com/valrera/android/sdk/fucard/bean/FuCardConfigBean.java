/*
 * Campaign config: active time window, limits, per-card counts, award entries and fudai count;
 * userLimit is recomputed locally after draws.
 */
package com.valrera.android.sdk.fucard.bean;

import java.util.List;

public class FuCardConfigBean {
    public long startTime;
    public long endTime;
    public int cardLimit;
    public List<FuCard> fuCards;
    public List<FudaiConfig> fuCardAwards;
    public int fudaiNums;
    public int userLimit;
}
