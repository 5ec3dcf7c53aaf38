/*
 * Stand-in for the GroMore mediation SDK (the ad network is not part of this SDK): only the
 * members the project calls. Ads load at once from what com.valrera.android.stubs.AdFill says.
 */
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import bykvm_19do.bykvm_19do.bykvm_if122.bykvm_19do.bykvm_try19.c;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.bytedance.msdk.base.TTBaseAd;
import com.valrera.android.stubs.AdFill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A reward video of one placement. Loads at once (on the main looper); a show plays through
 * show, reward verify, complete and close.
 */
public class GMRewardAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    /**
     * The loaded ads, highest bid first.
     */
    private c b;
    private TTBaseAd top;
    private GMRewardedAdListener listener;
    private boolean used;
    private final String requestId = UUID.randomUUID().toString();

    public GMRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(GMAdSlotRewardVideo adSlot, GMRewardedAdLoadCallback callback) {
        final List<TTBaseAd> ads = AdFill.load(adUnitId);
        main.post(() -> {
            if (ads.isEmpty()) {
                callback.onRewardVideoLoadFail(new AdError(20005, "no ad filled"));
                return;
            }
            b = new c(ads);
            top = ads.get(0);
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        });
    }

    public boolean isReady() {
        return top != null && !used;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        if (!isReady()) {
            main.post(() -> listener.onRewardedAdShowFail(new AdError(20006, "ad not ready")));
            return;
        }
        used = true;
        Bundle extra = new Bundle();
        extra.putInt("reward_extra_key_error_code", AdFill.verifyErrorCode);
        final Map<String, Object> data = new HashMap<>();
        data.put("extraInfo", extra);
        main.post(listener::onRewardedAdShow);
        main.post(() -> listener.onRewardVerify(new RewardItem(data)));
        main.post(listener::onVideoComplete);
        main.post(listener::onRewardedAdClosed);
    }

    public GMAdEcpmInfo getShowEcpm() {
        return top == null ? null
                : new GMAdEcpmInfo(top.adNetworkPlatformName, adUnitId, top.preEcpm, 1, requestId);
    }

    public void destroy() {
        used = true;
    }
}
