/*
 * Stand-in for the GroMore mediation SDK (the ad network is not part of this SDK): only the
 * members the project calls. Ads load at once from what com.valrera.android.stubs.AdFill says.
 */
package com.bytedance.msdk.api;

public class AdSlot {

    public static class Builder {
        public AdSlot build() {
            return new AdSlot();
        }
    }
}
