/*
 * Stand-in for the GDT (Tencent ads) SDK's reward video: only the members the project calls. The
 * bidding notices it would send to GDT are written to the log of sent notices instead.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RewardVideoAD {

    /**
     * The notices sent, as "win:{params}" or "loss:{params}".
     */
    public static final List<String> sentNotices = new ArrayList<>();

    private final String posId;

    public RewardVideoAD(Context context, String posId) {
        this.posId = posId;
    }

    public void sendWinNotification(Map<String, Object> params) {
        sentNotices.add("win:" + posId + ":" + params);
    }

    public void sendLossNotification(Map<String, Object> params) {
        sentNotices.add("loss:" + posId + ":" + params);
    }
}
