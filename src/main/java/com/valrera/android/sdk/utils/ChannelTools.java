/*
 * Reads one manifest meta-data string and falls back to an empty string whenever it cannot.
 */
package com.valrera.android.sdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valrera.android.xsbusi.XSBusi;

/**
 * The channel, from the manifest's CHANNEL meta-data.
 */
public class ChannelTools {

    public static String getChannel() {
        try {
            ApplicationInfo info = XSBusi.context.getPackageManager()
                    .getApplicationInfo(XSBusi.context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns an empty string when the manifest has no meta-data or no CHANNEL entry.
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (Exception e) {
            return "";
        }
    }
}
