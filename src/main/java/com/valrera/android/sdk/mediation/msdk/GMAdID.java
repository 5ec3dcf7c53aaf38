/*
 * Holds the app key, ad type names, the custom-data key and the placement ids that the mediation
 * managers read through static getters, plus two shared maps and an empty init.
 */
package com.valrera.android.sdk.mediation.msdk;

import java.util.HashMap;

public class GMAdID {
    public static final String ADKEY = "YOUR_GROMORE_APP_ID";

    //AdType代表广告类型，支持“interstitial”、“reward_video”、“banner”、“full_video”和“native”
    public static final String INTERSTITIAL = "interstitial";
    public static final String REWARD_VIDEO = "reward_video";
    public static final String BANNER_AD = "banner";
    public static final String NATIVE_AD = "native";
    public static final String FULL_VIDEO = "full_video";

    /**
     * Key under which GMADRewardManager2 sends its placement id in each slot's custom data.
     */
    public static final String KEY_CUSTOM_ADID_4GDT = "custom_adid_4gdt";

    private static final String INTERSTITIAL_PLACEMENTID = "102555743";
    private static final String REWARD_PLACEMENTID = "102554189";

    /**
     * Read through getReward2AdId, which GMADRewardManager2.getInstance uses as its placement.
     */
    private static final String REWARD_PLACEMENTID2 = "102555054";

    /**
     * Empty, with no getter in this class.
     */
    private static final String BANNER_PLACEMENTID = "";

    private static final String FULL_PLACEMENTID = "102554188";

    private static final String NATIVE_PLACEMENTID = "";


    public static final String SPLASH = "102554481";

    /**
     * Public mutable maps that this class itself never reads or writes.
     */
    public static HashMap<String, String> hashMapFull = new HashMap<>();
    public static HashMap<String, String> hashMapReward = new HashMap<>();

    /**
     * Network name that GMADRewardManager2 picks GDT bidding ads out by.
     */
    public static final String GDTBIDDING_ADNETWORKNAME = "747";

    public static String getFullAdId() {
        return FULL_PLACEMENTID;
    }

    public static String getReward2AdId() {
        return REWARD_PLACEMENTID2;
    }

    public static String getInterAdId() {
        return INTERSTITIAL_PLACEMENTID;
    }

    public static String getRewardAdId() {
        return REWARD_PLACEMENTID;
    }

    /**
     * Has no body, so calling it does nothing.
     */
    public static void init() {
    }
}
