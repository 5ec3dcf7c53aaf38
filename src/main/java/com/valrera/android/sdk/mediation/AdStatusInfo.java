/*
 * An immutable snapshot of a slot's state, where the ECPM is only reachable while an ad is ready.
 */
package com.valrera.android.sdk.mediation;

/**
 * A slot's load state and, when an ad is ready, the top ad's ECPM.
 */
public class AdStatusInfo {

    public static class TopAdInfo {
        private final double ecpm;

        TopAdInfo(double ecpm) {
            this.ecpm = ecpm;
        }

        public double getEcpm() {
            return ecpm;
        }
    }

    private final boolean ready;
    private final boolean loading;
    private final double ecpm;

    public AdStatusInfo(boolean ready, boolean loading, double ecpm) {
        this.ready = ready;
        this.loading = loading;
        this.ecpm = ecpm;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLoading() {
        return loading;
    }

    public TopAdInfo getATTopAdInfo() {
        // Returns null unless ready, so callers must check for null before calling getEcpm. The
        // stored ecpm stays hidden while not ready.
        return ready ? new TopAdInfo(ecpm) : null;
    }
}
