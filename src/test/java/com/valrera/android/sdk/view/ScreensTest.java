/*
 * Tests the game's overlay views after startGame, with amounts derived from a 125 withdrawal
 * recorded in @Before. It covers reward popups and toasts, the lucky-draw tip bridging
 * open_withdraw to the game, and the cash withdraw list's selection rules. It also checks that
 * MediaHelper starts a player only for a known sound. A view being removed is checked as
 * findViewById returning null on the game activity.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.TestSupport;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.utils.MediaHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends TestSupport {

    private Activity game;

    @Before
    public void startTheGame() {
        // Records 125 withdrawn before the game starts, and the texts below derive from it. For
        // example, 500 − 125 = 375.00 still to earn.
        ServiceManager.getService(GameDataService.class).onWithdraw("125");
        game = startGame();
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Test
    public void popupsAndToastsShowTheirTextsOnTheGame() {
        RewardPopup2.showRewardPopup(1, 1.5f);
        assertEquals("+1.5 元", text(R.id.double_reward_tv));
        // The popup removes itself after a while, so the test waits for its view to leave.
        await(() -> game.findViewById(R.id.double_reward_tv) == null);

        RewardPopupEmpty.showRewardPopup(1, 0);
        // The amount shown is the 125 from setup, and the progress text names the 500 target.
        assertEquals("已获得125.0元", text(R.id.emptyTipAmount));
        assertEquals("500元提现进度", text(R.id.emptyTipText));
        // Clicking the op button dismisses the empty-reward popup.
        game.findViewById(R.id.rewardOp).performClick();
        assertNull(game.findViewById(R.id.emptyTipText));

        // The int overload shows a number of red packets still to claim. The boolean one shows the
        // remaining amount, 500 − 125 = 375.00.
        RewardToast.showRewardToast(3);
        assertEquals("预估再领3个红包\n可微信提现", toastText());
        RewardToast.showRewardToast(false);
        assertEquals("再赚375.00元\n即可提现500元", toastText());
    }

    private static String toastText() {
        // The toast uses a custom view, so its text is read from the rewardTip view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.rewardTip)).getText().toString();
    }

    @Test
    public void luckyDrawTipOpensTheWithdrawPage() {
        LuckyDrawTipView.showLuckyDrawTipView(true);
        assertTrue(text(R.id.drawTip).contains("新手提现"));
        assertTrue(text(R.id.drawTip).contains("125"));
        game.findViewById(R.id.drawOp).performClick();
        // The click sends open_withdraw with empty arguments to the game and removes the tip.
        assertTrue(bridged.contains("open_withdraw {}"));
        assertNull(game.findViewById(R.id.drawTip));
    }

    private static WithdrawItemV3 item(int id, String balance, int type, int residue) {
        WithdrawItemV3 item = new WithdrawItemV3();
        item.id = id;
        item.balance = balance;
        item.type = type;
        item.residue = residue;
        return item;
    }

    @Test
    public void cashWithdrawItemsSelectClaimableRefuseClaimedAndFallBack() {
        List<WithdrawItemV3> tips = new ArrayList<>();
        // The listener collects each item reported as chosen, so the last entry is the latest
        // selection.
        CashWithdrawItems items = new CashWithdrawItems(game, tips::add);
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(items);
        // Item 1 is type 1 with residue 0, item 2 is type 1 with residue 3, and item 3 is type 2
        // with residue 0.
        items.updateItems(List.of(item(1, "0.3", 1, 0), item(2, "5", 1, 3), item(3, "300", 2, 0)));
        // Nothing chosen yet: the first claimable item is.
        assertEquals(2, items.getSelectedItem().id);
        // Item 1 is type 1 with nothing left, so it counts as claimed and is not selected.
        View claimed = items.findViewById(R.id.itemValue1);
        assertFalse(claimed.isSelected());

        // Clicking a claimed item only shows a toast, and the selection stays on item 2.
        claimed.performClick();
        assertEquals("已领取该福利", ShadowToast.getTextOfLatestToast());
        assertEquals(2, items.getSelectedItem().id);

        // Item 3 also has residue 0, but it is type 2 and can still be selected, which reaches the
        // listener.
        View dearest = items.findViewById(R.id.itemValue3);
        dearest.performClick();
        assertTrue(dearest.isSelected());
        assertEquals(3, tips.get(tips.size() - 1).id);
    }

    @Test
    public void mediaHelperPlaysTheNamedSound() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source reports a 100 ms duration with no preparation delay, so a created player
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // An unknown sound name creates no player at all.
        MediaHelper.play(game, "no_such_sound");
        assertTrue(players.isEmpty());
        MediaHelper.play(game, "reward");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
