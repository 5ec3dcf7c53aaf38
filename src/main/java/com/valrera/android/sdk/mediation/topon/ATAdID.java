/*
 * Resolves ad placement ids for the mediation layer by ad type, checking a per-channel override
 * map before falling back to a built-in id. getAdID reads the current channel from ChannelTools,
 * picks the map that matches the type string, and returns the mapped id or that type's default.
 * The maps are public, static and mutable, so code that fills them must do so before getAdID is
 * called for that type; init has an empty body and fills nothing. The direct getters return fixed
 * ids and skip the channel lookup.
 */
package com.valrera.android.sdk.mediation.topon;

import com.valrera.android.sdk.utils.ChannelTools;

import java.util.HashMap;

public class ATAdID {

    public static final String APPID = "YOUR_TOPON_APP_ID";
    public static final String APP_SECRET = "YOUR_TOPON_APP_SECRET";

    /**
     * Each ad type has its map, keyed by the channel name from ChannelTools.getChannel(); a
     * channel with no entry gets the built-in placement id.
     */
    public static HashMap<String, String> hashMapFull = new HashMap<>();
    public static HashMap<String, String> hashMapReward = new HashMap<>();
    public static HashMap<String, String> hashMapInter = new HashMap<>();
    public static HashMap<String, String> hashMapNative = new HashMap<>();
    public static HashMap<String, String> hashMapBanner = new HashMap<>();

    private static final String REWARD_PLACEMENTID  = "b1f7gt9j8ieocg";
    private static final String REWARD_PLACEMENTID2 = "b1f7gt9j8ie91f";

    private static final String FULL_PLACEMENTID = "b1f7gt9j8ieegb";
    private static final String INTERSTITIAL_PLACEMENTID = "b1f7gt9j8ieh11";

    private static final String NATIVE_PLACEMENTID = "b6221b270ef682" ;
    private static final String BANNER_PLACEMENTID = "b6221b271eda6d" ;


    /**
     * Type keys that getAdID accepts; it compares with equals, so a caller must pass one of these
     * exact, case-sensitive strings.
     */
    public static final String REWARD_VIDEO = "reward_video";
    public static final String FULL_VIDEO = "full_video";
    public static final String INTERSTITIAL = "interstitial";
    public static final String NATIVE_AD = "native";
    public static final String BANNER_AD = "banner";

    public static final String SPLASH_PLACEMENTID =     "b1f7gt9j8iekp3";

    public static void init(){

    }

    //根据渠道拿到对应id
    public static String getAdID(String type) {
        // The channel is read on every call, so a map entry added later takes effect on the next
        // call. The type must be non-null because type.equals is called on it. For example, type
        // "reward_video" with no hashMapReward entry for the channel returns REWARD_PLACEMENTID.
        String channel = ChannelTools.getChannel();
        if (type.equals(FULL_VIDEO)) {
            String id = hashMapFull.get(channel);
            if (id == null) {
                return FULL_PLACEMENTID;
            }
            return id;
        }
        else if (type.equals(REWARD_VIDEO)) {
            String id = hashMapReward.get(channel);
            if (id == null) {
                return REWARD_PLACEMENTID;
            }
            return id;
        }
        else if (type.equals(INTERSTITIAL)) {
            String id = hashMapInter.get(channel);
            if (id == null) {
                return INTERSTITIAL_PLACEMENTID;
            }
            return id;
        }
        else if (type.equals(NATIVE_AD)) {
            String id = hashMapNative.get(channel);
            if (id == null) {
                return NATIVE_PLACEMENTID;
            }
            return id;
        }
        else if (type.equals(BANNER_AD)) {
            String id = hashMapBanner.get(channel);
            if (id == null) {
                return BANNER_PLACEMENTID;
            }
            return id;
        }
        // Any other type string, such as one for splash, gets null here; the splash id is
        // reachable only through SPLASH_PLACEMENTID.
        return null;
    }

    /**
     * Returns the default reward id even when hashMapReward holds an override for the current
     * channel.
     */
    public static String getRewardAdId() {

        return REWARD_PLACEMENTID;
    }

    public static String getInterAdId() {
        return INTERSTITIAL_PLACEMENTID ;
    }

    /**
     * This second reward id has no getAdID type key, so this getter is the only way to reach it.
     */
    public static String getReward2AdId(){

        return REWARD_PLACEMENTID2;
    }
}
