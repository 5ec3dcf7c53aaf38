/*
 * Tests the red packet service through the service manager. Offers come from reportSynthetic or
 * getWinRewardConfig and reach the game as "redpacket_config" callbacks. Each offer's configId is
 * then claimed through getRedPacketReward, which reports its result asynchronously to a list the
 * tests read. The success counters decide which rule applies to an offer, so tests set them with
 * setSUCCCount before asking for one. A test that needs a reward video calls startGame first.
 */
package com.valrera.android.xsbusi.service;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.valrera.android.TestSupport;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RedPacketServiceV3Test extends TestSupport {

    private RedPacketServiceV3 service;
    /**
     * Every result given to the getRedPacketReward callback is added here and never removed, so
     * the list grows over a test and claim reads only its last entry.
     */
    private final List<RedPacketRewardResult> results = new ArrayList<>();

    @Before
    public void configsLoaded() {
        service = ServiceManager.getService(RedPacketServiceV3.class);
    }

    private JSONObject offer() {
        // Each call asks for a fresh offer and returns the "config" object of the callback
        // captured under "redpacket_config"; the task test relies on each offer counting, since
        // five calls reach a target of 5.
        return callback("redpacket_config", () -> service.getWinRewardConfig()).getJSONObject("config");
    }

    private RedPacketRewardResult claim(String configId, boolean isVideo) {
        // The size is taken first so the wait ends only when this claim's result arrives, not on a
        // result already in the list.
        int before = results.size();
        service.getRedPacketReward(configId, isVideo, results::add);
        await(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    @Test
    public void reportSyntheticCountsDownByTheCombineRateThenOffersAPacket() {
        // The first rule's rate is 2: the first synthesis leaves one to go.
        service.reportSynthetic();
        // Idling the main looper runs the work already posted there, so the check below sees a
        // missing offer rather than one not yet sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bridged.stream().anyMatch(c -> c.startsWith("redpacket_config")));
        // The second synthesis reaches the rate of 2 and sends the offer.
        JSONObject offered = callback("redpacket_config", service::reportSynthetic);
        assertEquals(0, offered.getIntValue("code"));
        assertEquals(7, offered.getJSONObject("config").getIntValue("realSource"));
        assertEquals(88.88f, offered.getJSONObject("config").getFloatValue("value"), 0.001);
        assertEquals(1, service.getSUCCCOUNT());
        assertEquals(1, service.getDailySUCCount());
    }

    @Test
    public void claimWithoutVideoAddsTheAmountToTheBalance() {
        RedPacketRewardResult result = claim(offer().getString("configId"), false);
        assertEquals(0, result.code);
        assertEquals(88.88f, result.amount, 0.001);
        assertEquals("88.88", XSBusiSdk.getUserAmount());
        // The bridged log holds each callback as its type, a space and its JSON; the balance is
        // sent as a string.
        assertTrue(bridged.contains("refresh_account {\"amount\":\"88.88\"}"));
        // A claimed packet is gone.
        assertEquals("未找到红包配置", claim(result.configId, false).msg);
    }

    @Test
    public void claimOfAPacketWithExtraRewardPlaysTheVideoFirst() {
        startGame();
        // With the count at 2, the next offer is success number 3, which hasExtraRewardV2(3) marks
        // for the extra reward.
        service.setSUCCCount(2);
        JSONObject config = offer();
        assertTrue(config.getBooleanValue("hasExtraRewardv2"));
        // The claim asks for no video, yet the result comes back with isVideo set, and the video
        // count shows one was played.
        RedPacketRewardResult result = claim(config.getString("configId"), false);
        assertEquals(0, result.code);
        assertTrue(result.isVideo && result.hasExtraRewardv2);
        assertEquals(15.34f, result.amount, 0.001);
        assertEquals(1, AdVideoHelper.getInstance().getVideoCount());
    }

    @Test
    public void unknownIdClaimInProgressAndAdErrorGiveTheirResults() {
        assertEquals("未找到红包配置", claim("no-such-id", false).msg);

        String first = offer().getString("configId");
        // This claim is left in flight and not awaited; its result still lands in results later.
        service.getRedPacketReward(first, false, results::add);
        // A second claim of the same packet while the first is in flight.
        service.setSUCCCount(service.getSUCCCOUNT() + 1);
        RedPacketRewardResult doing = claim(first, false);
        assertEquals("红包正在领取中", doing.msg);

        // No game, so no ad: the packet with the extra reward can't be claimed.
        service.setSUCCCount(2);
        RedPacketRewardResult adError = claim(offer().getString("configId"), false);
        assertEquals(-2, adError.code);
        assertEquals("视频播放失败，请重试领取", adError.msg);
    }

    @Test
    public void extraRewardInterstitialAndAntiModeRules() {
        // forceCfgs times [1,-1] rate [2,3]; interAdRules times [1,-1] rate 3.
        assertFalse(service.hasExtraRewardV2(1));
        assertTrue(service.hasExtraRewardV2(3));
        assertFalse(service.hasExtraRewardV2(4));
        assertTrue(service.hasExtraRewardV2(6));
        assertFalse(service.hasDTInterAd(1));
        assertFalse(service.hasDTInterAd(3));
        assertTrue(service.hasDTInterAd(4));

        service.setAntiMode(1);
        assertTrue(service.getAntiMode());
        // Anti mode holds only while the stored daily date is today's, so writing another day
        // there turns it off.
        DataCenter.putString("SUC_DAILY_DATE", "20-01-01");
        assertFalse(service.getAntiMode());
    }

    @Test
    public void taskListAndTaskClaimOnceItsTargetIsReached() {
        JSONObject tasks = callback("task_list", service::getTaskListData);
        assertEquals(4, tasks.getJSONArray("list").size());
        assertEquals("0.5", tasks.getJSONArray("list").getJSONObject(0).getString("amount"));
        assertEquals(5, tasks.getJSONArray("list").getJSONObject(0).getIntValue("tagNum"));

        // getTaskRewardConfig returns a JSON string rather than a callback; the config is fetched
        // again after the offers, and that fresh configId is the one claimed.
        String task = JSONObject.parseObject(service.getTaskRewardConfig(1)).getJSONObject("config").getString("configId");
        assertEquals("任务未完成", claim(task, false).msg);
        // Five offers raise the success count to the first task's target of 5.
        for (int i = 0; i < 5; i++) {
            offer();
        }
        task = JSONObject.parseObject(service.getTaskRewardConfig(1)).getJSONObject("config").getString("configId");
        RedPacketRewardResult result = claim(task, false);
        assertEquals(0.5f, result.amount, 0.001);
        assertTrue(service.hasTaskFinish(1));
    }

    @Test
    public void doubleRewardIsClaimedAfterItsVideo() {
        startGame();
        offer();
        // The double reward is built from the last offer's 88.88 and pays it under realSource 11
        // once its video has played.
        String id = JSONObject.parseObject(service.getDoubleRewardConfig()).getJSONObject("config").getString("configId");
        RedPacketRewardResult result = claim(id, true);
        assertEquals(88.88f, result.amount, 0.001);
        assertEquals(11, result.realSource);
        assertEquals(1, AdVideoHelper.getInstance().getVideoCount());
    }

    @Test
    public void add2048CountReportsAndCounts() {
        // add2048Count sends a "synthetic_count" callback and raises both the total and the daily
        // count.
        callback("synthetic_count", service::add2048Count);
        assertEquals(1, service.get2048Count());
        assertEquals(1, service.getDaily2048Count());
    }
}
