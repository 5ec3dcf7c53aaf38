package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * One ad slot of the mediation.
 */
public interface IAdVideoService {

    /**
     * The listener's reward call decides whether XSAdSdk.showAd pays out.
     */
    void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner);

    AdStatusInfo checkAdStatus();

    /**
     * Drops a show that waits for the ad to load.
     */
    void clearPlay();

    void preLoad();

    String getVideoType();
}
