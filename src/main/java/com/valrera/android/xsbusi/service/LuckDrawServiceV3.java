/*
 * Turns accumulated game score into timed lottery-draw chances, runs each draw as a server
 * request, and keeps timed reward entries. Counters and lists are stored through DataCenter, and
 * results go to the bridge. onScore adds to a stored total; once the total reaches the rule
 * threshold for the next earned count, a chance is prepended to a comma-joined string of expiry
 * times, each ten minutes ahead. luckDraw posts a request for a chance; on success it removes that
 * chance, bumps counters, applies the reward and reports to a given callback or, without one, to
 * the "lucky_result" bridge event. Reading chances or rewards also drops entries that have
 * expired.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.LuckDrawCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.module.LuckDraw;
import com.valrera.android.xsbusi.module.LuckDrawConfig;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.module.LuckyDrawRules;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LuckDrawServiceV3 extends BaseService<LuckDrawConfig> {
    private static final String KEY_EXPIRED_CHANCE_COUNT = "EXPIRED_CHANCE_COUNT";
    public static final String KEY_GAME_SCORE = "key_game_score";

    private static final String KEY_LUCKYDRAW_GOTCOUNT = "lucky_draw_get_count";
    private static final String KEY_LUCKYDRAW_CHANCE = "lucky_draw_chance";
    private static final String KEY_LUCKYDRAW_CHANCE_SPLIT = ",";
    private static final String KEY_FIRST_LUCKY = "first_lucky";
    private static final String KEY_LUCKYDRAW_REWARD = "lucky_draw_rewards";
    private static final String KEY_WITHDRAW_CHANCE_COUNT = "withdraw_chance_count";
    private static final String KEY_LUCKY_COUNT = "luck_draw_count";
    private static final String KEY_LUCKYDRAW_CASH_COUNT = "LUCKYDRAW_CASH_COUNT";

    /**
     * Set when getLuckDrawConfigs starts a refresh, so the next successful update pushes the
     * rewards to the bridge once, then clears it.
     */
    private boolean isGetConfig;

    /**
     * Reads a private flag that starts true and is only set to false in onUpdateConfigSuccess;
     * nothing in this class sets it back to true.
     */
    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        // The base handler runs first, and only then are config.data.rewards read for the pending
        // bridge push.
        super.onUpdateConfigSuccess();
        expired = false;

        if (isGetConfig) {
            isGetConfig = false;
            BridgeHelper.getBridge().XSSdkCallback("luckydraw_config", JSON.toJSONString(config.data.rewards));
        }
    }

    private boolean expired = true;

    /**
     * When a refresh is pending and a config already exists, the caller can receive
     * "luckydraw_config" twice: once right away below, and again from onUpdateConfigSuccess.
     */
    public void getLuckDrawConfigs() {
        if (isExpired()) {
            isGetConfig = true;
            checkConfigUpdate();
            reportConfigError();
        }
        // Runs even while the config is expired, sending the current rewards right away when
        // there are any; with none yet, the loaded ones are sent.
        if (config != null) {
            BridgeHelper.getBridge().XSSdkCallback("luckydraw_config", JSON.toJSONString(config.data.rewards));
        }
    }

    /**
     * Returns null while the config is expired, after asking for a refresh, so callers must handle
     * null until an update succeeds.
     */
    public List<LuckDrawReward> getLuckDrawConfig() {
        if (isExpired()) {
            checkConfigUpdate();
            reportConfigError();
            return null;
        }
        return config.data.rewards;
    }

    /**
     * Chance id of the draw in flight, or -1 when idle. Every response handler resets it. The
     * guard only blocks a repeat of the same id, so draws for different ids can overlap.
     */
    private long doingDrawId = -1L;

    public int getWithdrawChanceCount() {
        return DataCenter.getInt(KEY_WITHDRAW_CHANCE_COUNT, 0);
    }

    public void addWithdrawChanceCount() {
        int count = getWithdrawChanceCount();
        DataCenter.putInt(KEY_WITHDRAW_CHANCE_COUNT, count + 1);
    }

    public void subWithdrawChanceCount() {
        int count = getWithdrawChanceCount();
        DataCenter.putInt(KEY_WITHDRAW_CHANCE_COUNT, count - 1);
    }

    public boolean getFirstLucky() {
        return DataCenter.getBoolean(KEY_FIRST_LUCKY, false);
    }

    public void setFirstLucky() {
        DataCenter.putBoolean(KEY_FIRST_LUCKY, true);
    }

    public void luckDraw() {
        onStartLuckDraw();
    }

    /**
     * Uses the last stored entry, which is the oldest because addLuckyDrawChance prepends. For
     * example, with "t2,t1" stored, t1 is drawn. With no unexpired chance, a -1 failure result is
     * sent to the bridge instead.
     */
    private void onStartLuckDraw() {
        String[] chances = getLocalChanceArray();
        if (chances != null && chances.length > 0) {
            luckDraw(Utils.getLongValue(chances[chances.length - 1]), null);
        } else {
            BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(new LuckDrawResult(-1, "没有抽奖机会了", -1)));
        }
    }

    /**
     * A null callback routes the result to the "lucky_result" bridge event, and a non-null one
     * receives it directly.
     */
    public void luckDraw(long chanceId, LuckDrawCallback callback) {
        if (doingDrawId == chanceId) {
            return;
        }

        doingDrawId = chanceId;
        if (XSBusiSdk.hasLW()) {
            ServiceManager.getService(WithdrawServiceV5.class).getWithdrawConfig();
        }
        innerLuckDraw(chanceId, callback);
    }

    /**
     * Grants a fixed first-draw result without any server request: rewardType 3, value "0.3", a
     * jump to withdraw, and the withdraw3 id. It still consumes the chance locally and counts the
     * draw.
     */
    private void checkFirstLucky(final long chanceId) {
        setFirstLucky();
        onLuckyDrawConsume(chanceId);
        addLuckyDrawCount();
        LuckDrawResult result = new LuckDrawResult(0, "恭喜中奖", 0);
        result.isJumpWithdraw = true;
        result.rewardType = 3;
        result.rewardValue = "0.3";
        result.withdrawId = ServiceManager.getService(WithdrawServiceV5.class).getWithdraw3Id();
        BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(result));
    }

    private void innerLuckDraw(final long chanceId, final LuckDrawCallback callback) {
        Map<String, Object> param = new HashMap<>();
        // Sends the ordinal of this draw: with 4 draws completed, rewardCount is 5.
        param.put("rewardCount", getLuckyDrawCount() + 1);
        // Types 6 is requested only when both LW and WX binding hold; otherwise types 3 is
        // requested.
        if (XSBusiSdk.hasLW() && XSBusiSdk.isWXBind()) {
            param.put("types", 6);
        } else {
            param.put("types", 3);
        }
        postRequest("xigua/receive/v1", param, new RequestHandler<LuckDraw>() {
            @Override
            public void onPostRequestSuccess(String actionId, LuckDraw data, String message) {
                // Cleared first so the same chance id can be drawn again after any outcome.
                doingDrawId = -1L;
                // An empty payload counts as failure; the chance is not consumed, so it stays
                // available for a retry.
                if (data.data == null) {
                    if (callback == null) {
                        BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(new LuckDrawResult(-1, "抽奖失败，请重试", -1)));
                    } else {
                        callback.onLuckDrawComplete(new LuckDrawResult(-1, "抽奖失败，请重试", -1));
                    }
                } else {
                    // The chance is removed and the draw counted before the reward is applied and
                    // reported.
                    onLuckyDrawConsume(chanceId);
                    addLuckyDrawCount();
                    int rewardId = data.data.rewardId;
                    onLuckyReward(data);
                    LuckDrawResult resultData = new LuckDrawResult(0, "恭喜中奖", rewardId);
                    resultData.rewardType = data.data.rewardType;
                    resultData.rewardValue = data.data.rewardValue;
                    // For rewardType 3 with LW, the result gets a withdraw id, and both the
                    // withdraw-chance and cash-draw counters go up by one.
                    if (XSBusiSdk.hasLW() && resultData.rewardType == 3) {
                        addWithdrawChanceCount();
                        resultData.withdrawId = ServiceManager.getService(WithdrawServiceV5.class).getLuckWithdrawId();
                        addCashLuckyDrawCount();
                    }

                    if (callback == null) {
                        BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(resultData));
                    } else {
                        callback.onLuckDrawComplete(resultData);
                    }
                    // Fires only on a successful draw, after the result has been delivered.
                    ServiceManager.getService(RedPacketServiceV3.class).onRedPacketEvent("LuckyDraw", 1003);
                }
            }

            @Override
            public void onPostRequestFail(String actionId, int code, String msg) {
                doingDrawId = -1L;
                if (callback == null) {
                    BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(new LuckDrawResult(-1, msg, -1)));
                } else {
                    callback.onLuckDrawComplete(new LuckDrawResult(-1, msg, -1));
                }
            }

            @Override
            public void onPostRequestServerError(String actionId, String code, String msg) {
                doingDrawId = -1L;
                if (callback == null) {
                    BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(new LuckDrawResult(-1, msg, -1)));
                } else {
                    callback.onLuckDrawComplete(new LuckDrawResult(-1, msg, -1));
                }
            }
        });
    }

    private void addLuckyDrawCount() {
        int count = getLuckyDrawCount();
        DataCenter.putInt(KEY_LUCKY_COUNT, count + 1);
    }

    public int getLuckyDrawCount() {
        return DataCenter.getInt(KEY_LUCKY_COUNT, 0);
    }

    /**
     * Type 1 is credited through GameDataService along with the returned balance, and the account
     * is refreshed. Type 2 is stamped to expire 600,000 ms from now and stored in the reward list.
     * Other types are neither stored nor credited here.
     */
    private void onLuckyReward(LuckDraw datas) {
        if (datas.data.rewardType == 1) {
            ServiceManager.getService(GameDataService.class).onReward(1003, datas.data.rewardValue, datas.data.balance);
            XSBusiSdk.refreshAccount();
        } else if (datas.data.rewardType == 2) { //10分钟
            datas.data.expireTimeStamp = ServiceManager.getService(TimeService.class).getCurrentTime() + 1000 * 60 * 10;
            addLuckDrawReward(datas.data);
        }
    }

    public String getLuckyWithdrawList() {
        List<LuckDrawReward> rewards = getLuckDrawRewardList();
        return JSON.toJSONString(rewards);
    }

    /**
     * In-memory copy of the stored reward list, filled lazily by getLuckDrawRewardList. Newest
     * entries are at the front.
     */
    private LinkedList<LuckDrawReward> luckDrawRewards;

    /**
     * The first call parses the stored JSON and keeps only entries whose expiry is still ahead;
     * later calls prune the cached list in place. Storage is rewritten only when something was
     * dropped. The returned list is the live cache, so changes made by callers alter service
     * state.
     */
    public List<LuckDrawReward> getLuckDrawRewardList() {
        boolean changed = false;
        if (luckDrawRewards == null) {
            luckDrawRewards = new LinkedList<>();
            // The cache is created before parsing, so a parse exception leaves it with whatever
            // entries were added before the failure.
            try {
                List<LuckDrawReward> list = JSON.parseArray(DataCenter.getString(KEY_LUCKYDRAW_REWARD, ""), LuckDrawReward.class);
                if (list != null && !list.isEmpty()) {
                    for (LuckDrawReward reward : list) {
                        if (ServiceManager.getService(TimeService.class).getCurrentTime() < reward.expireTimeStamp) {
                            luckDrawRewards.add(reward);
                        } else {
                            changed = true;
                        }
                    }
                }
                if (changed) {
                    DataCenter.putString(KEY_LUCKYDRAW_REWARD, JSON.toJSONString(luckDrawRewards));
                }
            } catch (Exception ex) {
            }
        } else {
            Iterator<LuckDrawReward> iterator = luckDrawRewards.iterator();
            while (iterator.hasNext()) {
                LuckDrawReward reward = iterator.next();
                if (ServiceManager.getService(TimeService.class).getCurrentTime() >= reward.expireTimeStamp) {
                    iterator.remove();
                    changed = true;
                }
            }
            if (changed) {
                DataCenter.putString(KEY_LUCKYDRAW_REWARD, JSON.toJSONString(luckDrawRewards));
            }
        }
        return luckDrawRewards;
    }

    /**
     * Loading and pruning first guarantees the cache is non-null before the new reward is
     * prepended and the whole list is saved.
     */
    private void addLuckDrawReward(LuckDrawReward data) {
        getLuckDrawRewardList();
        luckDrawRewards.addFirst(data);
        String content = JSON.toJSONString(luckDrawRewards);
        DataCenter.putString(KEY_LUCKYDRAW_REWARD, content);

    }

    /**
     * Awards at most one chance per call, even when the total passes several thresholds. The
     * got-count advances only when a chance is granted.
     */
    private void checkLuckyDrawChance(int score) {
        int nextCount = getNextLuckyDrawGotCount();
        int maxScore = getLuckyDrawMaxScoreValue(nextCount);
        if (score >= maxScore) {
            addLuckyDrawChance();
            DataCenter.putInt(KEY_LUCKYDRAW_GOTCOUNT, nextCount);
        }
    }

    private int getNextLuckyDrawGotCount() {
        int current = DataCenter.getInt(KEY_LUCKYDRAW_GOTCOUNT, 0);
        return current + 1;
    }

    private void addLuckyDrawChance() {
        // The expiry is the current time plus ten minutes in milliseconds; 600,000 fits in int
        // arithmetic before it is widened to long.
        String chance = String.valueOf(ServiceManager.getService(TimeService.class).getCurrentTime() + 1000 * 60 * 10);
        String oldChance = getLocalChance();
        if (TextUtils.isEmpty(oldChance)) {
            DataCenter.putString(KEY_LUCKYDRAW_CHANCE, chance);
        } else {
            DataCenter.putString(KEY_LUCKYDRAW_CHANCE, chance + KEY_LUCKYDRAW_CHANCE_SPLIT + oldChance);
        }
    }

    public String getLuckyData() {
        return getLocalChance();
    }

    /**
     * Each read rewrites storage with only the unexpired entries and raises the expired counter
     * once per dropped entry. For example, "now+5min,now-1min" becomes "now+5min" and the counter
     * goes up by 1. When nothing remains, the key is removed and null is returned.
     */
    private synchronized String getLocalChance() {
        String chanceString = DataCenter.getString(KEY_LUCKYDRAW_CHANCE, "");
        if (!TextUtils.isEmpty(chanceString)) {
            StringBuilder builder = new StringBuilder();
            long currentTime = ServiceManager.getService(TimeService.class).getCurrentTime();
            String[] chances = chanceString.split(KEY_LUCKYDRAW_CHANCE_SPLIT);
            for (String chance : chances) {
                if (currentTime < Utils.getLongValue(chance)) {
                    builder.append(chance);
                    builder.append(KEY_LUCKYDRAW_CHANCE_SPLIT);
                } else {
                    int count = getExpiredChanceCount();
                    DataCenter.putInt(KEY_EXPIRED_CHANCE_COUNT, count + 1);
                }
            }

            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                DataCenter.putString(KEY_LUCKYDRAW_CHANCE, builder.toString());
                return builder.toString();
            } else {
                DataCenter.remove(KEY_LUCKYDRAW_CHANCE);
            }
        }
        return null;
    }

    private int getExpiredChanceCount() {
        return DataCenter.getInt(KEY_EXPIRED_CHANCE_COUNT, 0);
    }

    public String[] getLocalChanceArray() {
        String chance = getLocalChance();
        if (!TextUtils.isEmpty(chance)) {
            return chance.split(KEY_LUCKYDRAW_CHANCE_SPLIT);
        }
        return null;
    }

    /**
     * Drops every entry equal to the id's decimal text. If none remain, an empty string is stored,
     * which getLocalChance treats as having no chances.
     */
    public void onLuckyDrawConsume(long chanceId) {
        String[] chances = getLocalChanceArray();
        if (chances != null && chances.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (String chance : chances) {
                if (!chance.equals(chanceId + "")) {
                    builder.append(chance);
                    builder.append(KEY_LUCKYDRAW_CHANCE_SPLIT);
                }
            }

            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            DataCenter.putString(KEY_LUCKYDRAW_CHANCE, builder.toString());
        }
    }

    public void onScore(int score) {
        // The score is saved and the bridge notified before the config check, so score earned
        // without a config still counts toward a later award.
        int scoreTotal = DataCenter.getInt(KEY_GAME_SCORE, 0) + score;
        DataCenter.putInt(KEY_GAME_SCORE, scoreTotal);
        BridgeHelper.getBridge().XSSdkCallback("lucky_withdrawal_score", "");
        if (config == null || config.data == null) {
            return;
        }
        checkLuckyDrawChance(scoreTotal);
    }

    /**
     * With showTotal false and chances pending, returns the width of the step for the earliest
     * unused count. For example, next got-count 4 with 2 pending gives count 2, so the result is
     * threshold(2) minus threshold(1). Otherwise it returns the progress past the last earned
     * threshold: with thresholds 5, 10, 15, a score of 12 and got-count 2, it returns 12 minus 10,
     * which is 2.
     */
    public int getScore(boolean showTotal) {
        if (!showTotal && getLocalChanceArray() != null) {
            int chancelen = getLocalChanceArray().length;
            int nextCount = getNextLuckyDrawGotCount() - chancelen;
            if (nextCount > 1) {
                int next = getLuckyDrawMaxScoreValue(nextCount);
                int max = getLuckyDrawMaxScoreValue(nextCount - 1);
                return next - max;
            }
            return getLuckyDrawMaxScoreValue(nextCount);
        }

        int countTotal = getNextLuckyDrawGotCount();
        if (countTotal > 1) {
            int score = DataCenter.getInt(KEY_GAME_SCORE, 0);
            int max = getLuckyDrawMaxScoreValue(countTotal - 1);
            return score - max;
        }
        return DataCenter.getInt(KEY_GAME_SCORE, 0);
    }

    /**
     * Without a config it returns MAX_VALUE. Otherwise it returns the width of the score step for
     * the relevant count, using the same pending-chance offset as getScore.
     */
    public int getNextDrawScore(boolean showTotal) {
        if (config == null || config.data == null) {
            return Integer.MAX_VALUE;
        }

        if (!showTotal && getLocalChanceArray() != null) {
            int chancelen = getLocalChanceArray().length;
            int nextCount = getNextLuckyDrawGotCount() - chancelen;
            if (nextCount > 1) {
                int next = getLuckyDrawMaxScoreValue(nextCount);
                int max = getLuckyDrawMaxScoreValue(nextCount - 1);
                return next - max;
            }
            return getLuckyDrawMaxScoreValue(nextCount);
        }

        int countTotal = getNextLuckyDrawGotCount();

        if (countTotal > 1) {
            int next = getLuckyDrawMaxScoreValue(countTotal);
            int max = getLuckyDrawMaxScoreValue(countTotal - 1);
            return next - max;
        }
        return getLuckyDrawMaxScoreValue(countTotal);
    }

    /**
     * Uses the first rule whose times range contains count; -1 leaves a bound open. For example,
     * times [1,-1], startScore 5 and scoreRate 5 give count 3 a threshold of 5 + 2×5 = 15. With no
     * match it returns MAX_VALUE, so no chance is awarded.
     */
    private int getLuckyDrawMaxScoreValue(int count) {
        List<LuckyDrawRules> list = ServiceManager.getService(InitConfigService.class).getLuckyDrawRules();
        if (list != null && !list.isEmpty()) {
            for (LuckyDrawRules rules : list) {
                if ((rules.times[0] == -1 || count >= rules.times[0]) && (rules.times[1] == -1 || count <= rules.times[1])) {
                    return rules.startScore + (count - rules.times[0]) * rules.scoreRate;
                }
            }
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Uses the first rule's startScore, or 5 when no rules are available.
     */
    public int getFirstLuckyScore() {
        List<LuckyDrawRules> list = ServiceManager.getService(InitConfigService.class).getLuckyDrawRules();
        if (list != null && list.size() > 0) {
            return list.get(0).startScore;
        }
        return 5;
    }

    /**
     * Counts only unexpired chances, because getLocalChanceArray prunes before splitting.
     */
    public int getLuckyDrawChanceCount() {
        String[] chances = getLocalChanceArray();
        if (chances == null) {
            return 0;
        }
        return chances.length;
    }

    public int getLuckyDrawCashCount() {
        return DataCenter.getInt(KEY_LUCKYDRAW_CASH_COUNT, 0);
    }

    public void addCashLuckyDrawCount() {
        int count = getLuckyDrawCashCount();
        DataCenter.putInt(KEY_LUCKYDRAW_CASH_COUNT, count + 1);
    }

    /**
     * Endpoint used by the base service to fetch LuckDrawConfig.
     */
    @Override
    protected String getRequestAction() {
        return "dtbsf/configs/v2";
    }
}
