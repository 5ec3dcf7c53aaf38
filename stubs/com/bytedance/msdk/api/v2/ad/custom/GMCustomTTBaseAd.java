/*
 * Stand-in for the GroMore mediation SDK (the ad network is not part of this SDK): only the
 * members the project calls. Ads load at once from what com.valrera.android.stubs.AdFill says.
 */
package com.bytedance.msdk.api.v2.ad.custom;

import com.bytedance.msdk.base.TTBaseAd;

/**
 * An ad of a custom network, loaded by the app's own adapter.
 */
public class GMCustomTTBaseAd extends TTBaseAd {
    private final Object a;

    public GMCustomTTBaseAd(Object adapter, String adNetworkPlatformName, String preEcpm) {
        super(adNetworkPlatformName, preEcpm);
        this.a = adapter;
    }
}
