/*
 * Stand-in for the GroMore mediation SDK (the ad network is not part of this SDK): only the
 * members the project calls. Ads load at once from what com.valrera.android.stubs.AdFill says.
 */
package bykvm_19do.bykvm_19do.bykvm_if122.bykvm_19do.bykvm_try19;

import com.bytedance.msdk.base.TTBaseAd;

import java.util.List;

/**
 * The mediation's internal load result: the ready ads, highest bid first.
 */
public class c {
    private final List<TTBaseAd> ready;

    public c(List<TTBaseAd> ready) {
        this.ready = ready;
    }

    private List<TTBaseAd> v() {
        return ready;
    }
}
