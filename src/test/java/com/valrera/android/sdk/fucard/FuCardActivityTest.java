/*
 * Drives the card screen and its dialogs through Robolectric against the game server: each test
 * starts the game, most open the screen after one card has been drawn, then tap views and check
 * the text they show. Taps go through tap, which clears the double-tap guard's timestamp first,
 * since taps in a test follow each other with no pause. Dialogs are found as the latest one shown,
 * so each step dismisses the last dialog or waits for a new one before reading it.
 */
package com.valrera.android.sdk.fucard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.TestSupport;
import com.valrera.android.sdk.fucard.bean.FuCardConfigBean;
import com.valrera.android.sdk.fucard.utils.Utils;
import com.valrera.android.sdk.fucard.view.BaseDialogFragment;
import com.valrera.android.sdk.fucard.view.FuCardFudaiFragment;
import com.valrera.android.stubs.GameServer;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inherits from TestSupport the server on PORT, the wait for the start's configs and the reset of
 * services and ad slots after each test.
 */
public class FuCardActivityTest extends TestSupport {

    /**
     * The activity that openFucard and showFucardReward are called with.
     */
    private Activity game;
    /**
     * Set from the service callbacks; await polls it to learn that the asynchronous call has come
     * back.
     */
    private FuCardConfigBean config;

    @Before
    public void startTheGame() {
        game = startGame();
    }

    /**
     * One card drawn (平安卡, the first) before the screen opens.
     */
    private FuCardActivity openWithOneCard() {
        // The draw's result is not used; assigning a new bean only signals that the draw has
        // finished.
        FucardService.getInstance().getFuCardReward(result -> config = new FuCardConfigBean());
        await(() -> config != null);
        // Robolectric records the started activity instead of launching it, so the screen is built
        // from that intent.
        FucardManager.openFucard(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        FuCardActivity screen = Robolectric.buildActivity(FuCardActivity.class, intent).setup().get();
        // Waits until the screen has loaded its data, shown by the title naming the 188 prize.
        await(() -> text(screen, R.id.titleText).contains("188"));
        return screen;
    }

    /**
     * A tap that the screen's guard against fast double taps lets through.
     */
    private static void tap(View view) {
        try {
            // Zeroing the last accepted click's time makes the next click look long after it, so
            // the guard lets it through.
            Field last = Utils.class.getDeclaredField("clickTimeStamp");
            last.setAccessible(true);
            last.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static View card(FuCardActivity screen, int index) {
        ViewGroup rows = screen.findViewById(R.id.fuCardContainer);
        // Cards sit three to a row: index 4 is row 4 / 3 = 1, column 4 % 3 = 1, the second card of
        // the second row.
        return ((ViewGroup) rows.getChildAt(index / 3)).getChildAt(index % 3);
    }

    @Test
    public void openFucardShowsTheActivityItsProgressTheCardsAndTheBags() {
        FuCardActivity screen = openWithOneCard();
        assertEquals("兔年行大运，集卡领188元现金", text(screen, R.id.titleText));
        assertTrue(text(screen, R.id.fucarTime).startsWith("活动时间："));
        assertEquals("集卡进度(1/9)", text(screen, R.id.fucardProText));
        // Rate 3 with no red packet yet.
        assertEquals("0/3", text(screen, R.id.fucardCircleText));
        // Nine cards in rows of three.
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.fuCardContainer)).getChildCount());
        assertEquals(View.VISIBLE, card(screen, 0).findViewById(R.id.fucardCount).getVisibility());
        assertEquals("1", ((TextView) card(screen, 0).findViewById(R.id.fucardCountText)).getText().toString());
        // A card not yet drawn hides its count.
        assertEquals(View.GONE, card(screen, 1).findViewById(R.id.fucardCount).getVisibility());
        assertEquals("x0", text(screen, R.id.fudaiCount));
    }

    @Test
    public void cardProgressAndBagEntriesOpenTheirDialogs() {
        FuCardActivity screen = openWithOneCard();
        tap(card(screen, 0));
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The first card's dialog shows the same count, 1.
        assertEquals("1", dialogText(R.id.fucardCountText));
        ShadowDialog.getLatestDialog().dismiss();

        tap(card(screen, 1));
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        // The second card has not been drawn, so its dialog shows the empty tip.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.fucardEmptyTip).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        tap(screen.findViewById(R.id.fucardReward));
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        // The reward dialog repeats the screen's card progress and red packet count.
        assertEquals("1/9", dialogText(R.id.fucardProTv));
        assertEquals("0/3", dialogText(R.id.fucardProCircleTv));
        ShadowDialog.getLatestDialog().dismiss();

        tap(screen.findViewById(R.id.fudaiExchange));
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("x0", dialogText(R.id.fudaiCount));
        assertEquals(3, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.fudaiProSpan)).getChildCount());

        // A dialog shown again while it is up is shown anew.
        BaseDialogFragment fudai = FuCardFudaiFragment.getInstance().show(screen.getSupportFragmentManager());
        // show returns before the fragment is attached, so the test waits until it is added before
        // showing it again.
        await(fudai::isAdded);
        fudai.show(screen.getSupportFragmentManager());
        await(() -> fudai.getDialog() != null && fudai.getDialog().isShowing());
        // After the second show the manager still holds this fragment once.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().stream().filter(f -> f == fudai).count());
    }

    @Test
    public void videoEntryPlaysTheAdThenTheDrawShowsAndCountsTheCardWon() {
        FuCardActivity screen = openWithOneCard();
        tap(screen.findViewById(R.id.fucardVideo));
        // Waits until the latest dialog is the draw, known by its slots, since the ad plays before
        // it appears.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.fuCardRewardSlots) != null);
        Dialog draw = ShadowDialog.getLatestDialog();
        ViewGroup slots = draw.findViewById(R.id.fuCardRewardSlots);
        // Five slots to pick from.
        assertEquals(5, slots.getChildCount());

        tap(slots.getChildAt(0));
        // The second draw gives the fifth card, 招财卡.
        await(() -> ShadowDialog.getLatestDialog() != draw && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("恭喜获得“招财卡”卡", dialogText(R.id.fuCardRewardTitle));
        // The screen's progress updates after the result dialog appears, so it is awaited too.
        await(() -> "集卡进度(2/9)".equals(text(screen, R.id.fucardProText)));
        // Index 4 is the fifth card, the one just won.
        assertEquals("1", ((TextView) card(screen, 4).findViewById(R.id.fucardCountText)).getText().toString());
    }

    @Test
    public void failedDrawShowsItsMessage() throws Exception {
        FuCardActivity screen = openWithOneCard();
        tap(screen.findViewById(R.id.fucardVideo));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.fuCardRewardSlots) != null);
        // With the server stopped the draw request fails, and the toast should show the
        // network-failure text.
        GameServer.stop();
        try {
            tap(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.fuCardRewardSlots)).getChildAt(0));
            await(() -> "网络请求失败，请检查您的网络链接".equals(ShadowToast.getTextOfLatestToast()));
            // The draw dialog stays open after the failure.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarted in finally so later tests in the same process still find the server on
            // PORT.
            GameServer.start(PORT);
        }
    }

    @Test
    public void inGamePopupComesOnceAtTheRatesCount() {
        // Loads the card config first, which holds the rate of 3 the counts below are checked
        // against.
        FucardService.getInstance().getFuCardConfig(loaded -> config = loaded);
        await(() -> config != null);
        ViewGroup content = game.findViewById(android.R.id.content);
        int before = content.getChildCount();
        RedPacketServiceV3 redPackets = ServiceManager.getService(RedPacketServiceV3.class);
        // Two red packets, one short of the rate: showFucardReward adds no view.
        redPackets.setSUCCCount(2);
        FucardManager.showFucardReward(game);
        assertEquals(before, content.getChildCount());

        // At three the popup is added to the game's content view.
        redPackets.setSUCCCount(3);
        FucardManager.showFucardReward(game);
        assertNotNull(game.findViewById(R.id.fuCardRewardSlots));
        // A second call at the same count adds nothing: the content gains only one child in all.
        FucardManager.showFucardReward(game);
        assertEquals(before + 1, content.getChildCount());

        // Picking a slot replaces the slots with the reward title, which names the first card,
        // 平安卡.
        tap(((ViewGroup) game.findViewById(R.id.fuCardRewardSlots)).getChildAt(0));
        await(() -> game.findViewById(R.id.fuCardRewardTitle) != null);
        assertNull(game.findViewById(R.id.fuCardRewardSlots));
        assertEquals("恭喜获得“平安卡”卡", text(game, R.id.fuCardRewardTitle));
    }
}
