package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.sdk.mediation.msdk.GMADRewardManager2;
import com.valrera.android.sdk.mediation.msdk.GMAdID;

/**
 * The mediation's slots: the two reward-video placements and the full-screen video placement,
 * each loaded and shown through the GroMore slot logic of GMADRewardManager2.
 */
public class MediationManger {

    private static IAdVideoService reward1;
    private static IAdVideoService full;

    public static void adPreLoad(Activity activity) {
        getReward1Instance().preLoad();
        getReward2Instance().preLoad();
        getFullInstance().preLoad();
    }

    /**
     * Synchronized so that concurrent first calls build only one manager per placement.
     */
    public static synchronized IAdVideoService getReward1Instance() {
        if (reward1 == null) {
            reward1 = new GMADRewardManager2(GMAdID.getRewardAdId(), "GMReward1");
        }
        return reward1;
    }

    /**
     * The second reward slot is GMADRewardManager2's own shared instance, not one built here.
     */
    public static IAdVideoService getReward2Instance() {
        return GMADRewardManager2.getInstance();
    }

    public static synchronized IAdVideoService getFullInstance() {
        if (full == null) {
            full = new GMADRewardManager2(GMAdID.getFullAdId(), "GMFull");
        }
        return full;
    }
}
