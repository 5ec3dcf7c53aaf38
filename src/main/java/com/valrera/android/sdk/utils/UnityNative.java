/*
 * Static helpers for the game side. A persistent device id and the WeChat bind flag are kept in
 * DataCenter. Device facts and the channel are packed as JSON, and every event call is passed on
 * to XSSdk.onEvent.
 */
package com.valrera.android.sdk.utils;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.database.DataCenter;

import java.util.Random;
import java.util.UUID;

/**
 * Device facts and event logging for the game side.
 */
public class UnityNative {

    private static final String KEY_PHONE_ID = "PHONE_ID";
    public static final String KEY_WX_REGISTER = "WX_REGISTER";

    /**
     * A device id, made on the first call and kept.
     */
    public static synchronized String getPhoneID() {
        String id = DataCenter.getString(KEY_PHONE_ID, null);
        // A null here means this is the first call. The generated UUID is stored so later calls,
        // including after a restart, return the same id, and synchronized stops two first calls
        // from making different ids.
        if (id == null) {
            id = UUID.randomUUID().toString();
            DataCenter.putString(KEY_PHONE_ID, id);
        }
        return id;
    }

    public static String GetDeviceInfo() {
        // Produces JSON with brand, model, OS release, SDK level and channel; the channel is an
        // empty string when ChannelTools cannot read it.
        JSONObject info = new JSONObject();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("os", Build.VERSION.RELEASE);
        info.put("sdk", Build.VERSION.SDK_INT);
        info.put("channel", ChannelTools.getChannel());
        return info.toJSONString();
    }

    public static int GetRandomId() {
        // Returns a value from 0 to Integer.MAX_VALUE minus 1 from a new Random each call, so ids
        // can repeat.
        return new Random().nextInt(Integer.MAX_VALUE);
    }

    public static String GetUAParam() {
        // This is the system property for the default HTTP user agent and is null if the property
        // is unset.
        return System.getProperty("http.agent");
    }

    public static void OnEvent(String event) {
        // The one-argument form sends an empty value. The other two methods pass their value
        // through unchanged.
        XSSdk.onEvent(event, "");
    }

    public static void OnEvent(String event, String value) {
        XSSdk.onEvent(event, value);
    }

    public static void OnEventString(String event, String value) {
        XSSdk.onEvent(event, value);
    }

    /**
     * True once the user has bound WeChat.
     */
    public static boolean hasRegister() {
        return DataCenter.getBoolean(KEY_WX_REGISTER, false);
    }
}
