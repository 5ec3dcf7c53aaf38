package com.valrera.android.sdk.mediation.msdk.adnadapter.gdt;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.valrera.android.xsbusi.XSBusi;

/**
 * The GDT custom network's reward adapter: holds the GDT ad it loaded.
 */
public class GdtCustomerReward {

    public RewardVideoAD mRewardVideoAD;

    /**
     * A GDT ad on the placement that loads nothing, to carry a bidding notice.
     */
    public static RewardVideoAD getEmptyRewardAd(String adId) {
        // Needs XSBusi.context, which is set in the application's onCreate.
        return new RewardVideoAD(XSBusi.context, adId);
    }
}
