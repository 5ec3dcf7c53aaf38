/*
 * Stand-in for the GroMore mediation SDK (the ad network is not part of this SDK): only the
 * members the project calls. Ads load at once from what com.valrera.android.stubs.AdFill says.
 */
package com.bytedance.msdk.base;

/**
 * One network's ad in a mediation load: its network and its bid in cents.
 */
public class TTBaseAd {
    public final String adNetworkPlatformName;
    public final String preEcpm;

    public TTBaseAd(String adNetworkPlatformName, String preEcpm) {
        this.adNetworkPlatformName = adNetworkPlatformName;
        this.preEcpm = preEcpm;
    }
}
