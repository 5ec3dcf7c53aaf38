/*
 * Keeps a singleton's cached card-campaign config, loaded through BaseService with action
 * ACTION_FUCARD, and answers questions about it: whether the campaign window is open, how many red
 * packets remain until the next card, and card names and counts. getFuCardConfig parks one
 * callback and starts a single refresh, which onUpdateConfigSuccess or onUpdateConfigFailOver
 * later answers and clears. getFuCardReward posts a draw request, writes the returned card count
 * or fudai count into config.data and calls restoreConfig before calling back and logging an
 * event. Counters that outlive the config, such as the last red-packet count checked and the
 * displayed user count, are stored through FucardManager's data-center ints.
 */
package com.valrera.android.sdk.fucard;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.fucard.bean.FuCard;
import com.valrera.android.sdk.fucard.bean.FuCardConfig;
import com.valrera.android.sdk.fucard.bean.FuCardConfigCallback;
import com.valrera.android.sdk.fucard.bean.FuCardReward;
import com.valrera.android.sdk.fucard.bean.FuCardRewardBean;
import com.valrera.android.sdk.fucard.bean.FuCardRewardCallback;
import com.valrera.android.sdk.fucard.bean.FuCardRewardResult;
import com.valrera.android.sdk.fucard.bean.FuCardRule;
import com.valrera.android.sdk.fucard.bean.FudaiConfig;
import com.valrera.android.xsbusi.service.BaseService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class FucardService extends BaseService<FuCardConfig> {

    /**
     * Holds the red-packet count last seen by hasFuCard, so a repeated count can never grant a
     * second card.
     */
    private static final String KEY_LAST_FUCARDREWARD = "LAST_FUCARD_REWARD";
    /**
     * Key and starting value for the counter that getFuCardRewardUserCount returns and advances.
     */
    private static final String KEY_FUCARD_REWARD_USERCOUNT = "FUCARD_REWARD_USERCOUNT";
    private static final int FUCARD_REWARD_INITUSERCOUNT = 6397;

    private static FucardService fucardService;
    public static final String ACTION_FUCARD = "sa/fu/card/config/v2";

    public static final String ACTION_FUCARD_REWARD = "sa/draw/card/v2";
    public static final int REWARD_SOURCE_FUCARD = 9527;

    /**
     * Starts true so the first getFuCardConfig triggers a fetch; onUpdateConfigSuccess sets it
     * false, after which the cached config is served directly.
     */
    private volatile boolean expired = true;
    /**
     * Only one pending caller is kept: a second getFuCardConfig during a fetch replaces it, so
     * only the latest caller is answered.
     */
    private FuCardConfigCallback fuCardConfigCallback;
    /**
     * Stops a second checkConfigUpdate from starting while one is in flight; cleared on success or
     * on final failure.
     */
    private volatile boolean getConfigDoing;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls still share one
     * object.
     */
    public static synchronized FucardService getInstance() {
        if (fucardService == null) {
            fucardService = new FucardService();
        }
        return fucardService;
    }

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
        getConfigDoing = false;

        if (fuCardConfigCallback != null) {
            if (config.data != null) {
                fuCardConfigCallback.onFuCardConfigResult(config.data);
            } else {
                fuCardConfigCallback.onFuCardConfigResult(null);
            }
            fuCardConfigCallback = null;
        }
    }

    @Override
    protected void onUpdateConfigFailOver() {
        super.onUpdateConfigFailOver();

        getConfigDoing = false;
        if (fuCardConfigCallback != null) {
            fuCardConfigCallback.onFuCardConfigResult(null);
            fuCardConfigCallback = null;
        }
    }

    /**
     * Either serves the cached config.data at once or parks the callback and starts at most one
     * refresh, whose completion hook delivers the result.
     */
    public void getFuCardConfig(final FuCardConfigCallback fuCardConfigCallback) {
        if (isExpired()) {
            this.fuCardConfigCallback = fuCardConfigCallback;
            if (!getConfigDoing) {
                getConfigDoing = true;
                checkConfigUpdate();
            }
        } else {
            getConfigDoing = false;
            this.fuCardConfigCallback = null;
            fuCardConfigCallback.onFuCardConfigResult(config.data);
        }
    }


    @Override
    protected String getRequestAction() {
        return ACTION_FUCARD;
    }

    /**
     * True only when FucardManager's current time lies within startTime..endTime inclusive; false
     * before any config is loaded.
     */
    public boolean isFuCardOpen() {
        if (config != null && config.data != null) {
            long ct = FucardManager.getCurrentTime();
            return config.data.startTime <= ct && config.data.endTime >= ct;
        } else {
            return false;
        }
    }

    /**
     * Grants a card when the red-packet count is non-zero, differs from the last stored count, the
     * campaign is open and the count is a multiple of the rate. The new count is stored even when
     * no card results. Example: with rate 5, counts 9, 10, 10 give false, true, false, because the
     * second 10 matches the stored value.
     */
    public boolean hasFuCard() {
        int count = FucardManager.getRedPacketCount();
        if (count != 0 && count != getLastFuCardReward()) {
            setLastFuCardReward(count);
            if (isFuCardOpen() && (count % getFuCardRate() == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Packets left until the next multiple of the rate: rate 5 and count 12 give 5 - 2 = 3, and
     * count 10 gives 5, never 0.
     */
    public int getNextFuCardCircle() {
        int rate = getFuCardRate();
        int r = FucardManager.getRedPacketCount() % rate;
        return rate - r;
    }


    /**
     * Parses the JSON rule list from FucardManager and returns the rate of the first rule whose
     * range cards[0]..cards[1] holds the total number of cards owned, with -1 leaving that end
     * open. It falls back to 5 when the rules are empty or none match. Example: rules
     * [{cards:[0,3],rate:5},{cards:[4,-1],rate:8}] with 6 cards owned return 8.
     */
    public int getFuCardRate() {
        String rules = FucardManager.getFuCardRules();
        if (!TextUtils.isEmpty(rules)) {
            List<FuCardRule> ruleList = JSON.parseArray(rules, FuCardRule.class);
            int fucardCount = getFuCardCount();
            if (ruleList != null && !ruleList.isEmpty()) {
                Iterator<FuCardRule> rIt = ruleList.iterator();
                while (rIt.hasNext()) {
                    FuCardRule rule = rIt.next();
                    if ((rule.cards[0] == -1 || fucardCount >= rule.cards[0]) && (rule.cards[1] == -1 || fucardCount <= rule.cards[1])) {
                        return rule.rate;
                    }
                }
            }

        }
        return 5;
    }

    /**
     * Sum of num over all cards in the config; 0 before the config loads.
     */
    private int getFuCardCount() {
        int c = 0;
        if (config != null && config.data != null && config.data.fuCards != null) {
            for (FuCard fuCard : config.data.fuCards) {
                c += fuCard.num;
            }
        }
        return c;
    }

    /**
     * Returns the stored value, then saves it raised by a random 1 to 3, so each call sees a
     * larger number; the first call returns FUCARD_REWARD_INITUSERCOUNT.
     */
    public int getFuCardRewardUserCount() {
        int userCount = FucardManager.getDataCenterInt(KEY_FUCARD_REWARD_USERCOUNT, FUCARD_REWARD_INITUSERCOUNT);
        FucardManager.saveDataCenterInt(KEY_FUCARD_REWARD_USERCOUNT, new Random().nextInt(3) + userCount + 1);
        return userCount;
    }

    /**
     * Award text of the fuCardAwards entry whose index is 3, with a fixed fallback when the config
     * or entry is absent.
     */
    public String getFuCardAmount() {
        if (config != null && config.data != null && config.data.fuCardAwards != null) {
            for (FudaiConfig fc : config.data.fuCardAwards) {
                if (fc.index == 3) {
                    return fc.award;
                }
            }
        }
        return "388";
    }


    private void setLastFuCardReward(int value) {
        FucardManager.saveDataCenterInt(KEY_LAST_FUCARDREWARD, value);
    }

    private int getLastFuCardReward() {
        return FucardManager.getDataCenterInt(KEY_LAST_FUCARDREWARD, -1);
    }

    /**
     * Sets num on the card with the matching index to the server's count, then recomputes
     * userLimit as the number of distinct cards with num above zero; for example, nums 1, 0, 2
     * give userLimit 2.
     */
    private void onFuCardReward(int index, int num) {
        if (config != null && config.data != null && config.data.fuCards != null) {
            Iterator<FuCard> it = config.data.fuCards.iterator();
            while (it.hasNext()) {
                FuCard f = it.next();
                if (index == f.index) {
                    f.num = num;
                    restoreConfig();
                    break;
                }
            }

            //update userLimit
            int userLimit = 0;
            Iterator<FuCard> it2 = config.data.fuCards.iterator();
            while (it2.hasNext()) {
                if (it2.next().num > 0) {
                    userLimit++;
                }
            }
            config.data.userLimit = userLimit;
            restoreConfig();
        }
    }


    public void getFuCardReward(final FuCardRewardCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("adId", "1370251");
        params.put("bi", 1);
        postRequest(ACTION_FUCARD_REWARD, params, new RequestHandler<FuCardRewardBean>() {
            @Override
            public void onPostRequestSuccess(String action, FuCardRewardBean response, String callTag) {
                // A successful response without data is reported as code -1, not as a failure.
                if (response.data == null) {
                    callback.onFuCardReward(new FuCardRewardResult(-1, "福卡正在路上", null));
                } else {
                    // fudaiNums of 0 means a card was drawn; otherwise the response's
                    // userFudaiNums replaces the cached fudai total.
                    if (response.data.fudaiNums == 0) {//福卡
                        FucardService.this.onFuCardReward(response.data.index, response.data.num);
                    } else {//福袋
                        config.data.fudaiNums = response.data.userFudaiNums;
                        restoreConfig();
                    }
                    // The callback runs after config.data has changed, so getters called inside it
                    // already see the new counts.
                    callback.onFuCardReward(new FuCardRewardResult(0, "", response.data));
                    onFuCardRewardEvent(response.data);
                }
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                callback.onFuCardReward(new FuCardRewardResult(code, msg, null));
            }

            @Override
            public void onPostRequestServerError(String action, String body, String msg) {
                // Server errors carry no code of their own, so -1 is reported with the message.
                callback.onFuCardReward(new FuCardRewardResult(-1, msg, null));
            }
        });
    }

    /**
     * Logs FUCARD_REWARD with reward set to the card index, or 9 for fudai, and cards set to the
     * first nine card counts joined by colons, for example "1:0:2:0:0:0:0:0:1". Exceptions are
     * swallowed so logging cannot disturb the reward flow, which has already called back.
     */
    private void onFuCardRewardEvent(FuCardReward card) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (card.fudaiNums == 0) {
                jsonObject.put("reward", card.index + "");
            } else {
                jsonObject.put("reward", 9 + "");//福袋
            }
            StringBuffer cards = new StringBuffer();
            if (config != null && config.data != null && config.data.fuCards != null && !config.data.fuCards.isEmpty()) {
                for (int i = 0; i < 9; i++) {
                    cards.append(config.data.fuCards.get(i).num).append(":");
                }
                // Drops the trailing colon left by the append loop.
                if (cards.length() > 0) {
                    cards.deleteCharAt(cards.length() - 1);
                }
            }
            jsonObject.put("cards", cards.toString());
            FucardManager.OnEvent("FUCARD_REWARD", jsonObject.toString());
        } catch (Exception e) {
        }
    }


    public int getFudaiCount() {
        if (config != null && config.data != null) {
            return config.data.fudaiNums;
        } else {
            return 0;
        }
    }

    public List<FudaiConfig> getFudaiConfigs() {
        if (config != null && config.data != null) {
            return config.data.fuCardAwards;
        } else {
            return null;
        }
    }


    public int getUserFucardLimit() {
        if (config != null && config.data != null) {
            return config.data.userLimit;
        } else {
            return 0;
        }
    }


    public int getFucardLimit() {
        if (config != null && config.data != null) {
            return config.data.cardLimit;
        } else {
            return 0;
        }
    }


    /**
     * index is 1-based; returns the part of info before the first '#' (info "A#B" gives "A"), or
     * "福袋" when the index is out of range or no config is loaded.
     */
    public String getFucardName(int index) {
        if (config != null && config.data != null && config.data.fuCards != null && (index > 0 && index <= config.data.fuCards.size())) {
            return config.data.fuCards.get(index - 1).info.split("#")[0];
        } else {
            return "福袋";
        }
    }

    /**
     * Builds five picks for display, holding 0-based card indices and the value 9, from one of
     * three random mixes of unowned cards, owned cards and 9s, then shuffles them. Example: the
     * mix {1, 3, 1} gives one unowned index, three owned indices (repeats allowed) and one 9.
     */
    public LinkedList<Integer> getRemainFucards() {
        LinkedList<Integer> result = new LinkedList<>();
        List<Integer> haveCards = new ArrayList<>();
        List<Integer> noCards = new ArrayList<>();
        if (config != null && config.data != null && config.data.fuCards != null) {
            Iterator<FuCard> fItr = config.data.fuCards.iterator();
            while (fItr.hasNext()) {
                FuCard fuCard = fItr.next();
                if (fuCard.num > 0) {
                    // Card indices are 1-based, so picks are stored 0-based.
                    haveCards.add(fuCard.index - 1);
                } else {
                    noCards.add(fuCard.index - 1);
                }
            }
        }

        // With no config loaded yet, every pick is a bag.
        if(haveCards.isEmpty()&&noCards.isEmpty()){
            noCards.add(9);
        }
        // With no owned cards, the owned picks are drawn from the unowned pool so that get on an
        // empty list is avoided.
        if(haveCards.isEmpty()){
            haveCards.addAll(noCards);
        }
        // When the user holds every card, the "unowned" picks come from the owned pool instead.
        if(noCards.isEmpty()){
            noCards.addAll(haveCards);
        }

        int[][] combinations = {
                {2, 2, 1},//未有, 已有, 福袋
                {1, 2, 2},
                {1, 3, 1}
        };

        int[] comb = combinations[new Random().nextInt(combinations.length)];

        for (int i = 0; i < comb[0]; i++) {
            result.add(noCards.get(new Random().nextInt(noCards.size())));
        }

        for (int i = 0; i < comb[1]; i++) {
            result.add(haveCards.get(new Random().nextInt(haveCards.size())));
        }

        for (int i = 0; i < comb[2]; i++) {
            result.add(9);
        }

        // Shuffles so the 9s and the group order do not show in the final sequence.
        Collections.shuffle(result);

        return result;
    }


}
