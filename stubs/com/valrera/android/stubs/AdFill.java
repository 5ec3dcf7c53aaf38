package com.valrera.android.stubs;

import com.bytedance.msdk.base.TTBaseAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the ad network stand-in: what the network fills each placement with. A placement that
 * was not told gets one "pangle" ad bidding 1000 cents; one told no ads fails to load.
 */
public class AdFill {

    private static final Map<String, List<TTBaseAd>> fills = new HashMap<>();
    /**
     * The error code the network's reward verification reports (0: verified).
     */
    public static int verifyErrorCode;

    public static synchronized void set(String adUnitId, TTBaseAd... ads) {
        fills.put(adUnitId, Arrays.asList(ads));
    }

    public static synchronized void reset() {
        fills.clear();
        verifyErrorCode = 0;
    }

    public static synchronized List<TTBaseAd> load(String adUnitId) {
        List<TTBaseAd> ads = fills.get(adUnitId);
        return ads == null ? Arrays.asList(new TTBaseAd("pangle", "1000")) : new ArrayList<>(ads);
    }
}
