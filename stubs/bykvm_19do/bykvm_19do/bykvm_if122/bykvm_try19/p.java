/*
 * Stand-in for the GroMore mediation SDK (the ad network is not part of this SDK): only the
 * members the project calls. Ads load at once from what com.valrera.android.stubs.AdFill says.
 */
package bykvm_19do.bykvm_19do.bykvm_if122.bykvm_try19;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.base.TTBaseAd;

/**
 * The mediation's internal ECPM info builder.
 */
public class p {

    public static GMAdEcpmInfo a(AdSlot adSlot, TTBaseAd ad, boolean bidding) {
        return new GMAdEcpmInfo(ad.adNetworkPlatformName, "", ad.preEcpm, bidding ? 1 : 0, "");
    }
}
