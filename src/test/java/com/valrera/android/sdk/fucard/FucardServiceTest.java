package com.valrera.android.sdk.fucard;

import com.valrera.android.TestSupport;
import com.valrera.android.sdk.fucard.bean.FuCard;
import com.valrera.android.sdk.fucard.bean.FuCardConfigBean;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FucardServiceTest extends TestSupport {

    private FuCardConfigBean config;
    private final FucardService service = FucardService.getInstance();

    private void load() {
        service.getFuCardConfig(loaded -> config = loaded);
        await(() -> config != null);
    }

    @Test
    public void rateIsTheFirstMatchingRulesOrFive() throws Exception {
        load();
        // Rules: [0,8] rate 3, [9,-1] rate 5.
        assertEquals(3, service.getFuCardRate());
        for (FuCard card : config.fuCards) {
            card.num = 2;
        }
        assertEquals(5, service.getFuCardRate());
        initConfig("{'fucardRules':'[{\"cards\":[20,-1],\"rate\":7}]'}");
        assertEquals(5, service.getFuCardRate());
    }

    @Test
    public void nextCircleCountsTheRedPacketsToTheNextDraw() {
        load();
        RedPacketServiceV3 redPackets = ServiceManager.getService(RedPacketServiceV3.class);
        redPackets.setSUCCCount(4);
        assertEquals(2, service.getNextFuCardCircle());
        redPackets.setSUCCCount(3);
        assertEquals(3, service.getNextFuCardCircle());
    }

    @Test
    public void amountNamesAndRemainingCards() {
        assertEquals("388", service.getFuCardAmount());
        assertEquals("福袋", service.getFucardName(1));
        load();
        assertEquals("188", service.getFuCardAmount());
        assertEquals("平安卡", service.getFucardName(1));
        assertEquals("福袋", service.getFucardName(10));

        assertRemaining(service.getRemainFucards());
        for (FuCard card : config.fuCards) {
            card.num = 1;
        }
        assertRemaining(service.getRemainFucards());
    }

    private static void assertRemaining(List<Integer> slots) {
        assertEquals(5, slots.size());
        assertTrue(slots.contains(9));
        assertTrue(slots.stream().allMatch(slot -> slot >= 0 && slot <= 9));
    }
}
