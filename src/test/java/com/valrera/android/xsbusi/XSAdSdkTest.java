/*
 * Tests the callback sequences of XSAdSdk.showAd for reward videos. A normal show gives play then
 * over, and an early show during loading gives error but still plays and ends in over. A repeat
 * inside the cooldown gives cd unless cdIgnor is set, and no game or failing loads give error. An
 * unverified reward gives play then error. The last test checks that the reward and
 * delayed-interstitial entry points each add one played video. heard records callbacks in order
 * for each test instance.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;

import com.valrera.android.TestSupport;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.msdk.GMAdID;
import com.valrera.android.stubs.AdFill;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class XSAdSdkTest extends TestSupport {

    private final List<String> heard = new ArrayList<>();

    /**
     * Each callback appends its name, so tests compare the full ordered sequence.
     */
    private XSAdSdk.VideoRewardCallback recorder() {
        return new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdError() {
                heard.add("error");
            }

            @Override
            public void onAdCD() {
                heard.add("cd");
            }

            @Override
            public void onAdPlay() {
                heard.add("play");
            }

            @Override
            public void onAdOver() {
                heard.add("over");
            }
        };
    }

    /**
     * Clears the record, shows a reward video and waits for an ending callback (over, error or
     * cd). It returns a copy so a later show cannot change the result.
     */
    private List<String> show(boolean cdIgnor) {
        heard.clear();
        AdData adData = new AdData();
        adData.setType(AdVideoHelper.REWARD_VIDEO);
        adData.setCdIgnor(cdIgnor);
        XSAdSdk.showAd(adData, recorder());
        await(() -> heard.contains("over") || heard.contains("error") || heard.contains("cd"));
        return new ArrayList<>(heard);
    }

    @Test
    public void rewardVideoPlaysThroughAndEndsInOnAdOver() {
        startGame();
        assertEquals(List.of("play", "over"), show(false));
    }

    @Test
    public void rewardVideoAskedDuringALoadIsPaidOnceItPlays() {
        // The game starts the loads; the show comes before any of them finished (error 2005).
        AdVideoHelper.getInstance().onGameStart(Robolectric.buildActivity(Activity.class).setup().get());
        AdData adData = new AdData();
        adData.setType(AdVideoHelper.REWARD_VIDEO);
        XSAdSdk.showAd(adData, recorder());
        await(() -> heard.contains("over"));
        // The early show reports error first, yet it still plays and ends in over.
        assertEquals(List.of("error", "play", "over"), heard);
    }

    @Test
    public void insideTheCooldownOnAdCDUnlessCdIgnor() {
        startGame();
        // The first show starts the cooldown, so the second one right after it gets cd. With
        // cdIgnor the cooldown is skipped.
        show(false);
        assertEquals(List.of("cd"), show(false));
        assertEquals(List.of("play", "over"), show(true));
    }

    @Test
    public void failingLoadOrNoGameEndsInOnAdError() {
        // With no game started, the show ends in error without playing.
        assertEquals(List.of("error"), show(false));
        // Leaves all three slots without fills, so every load fails.
        AdFill.set(GMAdID.getRewardAdId());
        AdFill.set(GMAdID.getReward2AdId());
        AdFill.set(GMAdID.getFullAdId());
        startGame();
        assertEquals(List.of("error"), show(false));
    }

    @Test
    public void unverifiedRewardIsNotPaid() {
        // Five unverified CSJ rewards are recorded first, and the fill answers verification with
        // 10111. The ad plays but ends in error.
        for (int i = 0; i < 5; i++) {
            AdVideoHelper.getInstance().onCSJVideoReward(false);
        }
        AdFill.verifyErrorCode = 10111;
        startGame();
        assertEquals(List.of("play", "error"), show(false));
    }

    @Test
    public void showRewardVideoAndInterDelayReachTheSlots() {
        startGame();
        // After over, the helper counts one played video.
        XSAdSdk.showRewardVideo(9527, recorder());
        await(() -> heard.contains("over"));
        assertEquals(1, AdVideoHelper.getInstance().getVideoCount());
        // The interstitial goes to the full-screen slot a moment later and plays its ad.
        XSAdSdk.showInterDelay(1);
        // Waits for the count to reach 2, which shows the interstitial played after its delay.
        await(() -> AdVideoHelper.getInstance().getVideoCount() == 2);
    }
}
