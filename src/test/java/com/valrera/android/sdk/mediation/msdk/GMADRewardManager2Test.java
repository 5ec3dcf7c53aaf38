/*
 * Tests the second reward-video manager and the GDT custom reward adapter. A show asked before any
 * load has finished reports error 2005, then still plays and rewards once the ad is cached. The
 * adapter sends a bidding win notice or loss notices, checked through RewardVideoAD.sentNotices.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.custom.GMCustomTTBaseAd;
import com.bytedance.msdk.base.TTBaseAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.valrera.android.TestSupport;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.msdk.adnadapter.gdt.GdtCustomerReward;
import com.valrera.android.stubs.AdFill;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.XSAdSdk;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GMADRewardManager2Test extends TestSupport {

    @Test
    public void showAskedBeforeTheAdIsReadyPlaysOnceItIsCached() {
        // Callbacks are recorded in order so the assertion checks the whole sequence, not only the
        // outcome.
        List<String> heard = new ArrayList<>();
        // The game starts the loads; the show comes before any of them finished.
        AdVideoHelper.getInstance().onGameStart(Robolectric.buildActivity(Activity.class).setup().get());
        GMADRewardManager2.getInstance().showRewardedVideo(new AdData(), new XSAdSdk.OnAdShowListner() {
            @Override
            public void error(String code, AdData adData) {
                heard.add("error " + code);
            }

            @Override
            public void startPlay(AdData adData) {
                heard.add("play");
            }

            @Override
            public void reward(boolean reward, AdData adData) {
                heard.add("reward " + reward);
            }
        });
        // Waits for the reward rather than the play, because the list is complete only after it.
        await(() -> heard.contains("reward true"));
        assertEquals(List.of("error 2005", "play", "reward true"), heard);
    }

    /**
     * True when some recorded notice starts with the prefix and contains every parameter. For
     * example, "win:gdt-pos:" matches a win notice for that position.
     */
    private static boolean sent(String start, String... params) {
        for (String notice : RewardVideoAD.sentNotices) {
            if (notice.startsWith(start) && List.of(params).stream().allMatch(notice::contains)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gdtReportSendsAWinForA747WinnerAndALossOtherwise() {
        GdtCustomerReward gdt = new GdtCustomerReward();
        // The adapter's RewardVideoAD is set by hand with position "gdt-pos", which appears in its
        // notices.
        gdt.mRewardVideoAD = new RewardVideoAD(null, "gdt-pos");
        // Reward two gets the custom GDT ad tagged 747 at 3000 ahead of a pangle ad at 2000, so
        // 3000 wins that slot.
        AdFill.set(GMAdID.getReward2AdId(), new GMCustomTTBaseAd(gdt, "747", "3000"), new TTBaseAd("pangle", "2000"));
        AdFill.set(GMAdID.getRewardAdId(), new TTBaseAd("gdt", "2500"));
        startGame();
        // The win notice carries its own price as expectCostPrice and the runner-up 2000 as
        // highestLossPrice.
        assertTrue(sent("win:gdt-pos:", "expectCostPrice=3000", "highestLossPrice=2000"));
        // The loss notice is keyed by reward one's slot id and carries 2500 as winPrice, with
        // adnId=1 and lossReason=2.
        assertTrue(sent("loss:" + GMAdID.getRewardAdId() + ":", "winPrice=2500", "adnId=1", "lossReason=2"));
    }
}
