/*
 * Chooses which cached video ad service should play, and keeps persistent ECPM statistics.
 * onGameStart must run first: it holds the activity weakly and starts preloading, and
 * getAdVideoService returns null until then. For reward videos with bidding on, the two reward
 * services and the full-screen service are compared by the ECPM of their ready ad, and checking an
 * idle service also starts its preload. Each played ad's ECPM feeds a lifetime running average and
 * a daily one that is reset when the stored date no longer matches today. Separate counters track
 * rewarded videos and how many were verified, and isCSJFUXKUser reads them.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdVideoHelper {

    public static final String REWARD_VIDEO = "reward_video";//激励视频
    public static final String FULL_VIDEO = "full_video";//全屏视频
    public static final String INTERSTITIAL = "interstitial";//插全
    public static final String BANNER_AD = "banner";
    public static final String NATIVE_AD = "native";
    public static final String FAKE_FULL = "fakefull";//仿插全

    /**
     * DataCenter keys; the lifetime pair is never removed by this class, while the daily pair is
     * cleared whenever the stored date differs from today.
     */
    private static final String KEY_ECPM_COUNT = "ECPM_COUNT";//看广告的次数
    private static final String KEY_ECPM_AVG = "ECPM_AVG";

    private static final String KEY_DAILY_ECPM_COUNT = "ECPM_DAILY_COUNT";//每日看广告的次数
    private static final String KEY_DAILY_ECPM_AVG = "ECPM_DAILY_AVG";//每日看广告的平均Eecpm
    private static final String KEY_DAILY_DATE = "ECPM_DAILY_DATE";//当前ECPM日期

    private static final String KEY_CSJ_VIDEO_REWARD = "CSJ_VIDEO_REWARD";//穿山甲激励视频有效数
    private static final String KEY_CSJ_VIDEO_REWARD_VERIFY = "CSJ_VIDEO_REWARD_VERIFY";//穿山甲激励有效视频 verify数

    /**
     * Held weakly so the helper does not keep a finished activity alive; getAdVideoService treats
     * a cleared reference like a missing one.
     */
    public static WeakReference<Activity> mainActivity;
    private static AdVideoHelper adVideoHelper;
    /**
     * Day keys come from TimeService's current time in the default time zone, so the daily reset
     * follows that clock.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    public synchronized static AdVideoHelper getInstance(){
        if(adVideoHelper == null){
            adVideoHelper = new AdVideoHelper();
        }
        return adVideoHelper;
    }

    public void onGameStart(Activity activity){
        mainActivity = new WeakReference<>(activity);
        MediationManger.adPreLoad(activity);
        XSAdSdk.onGameStart();
    }

    public IAdVideoService getAdVideoService(AdData adData){
        if(mainActivity == null || mainActivity.get() == null){
            return null;
        }
        try {
            // Any other type, including a null type, falls through to the full-screen service; a
            // null adData throws inside the try and ends in the catch, which returns null.
            if(REWARD_VIDEO.equals(adData.getType())){
                // With bidding off, reward1 is returned with no ECPM check and no preload.
                if(!ServiceManager.getService(InitConfigService.class).isBiddingOpen()){
                    return MediationManger.getReward1Instance();
                }else{
                    IAdVideoService reward1Instance = MediationManger.getReward1Instance();
                    IAdVideoService reward2Instance = MediationManger.getReward2Instance();
                    IAdVideoService fullInstance = MediationManger.getFullInstance();
                    double reward1ECPM = getEcpmAndCheckService(reward1Instance);
                    double reward2ECPM = getEcpmAndCheckService(reward2Instance);
                    double fullECPM = getEcpmAndCheckService(fullInstance);

                    // With both reward slots empty, reward1 is returned even if the full-screen
                    // slot has a cached ad. Otherwise ties favour reward1, then reward2: ECPMs 5,
                    // 5, 3 pick reward1, and 2, 5, 5 pick reward2.
                    if(reward1ECPM == 0 && reward2ECPM == 0){
                        return reward1Instance;
                    }
                    if(reward1ECPM >= reward2ECPM && reward1ECPM >= fullECPM){
                        return reward1Instance;
                    }else if(reward2ECPM >= reward1ECPM && reward2ECPM >= fullECPM){
                        // reward1 gets clearPlay whenever another service wins.
                        reward1Instance.clearPlay();
                        return reward2Instance;
                    }else{
                        reward1Instance.clearPlay();
                        return fullInstance;
                    }
                }
            }
            return MediationManger.getFullInstance();
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_GETADSERVICE:" + JSON.toJSONString(adData));
            return null;
        }
    }

    //获取当前已缓存的广告ecpm
    public double getCachedVideoECPM(){
        // Mirrors the choice made in getAdVideoService but returns the winning ECPM, so ECPMs 0,
        // 0, 8 return 0 because both reward slots are empty; each check may also start a preload.
        IAdVideoService reward1Instance = MediationManger.getReward1Instance();
        IAdVideoService reward2Instance = MediationManger.getReward2Instance();
        IAdVideoService fullInstance = MediationManger.getFullInstance();
        double reward1ECPM = getEcpmAndCheckService(reward1Instance);
        double reward2ECPM = getEcpmAndCheckService(reward2Instance);
        double fullECPM = getEcpmAndCheckService(fullInstance);
        if(reward1ECPM == 0 && reward2ECPM == 0){
            return reward1ECPM;
        }
        if(reward1ECPM >= reward2ECPM && reward1ECPM >= fullECPM){
            return reward1ECPM;
        }else if(reward2ECPM >= reward1ECPM && reward2ECPM >= fullECPM){
            return reward2ECPM;
        }else{
            return fullECPM;
        }
    }

    /**
     * Returns the ready top ad's ECPM, otherwise 0. A slot that is neither ready nor loading gets
     * a preload as a side effect; a ready slot without top-ad info, or a null status, returns 0
     * without a preload.
     */
    private double getEcpmAndCheckService(IAdVideoService videoService) {
        AdStatusInfo statusInfo = videoService.checkAdStatus();
        if(statusInfo != null && statusInfo.isReady() && statusInfo.getATTopAdInfo() != null){
            return statusInfo.getATTopAdInfo().getEcpm();
        }else{
            if(statusInfo != null && !statusInfo.isReady() && !statusInfo.isLoading()){
                videoService.preLoad();
            }
            return 0;
        }
    }

    //获取广告成功回调 计算ECPM
    public void onVideoPlay(String showMoney){
        // The parsed value is divided by 100 before it is recorded, so 1250 records 12.5.
        onVideoPlay(Utils.getFloatValue(showMoney) / 100.0f);
    }

    /**
     * Synchronized so that the read-then-write updates of both averages do not interleave between
     * threads; the value is narrowed to float for storage.
     */
    public synchronized void onVideoPlay(double s){
        float f = (float)s;
        addNewECPM(f);
        addDailyECPM(f);
    }

    //计算总的ecpm
    private void addNewECPM(float newECPM){
        int count = DataCenter.getInt(KEY_ECPM_COUNT,0);
        float avg = DataCenter.getFloat(KEY_ECPM_AVG,0.0f);
        // Non-positive values leave count and average unchanged. Incremental mean: avg 10 over 2
        // plays plus 16 gives (10*2+16)/3 = 12, with count 3.
        if(newECPM > 0) {
            DataCenter.putInt(KEY_ECPM_COUNT,count + 1);
            DataCenter.putFloat(KEY_ECPM_AVG,(avg*count+newECPM)/(count+1));
        }
    }

    //计算日ecpm
    private void addDailyECPM(float newECPM){
        // Resetting first keeps a previous day's count out of today's average.
        checkDailyData();
        int count = DataCenter.getInt(KEY_DAILY_ECPM_COUNT,0);
        float avg = DataCenter.getFloat(KEY_DAILY_ECPM_AVG,0.0f);
        if(newECPM > 0) {
            DataCenter.putInt(KEY_DAILY_ECPM_COUNT,count + 1);
            DataCenter.putFloat(KEY_DAILY_ECPM_AVG,(avg*count+newECPM)/(count+1));
            // The date is written only when a value is recorded, so a day with no positive ECPM
            // keeps the old date, and the next check clears the totals.
            DataCenter.putString(KEY_DAILY_DATE,sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
        }
    }

    private synchronized void checkDailyData(){
        String date = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String sDate = DataCenter.getString(KEY_DAILY_DATE,null);
        // A null stored date, such as after clearDailyVideo, also counts as a mismatch; only count
        // and average are removed, and the date is rewritten by the next recorded value.
        if(!date.equals(sDate)){
            DataCenter.remove(KEY_DAILY_ECPM_COUNT);
            DataCenter.remove(KEY_DAILY_ECPM_AVG);
        }
    }

    public int getDailyECPMCount(){
        // Checking before reading makes a previous day's figures read as 0.
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_ECPM_COUNT,0);
    }

    public float getDailyECPMAVG(){
        checkDailyData();
        return DataCenter.getFloat(KEY_DAILY_ECPM_AVG,0.0f);
    }

    public void clearDailyVideo(){
        // Removing the date as well means every later check sees a mismatch until addDailyECPM
        // records a positive value.
        DataCenter.remove(KEY_DAILY_DATE);
        DataCenter.remove(KEY_DAILY_ECPM_COUNT);
        DataCenter.remove(KEY_DAILY_ECPM_AVG);
    }

    public int getVideoCount(){
        return DataCenter.getInt(KEY_ECPM_COUNT,0);
    }

    //穿山甲视频有效数
    public void onCSJVideoReward(boolean verifyStatus){
        // Every call counts a rewarded video; only verified ones also raise the verify counter.
        DataCenter.putInt(KEY_CSJ_VIDEO_REWARD,getCSJVideoReward() + 1);
        if(verifyStatus){
            DataCenter.putInt(KEY_CSJ_VIDEO_REWARD_VERIFY,getCSJVideoRewardVerify() + 1);
        }
    }

    public int getCSJVideoRewardVerify(){
        return DataCenter.getInt(KEY_CSJ_VIDEO_REWARD_VERIFY,0);
    }

    public int getCSJVideoReward(){
        return DataCenter.getInt(KEY_CSJ_VIDEO_REWARD,0);
    }

    public boolean isCSJFUXKUser() {
        int videoReward = getCSJVideoReward();
        int videoRewardVerify = getCSJVideoRewardVerify();
        int rewardLimit = ServiceManager.getService(InitConfigService.class).getCSJForceInit();
        float forceScale = ServiceManager.getService(InitConfigService.class).getCSJForceRatio();
        // A zero limit or a zero ratio in the config makes this return true regardless of the
        // counters.
        if(rewardLimit == 0 || forceScale == 0){
            return true;
        }
        boolean isFUXKUser = false;
        // Below the limit the result is false; at or above it, the verified share is compared with
        // the ratio: limit 10, ratio 0.5, 10 rewards with 4 verified gives 0.4 < 0.5, so true.
        if(videoReward >= rewardLimit){
            float scale = videoRewardVerify * 1.0f / (videoReward * 1.0f);
            isFUXKUser = scale < forceScale;
        }
        return isFUXKUser;
    }

    public void onSplashReady(Activity activity){
    }

}
