/*
 * Static entry points for the game. Counts, amounts and switches come from services held in
 * ServiceManager, each created on first use, and the WeChat bind state comes from UnityNative.
 * refreshAccount and openWithdraw go the other way: they push a type name and JSON text to the
 * game through BridgeHelper, which must already hold a bridge.
 */
package com.valrera.android.xsbusi;

import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

/**
 * The business facade over the services.
 */
public class XSBusiSdk {

    public static int getSUCCCount() {
        return ServiceManager.getService(RedPacketServiceV3.class).getSUCCCOUNT();
    }

    public static int getDailySUCCount() {
        return ServiceManager.getService(RedPacketServiceV3.class).getDailySUCCount();
    }

    public static String getUserAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    public static String getCashAmount() {
        // Returns the same string as getUserAmount.
        return getUserAmount();
    }

    public static int getWSLimit() {
        return ServiceManager.getService(InitConfigService.class).getWSLimit();
    }

    public static int getWithdraw3Limit() {
        return ServiceManager.getService(InitConfigService.class).getWithdrawLimit();
    }

    public static boolean hasLW() {
        return ServiceManager.getService(InitConfigService.class).hasLW();
    }

    public static boolean isBusiOpen() {
        return ServiceManager.getService(InitConfigService.class).isBusiOpen();
    }

    public static boolean isCoopChannel() {
        return ServiceManager.getService(InitConfigService.class).isCoopChannel();
    }

    public static boolean hasAttr() {
        return ServiceManager.getService(InitConfigService.class).hasAttr();
    }

    public static boolean isWXBind() {
        // This is the local flag that WxLoginDialog stores, read from DataCenter.
        return UnityNative.hasRegister();
    }

    public static void onScore(int score) {
        ServiceManager.getService(LuckDrawServiceV3.class).onScore(score);
    }

    /**
     * Tells the game the user's new balance.
     */
    public static void refreshAccount() {
        JSONObject account = new JSONObject();
        // The payload has the form {"amount": ...}, using the string from GameDataService.
        account.put("amount", getUserAmount());
        // getBridge returns null until the game calls setBridge, so this call and openWithdraw
        // throw NullPointerException if used before that.
        BridgeHelper.getBridge().XSSdkCallback("refresh_account", account.toJSONString());
    }

    /**
     * Asks the game to open its withdraw page.
     */
    public static void openWithdraw() {
        // An empty JSON object is the whole payload.
        BridgeHelper.getBridge().XSSdkCallback("open_withdraw", "{}");
    }
}
