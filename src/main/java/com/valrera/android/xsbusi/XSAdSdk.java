/*
 * showAd is the single path for every ad. It first enforces a reward-video cooldown stored in
 * DataCenter, then asks AdVideoHelper for a slot and shows on AdVideoHelper's main activity.
 * Finally it turns the slot's listener events into the caller's four callbacks. showRewardVideo
 * and showInterDelay build a minimal AdData for it. reportAdsInfo sends slot details as one logged
 * event.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * The ads facade: shows an ad through the slot AdVideoHelper picks, on the main activity.
 */
public class XSAdSdk {

    /**
     * The value is the last reward video start time, stored as a string from XSSdk.getCurrentTime.
     */
    private static final String KEY_LAST_VIDEO_TIME = "LAST_REWARD_VIDEO_TIME";
    /**
     * The delay in milliseconds that showInterDelay waits before showing.
     */
    private static final long INTER_DELAY = 1000;

    public interface OnAdShowListner {
        void error(String code, AdData adData);

        void startPlay(AdData adData);

        void reward(boolean reward, AdData adData);
    }

    public interface VideoRewardCallback {
        void onAdError();

        void onAdCD();

        void onAdPlay();

        void onAdOver();
    }

    public static void onGameStart() {
        UnityNative.OnEvent("AD_GAME_START");
    }

    public static void showAd(final AdData adData, final VideoRewardCallback callback) {
        // Only reward videos are checked against the cooldown and update its timestamp.
        final boolean rewardVideo = AdVideoHelper.REWARD_VIDEO.equals(adData.getType());
        // The config value is multiplied by 1000 before being compared with time differences. For
        // example, a value of 30 gives 30000.
        long cd = ServiceManager.getService(InitConfigService.class).getVideoCD() * 1000L;
        // Worked case: with cd 30000, a stored start of 100000 and a current time of 120000, the
        // difference is 20000, which is below 30000. So onAdCD fires and nothing is shown. cdIgnor
        // skips the check.
        if (rewardVideo && !adData.isCdIgnor()
                && XSSdk.getCurrentTime() - Utils.getLongValue(DataCenter.getString(KEY_LAST_VIDEO_TIME, null)) < cd) {
            callback.onAdCD();
            return;
        }
        IAdVideoService service = AdVideoHelper.getInstance().getAdVideoService(adData);
        // A null service means no slot exists for this AdData, and the caller only hears
        // onAdError.
        if (service == null) {
            callback.onAdError();
            return;
        }
        Activity activity = AdVideoHelper.mainActivity.get();
        service.showVideo(activity, adData, new OnAdShowListner() {
            @Override
            public void error(String code, AdData data) {
                // The slot's error code is logged as an AD_ERROR event before the caller is told.
                UnityNative.OnEvent("AD_ERROR:" + code);
                callback.onAdError();
            }

            @Override
            public void startPlay(AdData data) {
                // The cooldown starts when playback begins, not when the reward arrives.
                if (rewardVideo) {
                    DataCenter.putString(KEY_LAST_VIDEO_TIME, XSSdk.getCurrentTime() + "");
                }
                callback.onAdPlay();
            }

            @Override
            public void reward(boolean reward, AdData data) {
                // This checks the verify flag on the outer adData, not on the listener's data. A
                // reward whose verify flag was cleared is reported as an error.
                if (reward && adData.isVerify()) {
                    callback.onAdOver();
                } else {
                    callback.onAdError();
                }
            }
        });
    }

    private static AdData adData(int source, String type) {
        // The source number serves as both id and source. Bidding and adSourceId stay null, verify
        // stays true and cdIgnor stays false.
        AdData adData = new AdData();
        adData.setId(source + "");
        adData.setSource(source + "");
        adData.setType(type);
        return adData;
    }

    public static void showRewardVideo(int source, VideoRewardCallback callback) {
        showAd(adData(source, AdVideoHelper.REWARD_VIDEO), callback);
    }

    /**
     * Shows an interstitial a moment later.
     */
    public static void showInterDelay(final int source) {
        // The post goes to the main looper, so the show runs on the UI thread INTER_DELAY later,
        // whichever thread called.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // An interstitial is not a reward video, so it skips the cooldown, and every outcome
            // is ignored.
            showAd(adData(source, AdVideoHelper.INTERSTITIAL), new VideoRewardCallback() {
                @Override
                public void onAdError() {
                }

                @Override
                public void onAdCD() {
                }

                @Override
                public void onAdPlay() {
                }

                @Override
                public void onAdOver() {
                }
            });
        }, INTER_DELAY);
    }

    public static void reportAdsInfo(String requestId, String adType, String videoType, AdData adData) {
        // Request and slot details are packed into one JSON object and sent as an ADS_INFO event.
        JSONObject info = new JSONObject();
        info.put("requestId", requestId);
        info.put("adType", adType);
        info.put("videoType", videoType);
        info.put("source", adData.getSource());
        info.put("adSourceId", adData.getAdSourceId());
        info.put("bidding", adData.getBidding());
        UnityNative.OnEvent("ADS_INFO", info.toJSONString());
    }
}
