package com.valrera.android.xsbusi.service;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.TestSupport;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.dialog.WxLoginDialog;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.stubs.GameServer;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.GuideBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WithdrawServiceV5Test extends TestSupport {

    private WithdrawServiceV5 service;
    /**
     * Collects every result passed to withdraw; withdraw reads only the entry its own call added.
     */
    private final List<WithdrawResult> results = new ArrayList<>();

    /**
     * The withdraw config loaded, WeChat bound, and 88.88 from the first red packet.
     */
    @Before
    public void readyToWithdraw() {
        service = ServiceManager.getService(WithdrawServiceV5.class);
        RedPacketServiceV3 redPackets = ServiceManager.getService(RedPacketServiceV3.class);
        String id = callback("redpacket_config", redPackets::getWinRewardConfig).getJSONObject("config").getString("configId");
        // The claim has no callback, so the setup waits on the balance itself to know the 88.88
        // has landed.
        redPackets.getRedPacketReward(id, false, null);
        await(() -> "88.88".equals(XSBusiSdk.getUserAmount()));
        // The config must be loaded before any withdrawal; later option ids refer to it.
        callback("withdraw_config", service::getJSWithdrawConfig);
        // This flag makes the user count as bound; clearing it gives CODE_WXBIND_ERROR, as the
        // codes test shows.
        DataCenter.putBoolean(UnityNative.KEY_WX_REGISTER, true);
    }

    private WithdrawResult withdraw(int id) {
        int before = results.size();
        service.withdraw(id, results::add);
        await(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    @Test
    public void configIsSentToTheGame() {
        JSONObject config = callback("withdraw_config", service::getJSWithdrawConfig);
        assertEquals(4, config.getJSONArray("withdrawConfigs").size());
    }

    @Test
    public void withdrawalWithinTheBalanceSucceedsAndLowersIt() {
        // Option 2 costs 5 here, so 88.88 drops to 83.88.
        JSONObject result = callback("withdraw", () -> service.jSWithdraw(2));
        assertEquals(0, result.getIntValue("code"));
        assertEquals("83.88", XSBusiSdk.getUserAmount());
    }

    @Test
    public void unknownUsedUpTooDearAndUnboundWithdrawalsGiveTheirCodes() {
        // Id 9 is not in the config and gives 1002.
        assertEquals(1002, withdraw(9).code);
        assertEquals(0, withdraw(1).code);
        // Option 1 succeeds once, then the same option is refused with 1003.
        WithdrawResult usedUp = withdraw(1);
        assertEquals(1003, usedUp.code);
        assertEquals("您已领取该福利", usedUp.msg);
        // Option 4 gives 1005 with this 88.88 balance.
        assertEquals(1005, withdraw(4).code);
        DataCenter.putBoolean(UnityNative.KEY_WX_REGISTER, false);
        assertEquals(WithdrawServiceV5.CODE_WXBIND_ERROR, withdraw(2).code);
    }

    @Test
    public void the300PayoutOfThe500ItemAsksForAPhoneNumberAndRefusesABadOne() {
        Activity activity = startGame();
        // With an activity, option 4 first puts a phone number prompt on that activity and sends
        // nothing until it is confirmed.
        service.withdraw(activity, 4, results::add);
        View prompt = activity.findViewById(R.id.withdrawTip300Phone);
        ((EditText) prompt).setText("12345");
        activity.findViewById(R.id.withdrawTip300Btn).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());

        ((EditText) prompt).setText("13812345678");
        activity.findViewById(R.id.withdrawTip300Btn).performClick();
        assertNull(activity.findViewById(R.id.withdrawTip300Phone));
        assertEquals("13812345678", service.getPhoneNum());
        await(() -> !results.isEmpty());
        assertEquals(1005, results.get(0).code);
    }

    /**
     * Moves the server on to the next day, and reloads the withdraw config there.
     */
    private void nextDay() {
        GameServer.clockOffset += 24 * 60 * 60 * 1000L;
        service.getWithdrawConfig();
        // The reload is asynchronous, so the wait ends only once the config counts as current
        // again.
        await(() -> !service.isExpired());
    }

    @Test
    public void aDailyOptionsUsesComeBackTheNextDay() {
        // Option 2 can be taken three times a day: 3 × 5 leaves 73.88, and the fourth try is
        // refused with the daily limit message until the next day.
        for (int i = 0; i < 3; i++) {
            assertEquals(0, withdraw(2).code);
        }
        assertEquals("今日次数用完，明日再来领取吧！", withdraw(2).msg);
        nextDay();
        assertEquals(0, withdraw(2).code);
    }

    @Test
    public void the300TipShowsOnceAtLevelTenWith500OnTheThirdLoginDay() {
        Activity activity = startGame();
        RedPacketServiceV3 redPackets = ServiceManager.getService(RedPacketServiceV3.class);
        // Setting 99 and then taking one more offer brings the success count to 100 before the
        // withdrawal of 520 is recorded.
        redPackets.setSUCCCount(99);
        callback("redpacket_config", redPackets::getWinRewardConfig);
        ServiceManager.getService(GameDataService.class).onWithdraw("520");
        nextDay();
        // On the next day no tip is shown, and the guide stays at phase 2.
        service.check300Withdraw();
        assertNull(activity.findViewById(R.id.withdrawTip300Info));
        assertEquals(2, JSON.parseObject(service.getGuideBubblesText(), GuideBean.class).phase);

        nextDay();
        // A day later the login window is over, the guide falls to phase 0, and check300Withdraw
        // shows the tip this time.
        assertTrue(service.is300LoginDateOver());
        assertEquals(0, JSON.parseObject(service.getGuideBubblesText(), GuideBean.class).phase);
        service.check300Withdraw();
        // Clicking the tip's button sends "open_withdraw" and removes the tip; a further check
        // shows nothing, so the tip appears once.
        callback("open_withdraw", activity.findViewById(R.id.withdrawTip300Btn)::performClick);
        assertNull(activity.findViewById(R.id.withdrawTip300Info));
        service.check300Withdraw();
        assertNull(activity.findViewById(R.id.withdrawTip300Info));
    }

    @Test
    public void recordsFoldTheirStatuses() {
        withdraw(1);
        withdraw(2);
        // Records come back to the game as a "withdraw_record" callback, in the order of the
        // withdrawals.
        JSONObject records = callback("withdraw_record", service::getJSWithdrawRecord);
        // 0.3 was paid (4 -> 2), 5 waits for review (0 -> 6).
        assertEquals(2, records.getJSONArray("data").getJSONObject(0).getIntValue("status"));
        assertEquals(6, records.getJSONArray("data").getJSONObject(1).getIntValue("status"));
    }

    @Test
    public void hasWithdrawGuideBubblesAndNextAmount() {
        assertFalse(service.hasWithdraw());
        // A success count of 10 is enough for hasWithdraw, and the next amount offered is 300.
        ServiceManager.getService(RedPacketServiceV3.class).setSUCCCount(10);
        assertTrue(service.hasWithdraw());
        assertEquals(300f, service.getNextWithdrawAmount(), 0);

        GuideBean guide = JSON.parseObject(service.getGuideBubblesText(), GuideBean.class);
        assertEquals(1, guide.phase);
        // 411.12 equals 500 minus the 88.88 balance.
        assertEquals("411.12", guide.firstValue);
        // After a recorded withdrawal of 520, the guide moves to phase 2 and the next amount
        // becomes 500.
        ServiceManager.getService(GameDataService.class).onWithdraw("520");
        guide = JSON.parseObject(service.getGuideBubblesText(), GuideBean.class);
        assertEquals(2, guide.phase);
        assertEquals("19", guide.firstValue);
        assertEquals(500f, service.getNextWithdrawAmount(), 0);
        // Turning anti mode on puts the guide at phase 4.
        ServiceManager.getService(RedPacketServiceV3.class).setAntiMode(1);
        assertEquals(4, JSON.parseObject(service.getGuideBubblesText(), GuideBean.class).phase);
    }

    @Test
    public void luckyDrawCashIsWithdrawnAfterBindingWeChat() throws Exception {
        // Lucky withdrawals are switched on, and WeChat is left unbound so withdrawLuck must show
        // the login dialog first.
        initConfig("{'luckWithdraw':true}");
        DataCenter.putBoolean(UnityNative.KEY_WX_REGISTER, false);
        Activity activity = startGame();
        // The changed init config came with new services: this one loads its config again.
        LuckDrawServiceV3 luckDraw = ServiceManager.getService(LuckDrawServiceV3.class);
        // The lucky draw service is asked to reload, and the wait ends once its config is current.
        luckDraw.checkConfigUpdate();
        await(() -> !luckDraw.isExpired());
        luckDraw.addWithdrawChanceCount();
        service.withdrawLuck(service.getLuckWithdrawId());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof WxLoginDialog);
        // The config reference is kept so the wait below can see the refused withdrawal replace it
        // with a refreshed one.
        WithdrawConfigV3 before = service.config;
        login.findViewById(R.id.wxLoginBtn).performClick();
        assertTrue(XSBusiSdk.isWXBind());
        // No cash won yet: the withdrawal is refused, the config refreshed, and nothing shows.
        await(() -> service.config != before);

        // Each draw follows a score of 10; only the third is checked, and it must win cash
        // (rewardType 3) for the lucky withdrawal id.
        for (int i = 0; i < 3; i++) {
            XSBusiSdk.onScore(10);
            JSONObject drawn = callback("lucky_result", luckDraw::luckDraw);
            if (i == 2) {
                assertEquals(3, drawn.getIntValue("rewardType"));
                assertEquals(service.getLuckWithdrawId(), drawn.getIntValue("withdrawId"));
            }
        }
        service.withdrawLuck(service.getLuckWithdrawId());
        // The wait skips both a missing dialog and the earlier login dialog, so it ends on the
        // result dialog.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof WxLoginDialog) && ShadowDialog.getLatestDialog() != null);
        assertEquals("0.3元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.withdrawLuckAmount)).getText().toString());
        assertEquals(1, luckDraw.getWithdrawChanceCount());

        // The fourth draw wins 5 yuan, whose withdrawal waits for review (100025) and shows too.
        Dialog paid = ShadowDialog.getLatestDialog();
        XSBusiSdk.onScore(20);
        callback("lucky_result", luckDraw::luckDraw);
        service.withdrawLuck(service.getLuckWithdrawId());
        await(() -> ShadowDialog.getLatestDialog() != paid);
        assertEquals("5元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.withdrawLuckAmount)).getText().toString());
    }
}
