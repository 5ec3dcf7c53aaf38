/*
 * Routes the calls the card feature makes into the host SDK through static methods: device info
 * and events go to UnityNative, storage to DataCenter, time and red-packet counts to the XS SDK
 * classes, and feature flags and rules to InitConfigService. HTTP and reward video are reached
 * through callbacks adapted to this class's own interfaces. It also gates the in-game reward popup
 * and opens FuCardActivity. The class holds no state itself; card state is read from
 * FucardService.
 */
package com.valrera.android.sdk.fucard;

import android.app.Activity;
import android.content.Intent;

import com.valrera.android.sdk.fucard.bean.FuCardReward;
import com.valrera.android.sdk.fucard.view.FuCardRewardGameView;
import com.valrera.android.sdk.fucard.view.FuCardRewardResultGameView;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.network.HttpRequestHelper;
import com.valrera.android.xsbusi.service.InitConfigService;

public class FucardManager {

    public static String getPhoneID() {
        return UnityNative.getPhoneID();
    }

    public static String GetDeviceInfo() {
        return UnityNative.GetDeviceInfo();
    }

    public static int GetRandomId() {
        return UnityNative.GetRandomId();
    }

    public static String GetUAParam() {
        return UnityNative.GetUAParam();
    }

    public static void OnEvent(String event) {
        UnityNative.OnEvent(event);
    }

    public static void OnEvent(String event, String value) {
        UnityNative.OnEventString(event, value);
    }

    /**
     * Adapts the HttpRequestHelper callback to this class's RequestCallback, passing the response
     * string or the error through unchanged; requestCallback must not be null.
     */
    public static void postRequest(String url, String body, RequestCallback requestCallback) {
        HttpRequestHelper.post(url, body, new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String data) {
                requestCallback.onRequestOk(data);
            }

            @Override
            public void onRequestError() {
                requestCallback.onRequestError();
            }
        });
    }

    public interface RequestCallback {
        void onRequestOk(String data);
        void onRequestError();
    }

    public static void saveDataCenterString(String key, String value) {
        DataCenter.putString(key, value);
    }

    public static String getDataCenterString(String key, String defaultValue) {
        return DataCenter.getString(key, defaultValue);
    }

    public static void saveDataCenterInt(String key, int value) {
        DataCenter.putInt(key, value);
    }

    public static int getDataCenterInt(String key, int defaultValue) {
        return DataCenter.getInt(key, defaultValue);
    }

    public static long getCurrentTime() {
        return XSSdk.getCurrentTime();
    }

    public static int getRedPacketCount() {
        return XSBusiSdk.getSUCCCount();
    }

    public static String getFuCardRules() {
        return ServiceManager.getService(InitConfigService.class).getFucardRules();
    }

    // 检测是否加载广告视频
    public static boolean isFucardVideoOpen() {
        return ServiceManager.getService(InitConfigService.class).isFucardVideoOpen();
    }

    // 展示广告视频
    public static void showRewardVideo(VideoCallback videoCallback) {
        // Only onAdOver reports a reward; the other three callbacks are ignored, so videoCallback
        // hears nothing unless that one fires.
        XSAdSdk.showRewardVideo(FucardService.REWARD_SOURCE_FUCARD, new XSAdSdk.VideoRewardCallback() {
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
                videoCallback.onVideoReward();
            }
        });
    }

    // 检测福卡是否打开
    public static boolean isFucardEnable() {
        // Both the FucardService switch and the InitConfigService switch must be on for the
        // feature to count as enabled.
        return FucardService.getInstance().isFuCardOpen() && ServiceManager.getService(InitConfigService.class).isFucardOpen();
    }

    // 游戏中展示福卡弹窗
    public static void showFucardReward(Activity activity) {
        if (isFucardEnable()) {
            // The popup also needs hasFuCard to be true and a live, unfinished activity; otherwise
            // the call does nothing.
            if (FucardService.getInstance().hasFuCard() && activity != null && !activity.isFinishing()) {
                FuCardRewardGameView.getInstance(activity)
                        .setFuCardRewardCallback(new FuCardRewardGameView.FuCardRewardCallback() {
                            @Override
                            public void onFuCardReward(FuCardReward fuCardReward) {
                                // Checked again because the activity can finish between showing
                                // the popup and the reward arriving.
                                if (!activity.isFinishing()) {
                                    FuCardRewardResultGameView.getInstance(activity).setFuCardResult(fuCardReward).show(activity);
                                }
                            }

                            @Override
                            public void onGoldReward(int goldAmount) {

                            }
                        })
                        .show(activity);
            }
        }
    }

    public static String getFucardAmount() {
        return FucardService.getInstance().getFuCardAmount();
    }

    // 跳转福卡界面
    public static void openFucard(Activity activity) {
        // The activity must be non-null, since it serves both as the Intent's context and as the
        // launcher.
        activity.startActivity(new Intent(activity, FuCardActivity.class));
    }

    public static void checkFucardService() {
        FucardService.getInstance().checkConfigUpdate();
    }

    public interface VideoCallback {
        void onVideoReward();
    }
}
