/*
 * Stand-in for the GroMore mediation SDK (the ad network is not part of this SDK): only the
 * members the project calls. Ads load at once from what com.valrera.android.stubs.AdFill says.
 */
package com.bytedance.msdk.api;

public class AdError {
    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
