/*
 * Keeps a pool of GMRewardAd instances for one reward-video placement, starting a load when none
 * is ready and showing the first ready one on request. Each load goes through an AdLoadListener,
 * whose callbacks clear the loading flag and discard failed ads. They also auto-show when a caller
 * asked to wait, and once the ad is cached they send a win or loss bidding notice built from a
 * ready-ad list read by reflection. Each show attaches an AdPlayListener, which reports eCPM,
 * starts the next load, forwards errors and the reward to the caller's listener, and destroys the
 * ad on close or failure. The fields loadStart, loading, waitForPlay, listener and adData are
 * shared by these load and show paths.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import bykvm_19do.bykvm_19do.bykvm_if122.bykvm_try19.p;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomTTBaseAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.bytedance.msdk.base.TTBaseAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.msdk.adnadapter.gdt.GdtCustomerReward;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.patch.PatchHelper;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Reward-video slot on one placement id (getInstance: the second) that keeps loaded GMRewardAd instances, reloads
 * after each show and reports bidding results to GDT.
 */
public class GMADRewardManager2 implements IAdVideoService {
    /**
     * Single shared instance for the second reward placement, built on the first getInstance call.
     */
    private static GMADRewardManager2 adManager;
    /**
     * Wall-clock millis when the current load round began, with 0 meaning no round is timed. Load
     * and show both refuse a new load until more than 10 seconds have passed since this value.
     * With 0 the gap is the whole epoch time, so that check passes.
     */
    private volatile long loadStart = 0L;
    /**
     * Main-thread handler used for the 30-second timeout that clears loading.
     * removeCallbacksAndMessages(null) on it drops every pending post.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a load is in flight. getReadyReward returns null while it is set, so nothing is
     * shown during a load. It is cleared by any load callback or by the 30-second timeout.
     */
    private boolean loading = false;
    /**
     * The caller's data and listener for a pending play request are set only through
     * updateListener and read by the load callbacks.
     */
    private AdData adData;
    private XSAdSdk.OnAdShowListner listener;
    /**
     * When true, onRewardVideoCached shows the ad at once to the stored listener and adData.
     */
    private volatile boolean waitForPlay = false;
    /**
     * Ads that are loading or loaded and not yet shown. showRewardedVideo takes out the one it
     * shows, and cleanRewardAd takes out destroyed ones.
     */
    private List<GMRewardAd> mRewardVideoAds = new ArrayList<>();
    /**
     * Ads whose load failed stay in mRewardVideoAds until the next successful load destroys them
     * through clearFailedAd.
     */
    private List<GMRewardAd> mFailedAds = new ArrayList<>();
    private final String adId;
    private final String videoType;

    public static GMADRewardManager2 getInstance() {
        if (adManager == null) {
            adManager = new GMADRewardManager2(GMAdID.getReward2AdId(), "GMReward2");
        }
        return adManager;
    }

    /**
     * A reward slot on the placement adId; getInstance() is the one on the second placement.
     */
    public GMADRewardManager2(String adId, String videoType) {
        this.adId = adId;
        this.videoType = videoType;
    }

    /**
     * 加载激励视频广告
     */
    public void loadRewardAd(AdData adData, XSAdSdk.OnAdShowListner lis, boolean waitToPlay) {
        // Loads only when getReadyReward gives null and more than 10 seconds have passed since
        // loadStart. Otherwise the call does nothing and the given listener is not stored.
        if (getReadyReward() == null) {
            if (System.currentTimeMillis() - loadStart > 10*1000) {
                // The ad is bound to the activity held in AdVideoHelper.mainActivity. The
                // AdLoadListener constructor runs as an argument, so loading is set and the
                // timeout armed before loadAd runs.
                GMRewardAd rewardAd = new GMRewardAd(AdVideoHelper.mainActivity.get(), adId);
                rewardAd.loadAd(getAdSlot(), new AdLoadListener(rewardAd));
                onAdLoadStart();
                // The new ad joins the pool at once, so getReadyReward finds it once it reports
                // ready.
                mRewardVideoAds.add(rewardAd);
                // Stores the request so that the cached callback auto-plays when waitToPlay is
                // true.
                updateListener(waitToPlay, lis, adData);
            }
        }
    }

    /**
     * Returns the first pool ad, in insertion order, whose isReady() is true. It returns null when
     * a load is in flight, the pool is empty or no ad is ready.
     */
    private GMRewardAd getReadyReward() {
        if (loading) {
            return null;
        }
        for (GMRewardAd rewardAd : mRewardVideoAds) {
            if (rewardAd.isReady()) {
                return rewardAd;
            }
        }
        return null;
    }

    /**
     * Keeps the earliest start of a round: a later load while loadStart is set leaves it
     * unchanged, so the load-time event measures from the first start.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    /**
     * Built fresh for each load. The custom-data map carries this manager's placement id under
     * KEY_CUSTOM_ADID_4GDT, and bid notification is switched on.
     */
    private GMAdSlotRewardVideo getAdSlot() {
        Map<String, String> params = new HashMap<>();
        params.put(GMAdID.KEY_CUSTOM_ADID_4GDT, adId);
        return new GMAdSlotRewardVideo.Builder()
                .setUserID(UnityNative.getPhoneID())//用户id
                .setOrientation(1)
                .setMuted(false)//是否静音设置
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().setGDTAutoPlayMuted(false).build()) //优量汇个性化参数设置
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build()) //百度广告参数
                .setCustomData(params)
                .setBidNotify(true)
                .build();
    }


    /**
     * Runs after each cache callback when the config flag is on. The first ready ad's pre-eCPM
     * becomes ex. If that ad's network name is GDTBIDDING_ADNETWORKNAME a win notice is sent,
     * otherwise a loss notice with ex as the winning price. Any exception, including a null eCPM
     * info, ends the report silently.
     */
    private void checkGDTBiddingReport(GMRewardAd rewardAd) {
        try {
            if (!ServiceManager.getService(InitConfigService.class).isGdtBidReport()) {
                return;
            }
            List<TTBaseAd> readyAds = catchReadyAds(rewardAd);
            if (readyAds != null && !readyAds.isEmpty()) {
                GMAdEcpmInfo gdtEcpm = getGMAdEcpmInfo(readyAds.get(0));
                int ex = (int) Utils.getFloatValue(gdtEcpm.getPreEcpm());
                if (GMAdID.GDTBIDDING_ADNETWORKNAME.equals(gdtEcpm.getAdNetworkPlatformName())) {//优化上报
                    Map<String, Object> param = new HashMap<>();
                    int pri = 0;
                    // The loss price is the second ready ad's eCPM when there is one. With one ad
                    // and ex above 50 it is ex minus 10 to 49, so ex 100 gives 51 to 90. At 50 or
                    // below it equals ex.
                    if (readyAds.size() > 1) {
                        GMAdEcpmInfo gdtEcpmCSJ = getGMAdEcpmInfo(readyAds.get(1));
                        pri = (int) Utils.getFloatValue(gdtEcpmCSJ.getPreEcpm());
                    } else if (ex > 50) {
                        pri = ex - (new Random().nextInt(40) + 10);
                    } else {
                        pri = ex;
                    }
                    param.put("expectCostPrice", ex);
                    param.put("highestLossPrice", pri);
                    // The win notice is sent only when the bidding ad's RewardVideoAD can be
                    // reached through reflection.
                    RewardVideoAD ad = findGDTBiddingRewardVideoAd(readyAds);
                    if (ad != null) {
                        ad.sendWinNotification(param);
                    }
                } else {//优量汇竞败上报
                    Map<String, Object> param = new HashMap<>();
                    param.put("winPrice", ex);
                    // adnId is 1 only when the winner's platform name is exactly "gdt", and 2 for
                    // any other name.
                    if ("gdt".equals(gdtEcpm.getAdNetworkPlatformName())) {
                        param.put("adnId", "1");
                    } else {
                        param.put("adnId", "2");
                    }
                    param.put("lossReason", 1);
                    RewardVideoAD ad = findGDTBiddingRewardVideoAd(readyAds);
                    // With no bidding ad among the ready ads, the notice goes through the object
                    // GdtCustomerReward.getEmptyRewardAd returns for this placement id, and
                    // lossReason becomes 2. Nothing is sent if that is null as well.
                    if (ad == null) {
                        ad = GdtCustomerReward.getEmptyRewardAd(adId);
                        param.put("lossReason", 2);
                    }
                    if (ad != null) {
                        ad.sendLossNotification(param);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes the first ready ad whose network name matches GDTBIDDING_ADNETWORKNAME and reads the
     * private field a declared on GMCustomTTBaseAd. It returns the mRewardVideoAD of the
     * GdtCustomerReward stored there. It returns null when nothing matches, the field is null, or
     * reflection or the cast throws.
     */
    private RewardVideoAD findGDTBiddingRewardVideoAd(List<TTBaseAd> readyAds) {
        try {
            for (TTBaseAd ad : readyAds) {
                if (GMAdID.GDTBIDDING_ADNETWORKNAME.equals(getGMAdEcpmInfo(ad).getAdNetworkPlatformName())) {
                    Field field = GMCustomTTBaseAd.class.getDeclaredField("a");
                    field.setAccessible(true);
                    GdtCustomerReward customerReward = (GdtCustomerReward) field.get(ad);
                    if (customerReward != null) {
                        return customerReward.mRewardVideoAD;
                    }
                    // only the first bidding ad is checked
                    break;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    // bykvm_19do.bykvm_19do.bykvm_if122.bykvm_19do.bykvm_try19.c
    private List<TTBaseAd> catchReadyAds(GMRewardAd ad) {
        // Reads GMRewardAd's private field b and invokes the no-argument method v of the class
        // named above on it, casting the result to the ready-ad list. Any reflection failure
        // returns null, which each caller treats as no ready ads.
        try {
            Class<?> configClass = Class.forName("bykvm_19do.bykvm_19do.bykvm_if122.bykvm_19do.bykvm_try19.c");
            Method method = configClass.getDeclaredMethod("v");
            method.setAccessible(true);
            Field field = GMRewardAd.class.getDeclaredField("b");
            field.setAccessible(true);
            Object c = field.get(ad);
            return (List<TTBaseAd>) method.invoke(c);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds eCPM info for one ad through p.a with a default AdSlot, giving null if that throws.
     */
    private GMAdEcpmInfo getGMAdEcpmInfo(TTBaseAd ad) {
        try {
            return p.a(new AdSlot.Builder().build(), ad, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Supplies checkAdStatus with the first ready ad's eCPM info. It gives null when the list
     * cannot be read or is empty.
     */
    private GMAdEcpmInfo checkECPM(GMRewardAd rewardAd) {
        try {
            List<TTBaseAd> readyAds = catchReadyAds(rewardAd);
            if (readyAds == null || readyAds.isEmpty()) {
                return null;
            }
            return getGMAdEcpmInfo(readyAds.get(0));
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The ad leaves the pool before it is destroyed, so even a failed destroy keeps it out of
     * getReadyReward's search.
     */
    private void cleanRewardAd(GMRewardAd ad) {
        mRewardVideoAds.remove(ad);
        try {
            ad.destroy();
        } catch (Exception e) {
        }
    }

    /**
     * cleanRewardAd removes from mRewardVideoAds, not mFailedAds, so the list being looped over is
     * not changed inside the loop. It is emptied afterwards.
     */
    private void clearFailedAd() {
        try {
            for (GMRewardAd ad : mFailedAds) {
                cleanRewardAd(ad);
            }
            mFailedAds.clear();
        } catch (Exception e) {
        }
    }

    /**
     * One callback object per load, tied to its GMRewardAd so that failure handling and bidding
     * notices act on that ad.
     */
    private class AdLoadListener implements GMRewardedAdLoadCallback {
        private GMRewardAd rewardAd;

        public AdLoadListener(GMRewardAd ad) {
            this.rewardAd = ad;
            // Marks loading and replaces any pending timeout with a new 30-second one, so loading
            // is cleared even if no callback arrives.
            loading = true;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                loading = false;
            }, 30 * 1000);
        }

        @Override
        public void onRewardVideoLoadFail(AdError adError) {
            // Resets loadStart to 0 so a reload can start at once, and reports the error code to
            // any waiting listener. The ad is then parked in mFailedAds while staying in the pool.
            loading = false;
            handler.removeCallbacksAndMessages(null);
            loadStart = 0;
            if (listener != null) {
                listener.error("" + adError.code, adData);
            }
            mFailedAds.add(rewardAd);
        }

        @Override
        public void onRewardVideoAdLoad() {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            // The loaded ad comes off the failed list first, so clearFailedAd does not destroy it.
            mFailedAds.remove(rewardAd);
            clearFailedAd();
            UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");

        }

        @Override
        public void onRewardVideoCached() {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            // A waiting play request is served as soon as the ad is cached. showRewardedVideo then
            // clears the request through updateListener.
            if (waitForPlay) {
                showRewardedVideo(adData, listener);
            }
            // Load time is measured from the earliest onAdLoadStart of the round. loadStart then
            // returns to 0, so the next load is not held by the 10-second gap.
            UnityNative.OnEvent("ADLOAD_REWARD_TIME:" + adId + ":" + (System.currentTimeMillis() - loadStart));
            loadStart = 0;
            checkGDTBiddingReport(rewardAd);
        }
    }

    /**
     * 展示激励视频广告
     */
    public void showRewardedVideo(AdData adData, XSAdSdk.OnAdShowListner listner) {
        // The ready ad leaves the pool before it is shown, so a second call cannot show it again.
        // The listener is attached and the show made on the UI thread.
        GMRewardAd rewardAd = getReadyReward();
        if (rewardAd != null) {
            // Clears any waiting request, so a later cache callback does not show a second ad.
            updateListener(false, null, null);
            mRewardVideoAds.remove(rewardAd);
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardAd.setRewardAdListener(new AdPlayListener(adData, listner, rewardAd));
                    rewardAd.showRewardAd(AdVideoHelper.mainActivity.get());
                }
            });
            return;
        } else {
            // With no ready ad: if more than 10 seconds have passed since loadStart, a load is
            // started that auto-plays when cached. Otherwise error 2005 is reported at once, but
            // the request is still stored as waiting so the load in flight can still play it.
            if (System.currentTimeMillis() - loadStart > 10*1000) {
                loadRewardAd(adData, listner, true);
            } else {
                listner.error("2005", adData);
                updateListener(true, listner, adData);
            }
        }
        // Reached only when no ad was ready, because the ready path returns early.
        UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW");
    }

    /**
     * Sets the wait flag, listener and data together. Passing false and nulls cancels a pending
     * request.
     */
    public void updateListener(boolean wait, XSAdSdk.OnAdShowListner lis, AdData adData) {
        waitForPlay = wait;
        listener = lis;
        this.adData = adData;
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showRewardedVideo(adData, listner);
    }

    @Override
    public AdStatusInfo checkAdStatus() {
        // ready follows getReadyReward, so it is false during a load even if an older ad is ready.
        // eCPM is the first ready ad's pre-eCPM over 100, so 250 gives 2.5, and 0 when unknown.
        GMRewardAd rewardAd = getReadyReward();
        boolean ready = false;
        double ecpm = 0.0;
        if (rewardAd != null) {
            ready = true;
            GMAdEcpmInfo ecpmInfo = checkECPM(rewardAd);
            if (ecpmInfo != null) {
                ecpm = Utils.getFloatValue(ecpmInfo.getPreEcpm()) / 100.0f;
            }
        }
        return new AdStatusInfo(ready, loading, ecpm);
    }

    @Override
    public void clearPlay() {
        updateListener(false, null, null);
    }

    @Override
    public void preLoad() {
        // Drops any waiting request, then starts a load with no listener, under the same 10-second
        // gap rule.
        clearPlay();
        loadRewardAd(null, null, false);
    }

    @Override
    public String getVideoType() {
        return videoType;
    }

    /**
     * Callbacks for a single show, holding the ad and the caller that asked for it.
     */
    private class AdPlayListener implements GMRewardedAdListener {
        /**
         * Lets the click event fire only once per show.
         */
        private volatile boolean hasClick;

        /**
         * Set on close and written into onRewardVerify's event text.
         */
        private volatile boolean hasClose;

        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;
        private GMRewardAd rewardAd;

        public AdPlayListener(AdData adData, XSAdSdk.OnAdShowListner lis, GMRewardAd rewardAd) {
            this.adData = adData;
            this.listner = lis;
            this.rewardAd = rewardAd;
        }

        @Override
        public void onRewardedAdShow() {
            hasClick = false;
            if (rewardAd != null) {
                // Show eCPM goes to AdVideoHelper. When adData is present, the bid price and
                // source id are stored on it before reportAdsInfo.
                GMAdEcpmInfo showEcpm = rewardAd.getShowEcpm();
                if (showEcpm != null) {
                    AdVideoHelper.getInstance().onVideoPlay(showEcpm.getPreEcpm());
                    if (adData != null) {
                        float ecpm = Utils.getFloatValue(showEcpm.getPreEcpm()) / 100.0f;
                        // bidding request types
                        if (showEcpm.getReqBiddingType() == 1
                                || showEcpm.getReqBiddingType() == 2) {
                            adData.setBidding("" + ecpm);
                        }
                        adData.setAdSourceId("" + showEcpm.getAdNetworkRitId());
                        XSAdSdk.reportAdsInfo(showEcpm.getRequestId(), "reward_video", getVideoType(), adData);
                    }
                }
            }
            if (listner != null) {
                listner.startPlay(adData);
            }
            // Clearing loadStart lets the replacement load start at once while the shown ad is
            // still playing.
            loadStart = 0;
            loadRewardAd(null, null, false);
        }

        @Override
        public void onRewardedAdShowFail(AdError error) {
            if (listner != null) {
                listner.error("" + error.code, adData);
            }
            // The failed ad is destroyed and taken out of the pool, then a replacement load
            // starts.
            cleanRewardAd(rewardAd);
            loadRewardAd(null, null, false);
        }

        @Override
        public void onRewardClick() {
            // PatchHelper sees every click, while the click event is sent only for the first click
            // of a show with adData.
            PatchHelper.getInstance().onPatchAction("onRewardClick");
            if (!hasClick) {
                hasClick = true;
                if (adData != null) {
                    UnityNative.OnEvent(getVideoType() + "_ADS_CLICK" + ":" + adData.getAdSourceId());
                }
            }
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onRewardedAdClosed() {
            // Closing passes true to reward whenever a listener exists, without waiting for
            // onRewardVerify, and then destroys the ad.
            hasClose = true;
            if (listner != null) {
                listner.reward(true, adData);
            }
            cleanRewardAd(rewardAd);
        }

        @Override
        public void onSkippedVideo() {
        }

        @Override
        public void onVideoError() {
            if (listner != null) {
                listner.error("-1", adData);
            }
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            // Logs an event and returns when the show info, the reward item or its custom data is
            // missing. With force-verify on, error code 10111 in the extraInfo Bundle records a
            // failed reward, and adData is marked unverified for users isCSJFUXKUser flags. Any
            // other code records success. Any throwable is logged as EXCEPTION.
            try {
                GMAdEcpmInfo showEcpm = rewardAd.getShowEcpm();
                if (showEcpm == null) {
                    UnityNative.OnEvent("RewardVerify:GMINFOISNULL");
                    return;
                }
                if (rewardItem == null) {
                    UnityNative.OnEvent("RewardVerify:" + showEcpm.getAdNetworkRitId() + ":REWARDITEMISNULL");
                    return;
                }
                Map<String, Object> rewardData = rewardItem.getCustomData();
                if (rewardData == null) {
                    UnityNative.OnEvent("RewardVerify:" + showEcpm.getAdNetworkRitId() + ":REWARDDATAISNULL");
                    return;
                }
                if (ServiceManager.getService(InitConfigService.class).isCSJForceVerifyOpen()) {
                    if (rewardData.containsKey("extraInfo")) {
                        Object rewardExtraInfo = rewardData.get("extraInfo");
                        if (rewardExtraInfo instanceof Bundle) {
                            int rewardVerifyErrCode = ((Bundle) rewardExtraInfo).getInt("reward_extra_key_error_code");
                            if (rewardVerifyErrCode == 10111) {
                                AdVideoHelper.getInstance().onCSJVideoReward(false);
                                if (AdVideoHelper.getInstance().isCSJFUXKUser()) {
                                    adData.setVerify(false);
                                    String desc = rewardVerifyErrCode + ":" + hasClose + ":bi-" + AdVideoHelper.getInstance().getCSJVideoRewardVerify() + "-" + AdVideoHelper.getInstance().getCSJVideoReward();
                                    UnityNative.OnEvent("RewardVerify:" + showEcpm.getAdNetworkRitId() + ":GM" + desc);
                                } else {
                                    String desc = rewardVerifyErrCode + ":" + hasClose + ":nbi-" + AdVideoHelper.getInstance().getCSJVideoRewardVerify() + "-" + AdVideoHelper.getInstance().getCSJVideoReward();
                                    UnityNative.OnEvent("RewardVerify:" + showEcpm.getAdNetworkRitId() + ":GM" + desc);
                                }
                            } else {
                                AdVideoHelper.getInstance().onCSJVideoReward(true);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                UnityNative.OnEvent("RewardVerify:EXCEPTION");
            }
        }
    }
}
