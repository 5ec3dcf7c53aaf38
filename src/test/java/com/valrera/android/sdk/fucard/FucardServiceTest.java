/*
 * Checks the fu-card service singleton against the test config. It covers the rate chosen from
 * card-count rules, how many red packets remain to the next draw, and the amount and names before
 * and after the config loads. It also checks the mix of slot values in the remaining-cards list.
 * The config is loaded through the service's callback and awaited. The tests then change the
 * loaded bean's card counts in place, and the assertions rely on the service reading that same
 * bean.
 */
package com.valrera.android.sdk.fucard;

import com.valrera.android.TestSupport;
import com.valrera.android.sdk.fucard.bean.FuCard;
import com.valrera.android.sdk.fucard.bean.FuCardConfigBean;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FucardServiceTest extends TestSupport {

    private FuCardConfigBean config;
    private final FucardService service = FucardService.getInstance();

    /**
     * Requests the config and waits until the callback has stored it, so callers can read config
     * whether the answer came at once or later.
     */
    private void load() {
        service.getFuCardConfig(loaded -> config = loaded);
        await(() -> config != null);
    }

    @Test
    public void rateIsTheFirstMatchingRulesOrFive() throws Exception {
        load();
        // Rules: [0,8] rate 3, [9,-1] rate 4.
        assertEquals(3, service.getFuCardRate());
        // Setting every card to 2 lifts the owned count into the [9,-1] range, so the second
        // rule's rate 4 applies.
        for (FuCard card : config.fuCards) {
            card.num = 2;
        }
        assertEquals(4, service.getFuCardRate());
        // The new rules start at 20, so the current count matches none of them and the rate falls
        // back to 5.
        initConfig("{'fucardRules':'[{\"cards\":[20,-1],\"rate\":7}]'}");
        assertEquals(5, service.getFuCardRate());
    }

    @Test
    public void nextCircleCountsTheRedPacketsToTheNextDraw() {
        load();
        // The next circle is derived from this service's success count. With 4 and 3 the answers
        // are 2 and 3, so under this config both reach the next draw at the sixth success.
        RedPacketServiceV3 redPackets = ServiceManager.getService(RedPacketServiceV3.class);
        redPackets.setSUCCCount(4);
        assertEquals(2, service.getNextFuCardCircle());
        redPackets.setSUCCCount(3);
        assertEquals(3, service.getNextFuCardCircle());
    }

    @Test
    public void amountNamesAndRemainingCards() {
        // Before any load, the amount and names come from the service's defaults.
        assertEquals("388", service.getFuCardAmount());
        assertEquals("福袋", service.getFucardName(1));
        // No config yet: every slot is a bag.
        assertEquals(List.of(9, 9, 9, 9, 9), service.getRemainFucards());
        load();
        assertEquals("188", service.getFuCardAmount());
        assertEquals("平安卡", service.getFucardName(1));
        assertEquals("福袋", service.getFucardName(10));

        // Only the first card owned: unowned, owned (0) and bags (9) in one of the three mixes.
        config.fuCards.get(0).num = 1;
        // Slot 0 is the one owned card. The five slots may come out in any of the three listed
        // mixes, so the check accepts each of them rather than one exact list.
        assertTrue(List.of("[2, 2, 1]", "[1, 2, 2]", "[1, 3, 1]").contains(mix(service.getRemainFucards(), 0)));
        // Every card owned: the unowned picks are owned ones.
        for (FuCard card : config.fuCards) {
            card.num = 1;
        }
        // With cards 0 to 8 all owned, no slot can count as unowned, and the five slots split
        // between owned cards and bags.
        assertTrue(List.of("[0, 4, 1]", "[0, 3, 2]").contains(mix(service.getRemainFucards(), 0, 1, 2, 3, 4, 5, 6, 7, 8)));
    }

    /**
     * Counts the slots as {unowned, owned, bags}, given the owned cards' slots.
     */
    private static String mix(List<Integer> slots, Integer... owned) {
        // Counts {unowned, owned, bags}: index 2 for a bag (9), 1 for a slot in owned, 0
        // otherwise. For example, [0, 0, 5, 9, 9] with owned 0 gives [1, 2, 2].
        int[] mix = new int[3];
        for (int slot : slots) {
            mix[slot == 9 ? 2 : List.of(owned).contains(slot) ? 1 : 0]++;
        }
        return Arrays.toString(mix);
    }
}
