/*
 * Tests the lucky-draw service. A config asked for before any is cached arrives once it loads, and
 * score thresholds grant chances that expire after ten minutes. A draw consumes a chance and pays
 * its reward. The score and next threshold shown depend on whether held chances are counted. The
 * service is fetched in @Before and fetched again after dropServices, so each test uses the
 * current instance.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSONObject;
import com.valrera.android.TestSupport;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LuckDrawServiceV3Test extends TestSupport {

    private LuckDrawServiceV3 service;

    @Before
    public void configsLoaded() {
        service = ServiceManager.getService(LuckDrawServiceV3.class);
    }

    @Test
    public void rewardsAskedForBeforeAnyConfigComeOnceItLoads() throws Exception {
        // Removing the cached config and dropping services makes the new instance load the config
        // before it answers.
        DataCenter.remove("CONFIG_LuckDrawServiceV3");
        dropServices();
        service = ServiceManager.getService(LuckDrawServiceV3.class);
        // The served config lists four draws.
        assertEquals(4, callback("luckydraw_config", service::getLuckDrawConfigs).getJSONArray("list").size());
    }

    @Test
    public void scoreCrossingAThresholdGivesAChanceThatExpiresAfterTenMinutes() throws Exception {
        // The first threshold is 10.
        XSBusiSdk.onScore(5);
        // 5 is below the first threshold, and the second 5 reaches 10, giving one chance.
        assertEquals(0, service.getLuckyDrawChanceCount());
        XSBusiSdk.onScore(5);
        assertEquals(1, service.getLuckyDrawChanceCount());
        // One millisecond past ten minutes, the chance has expired.
        clockAhead(10 * 60 * 1000 + 1);
        assertEquals(0, service.getLuckyDrawChanceCount());
    }

    @Test
    public void drawWithAChanceRewardsAndConsumesItWithoutOneSaysSo() {
        XSBusiSdk.onScore(10);
        // Answers through lucky_result: code 0 and a type 1 reward of 0.5, which becomes the user
        // amount 0.50.
        JSONObject result = callback("lucky_result", service::luckDraw);
        assertEquals(0, result.getIntValue("code"));
        assertEquals(1, result.getIntValue("rewardType"));
        assertEquals("0.5", result.getString("rewardValue"));
        assertEquals("0.50", XSBusiSdk.getUserAmount());
        assertEquals(0, service.getLuckyDrawChanceCount());
        assertEquals(1, service.getLuckyDrawCount());

        // A second draw with no chance left gets the no-chance message.
        assertEquals("没有抽奖机会了", callback("lucky_result", service::luckDraw).getString("msg"));
    }

    @Test
    public void scoresWithAndWithoutHeldChances() {
        // Thresholds 10, 20, 30 for the first three draws.
        assertEquals(0, service.getScore(true));
        assertEquals(10, service.getNextDrawScore(true));
        XSBusiSdk.onScore(10);
        // 10 then 15 totals 25, passing thresholds 10 and 20, so two chances are held.
        XSBusiSdk.onScore(15);
        assertEquals(2, service.getLuckyDrawChanceCount());
        // Counting held chances, the progress is 25 − 20 = 5 out of the 10 between the second
        // threshold and the third.
        assertEquals(5, service.getScore(true));
        assertEquals(10, service.getNextDrawScore(true));
        // With two chances held, the progress shown is that of the first draw.
        assertEquals(10, service.getScore(false));
        assertEquals(10, service.getNextDrawScore(false));
    }
}
