/*
 * Tests which mediation slot the ad-video helper hands out for a reward video under bidding. It
 * also checks how played-video ECPMs are averaged and reset per day, and when isCSJFUXKUser turns
 * true. Each bidding case fills the three slots through AdFill with ECPM strings in cents before
 * startGame. dropSingletons between cases gives every case a fresh helper and fresh managers.
 */
package com.valrera.android.sdk.mediation;

import com.bytedance.msdk.base.TTBaseAd;
import com.valrera.android.TestSupport;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.msdk.GMAdID;
import com.valrera.android.stubs.AdFill;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AdVideoHelperTest extends TestSupport {

    private final AdVideoHelper helper = AdVideoHelper.getInstance();

    /**
     * Builds an AdData with only its type set, which is what the slot choice is keyed on in these
     * tests.
     */
    private static AdData ofType(String type) {
        AdData adData = new AdData();
        adData.setType(type);
        return adData;
    }

    /**
     * Starts the game with the three slots bidding these ECPMs (in cents), and asks for a reward slot.
     */
    private IAdVideoService rewardSlotFor(String reward1, String reward2, String full) {
        AdFill.set(GMAdID.getRewardAdId(), new TTBaseAd("pangle", reward1));
        AdFill.set(GMAdID.getReward2AdId(), new TTBaseAd("pangle", reward2));
        AdFill.set(GMAdID.getFullAdId(), new TTBaseAd("pangle", full));
        startGame();
        // Uses getInstance rather than the helper field because callers drop singletons between
        // cases. The field would still hold the instance created before the drop.
        return AdVideoHelper.getInstance().getAdVideoService(ofType(AdVideoHelper.REWARD_VIDEO));
    }

    @Test
    public void biddingPicksTheHighestReadySlotTiesGoToRewardOneAndOffGivesRewardOne() throws Exception {
        // In a 500/500 tie between the reward slots, reward one wins. The cached ECPM is 500 cents
        // / 100 = 5.0.
        assertSame(MediationManger.getReward1Instance(), rewardSlotFor("500", "500", "300"));
        assertEquals(5.0, AdVideoHelper.getInstance().getCachedVideoECPM(), 0);
        // Each case in a new process.
        dropSingletons();
        // A 400/400 tie between reward two and full goes to reward two. In the next case, full's
        // 600 outbids both.
        assertSame(MediationManger.getReward2Instance(), rewardSlotFor("200", "400", "400"));
        dropSingletons();
        assertSame(MediationManger.getFullInstance(), rewardSlotFor("200", "400", "600"));

        dropSingletons();
        // With bidding off, reward one is returned even though it bids lowest.
        initConfig("{'biddingOpen':false}");
        assertSame(MediationManger.getReward1Instance(), rewardSlotFor("100", "900", "900"));
        // Other types go to the full-screen slot.
        assertSame(MediationManger.getFullInstance(), AdVideoHelper.getInstance().getAdVideoService(ofType(AdVideoHelper.INTERSTITIAL)));
    }

    @Test
    public void noReadyRewardSlotGivesRewardOne() {
        // AdFill.set with no ad leaves the slot unfilled, so neither reward slot becomes ready.
        AdFill.set(GMAdID.getRewardAdId());
        AdFill.set(GMAdID.getReward2AdId());
        startGame();
        assertSame(MediationManger.getReward1Instance(), helper.getAdVideoService(ofType(AdVideoHelper.REWARD_VIDEO)));
    }

    @Test
    public void ecpmAveragesSkipZeroAndDailyFiguresResetOnANewDay() {
        // Three plays are made, but the zero ECPM is skipped. That gives count 2 and average (1000
        // + 2000) / 2 / 100 = 15.0.
        helper.onVideoPlay("1000");
        helper.onVideoPlay("0");
        helper.onVideoPlay("2000");
        assertEquals(2, helper.getVideoCount());
        assertEquals(15.0f, DataCenter.getFloat("ECPM_AVG", 0), 0.001);
        assertEquals(2, helper.getDailyECPMCount());
        assertEquals(15.0f, helper.getDailyECPMAVG(), 0.001);

        // An old stored day makes the daily figures read as a new day and zero them, while the
        // overall video count keeps its 2.
        DataCenter.putString("ECPM_DAILY_DATE", "20-01-01");
        assertEquals(0, helper.getDailyECPMCount());
        assertEquals(0.0f, helper.getDailyECPMAVG(), 0);
        assertEquals(2, helper.getVideoCount());
    }

    @Test
    public void csjUserIsJudgedOnlyFromTheLimitAndBelowTheRatio() throws Exception {
        // No limit or ratio configured: always judged.
        initConfig("{'csjForceInit':0}");
        // csjForceInit 0 sets no limit, so the user is judged before any reward is recorded.
        assertTrue(helper.isCSJFUXKUser());
        initConfig("{'csjForceInit':4,'csjForceRatio':0.5}");
        // Three rewards with one verified stay below the limit 4, so the user is not judged yet.
        helper.onCSJVideoReward(false);
        helper.onCSJVideoReward(true);
        helper.onCSJVideoReward(false);
        assertFalse(helper.isCSJFUXKUser());
        helper.onCSJVideoReward(true);
        // 2 of 4 verified is the ratio itself.
        assertFalse(helper.isCSJFUXKUser());
        // Now 2 verified of 5 is 0.4, below the 0.5 ratio, and the limit is reached, so the user
        // is judged.
        helper.onCSJVideoReward(false);
        assertEquals(2, helper.getCSJVideoRewardVerify());
        assertEquals(5, helper.getCSJVideoReward());
        assertTrue(helper.isCSJFUXKUser());
    }
}
