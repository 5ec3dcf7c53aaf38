/*
 * Tracks a player's red-packet progress in persistent DataCenter keys and talks to the backend to
 * open and claim packets. reportSynthetic counts merges down toward a rate taken from combine
 * rules. When the count runs out, getWinRewardConfig asks the server for the next gate's packet,
 * stores a RedPacketRewardConfig under its configId in rewardConfigMap, and reports it over the
 * bridge. A later getRedPacketReward looks that config up, may play a video ad, then posts the
 * claim; success updates counters, level and interstitial scheduling and drops the config. Daily
 * counters reset whenever the stored yy-MM-dd date differs from today's TimeService date.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.view.RewardToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.RewardCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.InterAdRule;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.module.TaskConfig;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Reads the inherited config field as the server's RedPacketConfigV2. Two int guards,
 * doingRewardTimes and rewardTimes, block duplicate requests, and both sender methods at the
 * bottom reset them.
 */
public class RedPacketServiceV3 extends BaseService<RedPacketConfigV2> {

    /**
     * Starts true, so the base class treats the config as stale until the first successful update.
     * After that it stays false for the life of this instance.
     */
    private boolean expired = true;

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT";
    /**
     * One date key serves both the daily success count and the anti mode. addDailySUCCount and
     * setAntiMode both write it, and checkDailyData and checkDailyAntiMode both compare against
     * it.
     */
    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE";
    private static final String KEY_ANTI_MODE = "anti_mode";
    private static final String KEY_2048_COUNT = "2048_count";
    private static final String KEY_REMAINING_COUNT = "remaining_count";
    private static final String KEY_ALL_SYNTHETIC_COUNT = "all_synthetic_count";
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";
    private static final String KEY_DAILY_TASK = "DAILY_TASK_INDEX";
    private static final String KEY_ANSWER_TOTAL_COUNT = "ANSWER_TOTAL_COUNT";
    private static final String KEY_ANSWER_SUCC_COUNT = "ANSWER_SUCC_COUNT";
    private static final String KEY_ANSWER_FAIL_COUNT = "ANSWER_FAIL_COUNT";
    //每日2048次数
    private static final String KEY_DAILY_2048_COUNT = "key_bear_count";
    private static final String KEY_DAILY_2048_DATE = "key_bear_date";



    /**
     * Days are compared as formatted strings in the default time zone. A new day is any change in
     * this yy-MM-dd text.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    /**
     * Open packets by configId, filled by getWinRewardConfig, getTaskRewardConfig and
     * getDoubleRewardConfig. An entry is removed only when its claim succeeds with amount and
     * balance, so a failed claim can be retried with the same id.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();
    //正在领取中的红包
    private Set<String> rewardDoingMap = new HashSet<>();
    /**
     * 正在进行设置的第几次
     */
    private int doingRewardTimes = -1;

    /**
     * Total of successful gate packets. It is kept across days and never cleared by the daily
     * reset, and the next gate number is this plus one.
     */
    public void setSUCCCount(int count) {
        DataCenter.putInt(KEY_SUC_COUNT, count);
    }

    public int getSUCCCOUNT() {
        return DataCenter.getInt(KEY_SUC_COUNT, 0);
    }

    /**
     * 合成进度上报
     */
    public void reportSynthetic() {
        //这里默认调用XSBusiSdk 的onScore传入1
        XSBusiSdk.onScore(1);
        // -1 marks "never started". The first merge then counts as already used, so it stores rate
        // minus one instead of rate.
        int remaining = DataCenter.getInt(KEY_REMAINING_COUNT, -1);
        if (remaining == -1) {
            remaining = getCombineRateNew() - 1;
        } else {
            remaining--;
        }


        // With rate 3 and an empty store, merges give 2, 1, 0, and the third one triggers a packet
        // and stores 3. Each later cycle then takes three more merges. With rate 1, the very first
        // merge triggers at once.
        if (remaining <= 0) {
            // The new rate comes from the success count before the requested packet succeeds. So
            // it follows the rule for the current count, not the next one.
            remaining = getCombineRateNew();
            DataCenter.putInt(KEY_REMAINING_COUNT, remaining);
            DataCenter.putInt(KEY_ALL_SYNTHETIC_COUNT, remaining);
            // Source 7 is used while no packet has succeeded yet; otherwise source 1.
            // getWinRewardConfig refuses source 7 once a success exists.
            getWinRewardConfig(getSUCCCOUNT() <= 0 ? 7 : 1);
        } else {
            DataCenter.putInt(KEY_REMAINING_COUNT, remaining);
        }

    }

    /**
     * Same source choice as in reportSynthetic, for callers that don't pass one.
     */
    public void getWinRewardConfig() {
        getWinRewardConfig(getSUCCCOUNT() > 0 ? 1 : 7);
    }

    /**
     * 从后端拿配置,打开红包弹窗
     */
    public void getWinRewardConfig(int source) {
        // Fails at once through the config callback, which also clears doingRewardTimes.
        if (!isConfigReady()) {
            sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败", null));
            return;
        }
        final Map<String, Object> map = new HashMap<>();
        int times = getSUCCCOUNT() + 1;
        // Drops a duplicate request for the same gate while one is pending.
        // sendWinRedPacketConfigCallback resets doingRewardTimes to -1 on every outcome, so the
        // guard only holds between the request and its callback.
        if (times == doingRewardTimes) return;
        doingRewardTimes = times;
        // Source 7 is the first-packet entry. Once one success is recorded, times is at least 2
        // and this path is refused. doingRewardTimes was already set above, but the callback
        // clears it again.
        if (times > 1 && source == 7) {
            sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "您已领取过新人奖励", null));
            return;
        }
        // Both fields carry the same gate number, one past the recorded successes.
        map.put("gateNumber", times);
        map.put("questionId", times);

        postRequest("xigua/ext/gate/show", map, new RequestHandler<RedPacketValue>() {

            @Override
            public void onPostRequestSuccess(String api, RedPacketValue t, String response) {
                // A reply whose data is missing is reported as a failure and changes nothing
                // stored.
                if (t.data != null) {
                    // Stores the gate number captured when the request was made, not an increment
                    // of the current value.
                    setSUCCCount(times);
                    addDailySUCCount();
                    reportRedAmount();
                    RedPacketRewardConfig config = new RedPacketRewardConfig();
                    config.realSource = source;
                    config.source = 1001;
                    config.value = Utils.getFloatValue(t.data.amount);
                    config.antiMode = t.data.antiTag == 1;
                    setAntiMode(t.data.antiTag);

                    // Extra reward follows the force-ad rules for this gate. Full-video mode is
                    // only evaluated when extra reward is on.
                    config.hasExtraRewardv2 = hasExtraRewardV2(times);
                    if (config.hasExtraRewardv2) {
                        config.isFullVideo = isFullVideoMode(times);
                    }

                    // These channel overrides run after isFullVideo is set, so they turn off extra
                    // reward but leave isFullVideo as it was.
                    if (XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
                        config.hasExtraRewardv2 = false;
                    }
                    if ("EE_DEFAUL".equals(ChannelTools.getChannel())) {
                        config.hasExtraRewardv2 = false;
                    }
                    // The claim request later sends times and index as gateNumber and questionId.
                    config.times = times;
                    config.index = times;
                    // Stored so getRedPacketReward can find this config by the configId carried in
                    // the callback JSON.
                    rewardConfigMap.put(config.configId, config);

                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(0, "", config));
                    onRedPacketEvent("RP_CONFIG", source);
                } else {
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络链接", null));
                }
            }

            @Override
            public void onPostRequestFail(String api, int status, String msg) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "红包配置读取失败，请检查您的网络链接", null));
            }

            @Override
            public void onPostRequestServerError(String api, String status, String msg) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, msg, null));
            }
        });
    }


    /**
     * Both the inherited config and its data must be present before gates or task rewards are
     * read.
     */
    public boolean isConfigReady() {
        return config != null && config.data != null;
    }

    /**
     * @return 获取用户今日曾经领取成功过的次数
     */
    public int getDailySUCCount() {
        // Clears a count left from an earlier day before it is read, so the result is 0 on the
        // first call of a new day.
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_SUC_COUNT, 0);
    }

    public void addDailySUCCount() {

        DataCenter.putInt(KEY_DAILY_SUC_COUNT, getDailySUCCount() + 1);
        // Stamping today's date keeps the count alive for later checks on the same day.
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));

    }

    /**
     * 消除跨天错误数据
     */
    private synchronized void checkDailyData() {
        long time = ServiceManager.getService(TimeService.class).getCurrentTime();
        String todayString = sdf.format(new Date(time));
        String lastString = DataCenter.getString(KEY_DAILY_DATE, null);
        // A missing stored date never equals today's text, so the removal runs; on a fresh install
        // it removes nothing.
        if (!todayString.equals(lastString)) {
            DataCenter.remove(KEY_DAILY_SUC_COUNT);
            DataCenter.remove(KEY_DAILY_TASK);
        }
    }

    /**
     * True only if the stored tag is exactly 1 and was stamped today; any other tag counts as off.
     */
    public boolean getAntiMode() {
        checkDailyAntiMode();
        return DataCenter.getInt(KEY_ANTI_MODE, 0) == 1;
    }

    public void setAntiMode(int antiTag) {
        DataCenter.putInt(KEY_ANTI_MODE, antiTag);
        // Also stamps the shared daily date, the same key that decides whether the daily success
        // count survives.
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * 表示防噶模式是按天计的
     */
    private synchronized void checkDailyAntiMode() {
        long time = ServiceManager.getService(TimeService.class).getCurrentTime();
        String todayString = sdf.format(new Date(time));
        String lastString = DataCenter.getString(KEY_DAILY_DATE, null);
        if (!todayString.equals(lastString)) {
            DataCenter.remove(KEY_ANTI_MODE);
        }
    }

    /**
     * 获取红包合成率
     */
    private int getCombineRateNew() {
        // Falls back to a rate of 1, meaning a packet on every merge, when no combine rules are
        // configured.
        int count = 1;
        List<CombineRule> rules = ServiceManager.getService(InitConfigService.class).getCombineRules();
        if (rules == null || rules.isEmpty()) {
            return count;
        } else {
            int times = getSUCCCOUNT();
            for (CombineRule rule : rules) {
                // A rule matches when times is within both its bounds, -1 leaving a bound open.
                // Rules are taken in list order and the first match wins.
                if ((rule.times[0] == -1 || rule.times[0] <= times) && (rule.times[1] == -1 || rule.times[1] >= times)) {
                    return rule.rate;
                }
            }
        }

        // No rule matched. For example, with rules [-1,5]→2 and [7,-1]→4, a count of 6 falls here
        // and gets 1.
        return 1;
    }

    /**
     * Nothing is counted locally here. The count rises only in on2048Combine, after the server
     * accepts the report.
     */
    public void add2048Count() {
        report2048();
    }

    public int get2048Count() {
        return DataCenter.getInt(KEY_2048_COUNT, 0);
    }

    public void sub2048Count(int count) {
        DataCenter.putInt(KEY_2048_COUNT, DataCenter.getInt(KEY_2048_COUNT, 0) - count);
    }

    /**
     * Bumps the lifetime count, notifies the game through the bridge and sends an info_2048 event
     * with amount, packet count and the new total. It also raises the withdraw service's static
     * isExpired flag and adds to the daily count.
     */
    public void on2048Combine() {
        DataCenter.putInt(KEY_2048_COUNT, DataCenter.getInt(KEY_2048_COUNT, 0) + 1);
        BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
        Map<String, Object> map = new HashMap<>();
        map.put("amount", XSBusiSdk.getUserAmount());
        map.put("red_count", XSBusiSdk.getSUCCCount());
        map.put("count_2048", get2048Count());
        XSSdk.onEvent("info_2048", new Gson().toJson(map));
        WithdrawServiceV5.isExpired = true;
        addDaily2048Count();
    }

    public void addDaily2048Count() {
        DataCenter.putInt(KEY_DAILY_2048_COUNT, getDaily2048Count() + 1);
        DataCenter.putString(KEY_DAILY_2048_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    public int getDaily2048Count() {
        // The daily count uses its own date key. When that date isn't today, both count and date
        // are removed, so the result restarts at 0.
        if (!sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())).equals(DataCenter.getString(KEY_DAILY_2048_DATE, null))) {
            DataCenter.remove(KEY_DAILY_2048_COUNT);
            DataCenter.remove(KEY_DAILY_2048_DATE);
        }
        return DataCenter.getInt(KEY_DAILY_2048_COUNT, 0);
    }

    public void report2048() {
        // The game gets the synthetic_count callback whether the report succeeds or fails, but
        // only success adds to the counts.
        postRequest("xigua/reportSpecialGateCount", new HashMap<>(), new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String api, BaseRespBean t, String response) {
                on2048Combine();
            }

            @Override
            public void onPostRequestFail(String api, int status, String msg) {
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
            }

            @Override
            public void onPostRequestServerError(String api, String status, String msg) {
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
            }
        });
    }


    /**
     * 红包相关所有的埋点
     */
    public void onRedPacketEvent(String event, int source) {
        // Every value is sent as a string. Any exception while building or sending is swallowed,
        // so tracking never breaks the caller.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", source + "");
            jsonObject.put("amount_user", XSBusiSdk.getUserAmount() + "");
            jsonObject.put("count_answer", getAnswerTotal() + "");
            jsonObject.put("count_answer_true", getAnswerSucc() + "");
            jsonObject.put("count_answer_error", getAnswerFail() + "");
            jsonObject.put("count_lucky", ServiceManager.getService(LuckDrawServiceV3.class).getLuckyDrawCount() + "");
            jsonObject.put("count_lucky_withdraw", ServiceManager.getService(LuckDrawServiceV3.class).getLuckyDrawCashCount() + "");
            UnityNative.OnEventString(event, jsonObject.toString());
        } catch (Exception e) {

        }
    }

    /*********************************任务相关**************************************/
    private static final String TASK_STATUS_SUFFIX = "TASK_REWARD_FINISH_";

    /**
     * Always sends a task_list callback; when the config or targets are unavailable, the list is
     * empty.
     */
    public void getTaskListData() {
        List<TaskConfig.TaskListBean> taskListBeans = new ArrayList<>();
        if (isConfigReady()) {
            int[] times = ServiceManager.getService(InitConfigService.class).getTasksTarget();
            // Targets and rewards must have the same length, since index i pairs reward i with
            // target i.
            if (config.data.achiveTaskReward != null && times != null && times.length == config.data.achiveTaskReward.length) {
                float value = ServiceManager.getService(GameDataService.class).getAmount();
                // Index 0 is skipped. Five rewards give four tasks with ids 1 to 4, and the id is
                // also the key used by hasTaskFinish.
                for (int i = 1; i < config.data.achiveTaskReward.length; i++) {
                    TaskConfig.TaskListBean taskListBean = new TaskConfig.TaskListBean();
                    taskListBean.taskId = i;
                    taskListBean.amount = "" + config.data.achiveTaskReward[i];
                    // Shown amounts drop to 0.01 in anti mode or when the game amount lies in
                    // [480, 500).
                    if (getAntiMode() || (value >= 480 && value < 500)) {
                        //T0级防噶赠送
                        taskListBean.amount = "0.01";
                    }
                    taskListBean.tagNum = times[i];
                    taskListBean.status = hasTaskFinish(i) ? 1 : 0;
                    taskListBeans.add(taskListBean);
                }
            }
        }
        BridgeHelper.getBridge().XSSdkCallback("task_list", JSON.toJSONString(taskListBeans));
    }

    /**
     * Marks the task done under a key made from the prefix plus the task id, after scheduling a
     * delayed interstitial with argument 9.
     */
    public void onTaskFinish(int times) {
        XSAdSdk.showInterDelay(9);
        DataCenter.putInt(TASK_STATUS_SUFFIX + times, 1);
    }

    public boolean hasTaskFinish(int times) {
        return DataCenter.getInt(TASK_STATUS_SUFFIX + times, 0) == 1;
    }

    /**
     * There is no readiness or bounds check. The caller must make sure the config is loaded and
     * times is a valid index into achiveTaskReward.
     */
    public String getTaskRewardConfig(int times) {
        RedPacketRewardConfig config = new RedPacketRewardConfig();
        config.realSource = 9;
        config.source = 1006;
        // this.config is the service's server config; the local config is the packet being built.
        config.value = this.config.data.achiveTaskReward[times];
        float value = ServiceManager.getService(GameDataService.class).getAmount();
        if (getAntiMode() || (value >= 480 && value < 500)) {
            //T0级防噶赠送
            config.value = 0.01f;
        }
        config.type = 3;
        config.index = times;
        // The task id sits in index, which the claim sends as taskId and onTaskFinish uses on
        // success.
        rewardConfigMap.put(config.configId, config);
        return JSON.toJSONString(new RedPacketConfigResult(0, "", config));
    }


    /************************合作渠道组件新增双倍金币**************************/
    public String getDoubleRewardConfig() {
        // Claims of source 1007 send the current success count as the gate, not any field of this
        // config.
        RedPacketRewardConfig config = new RedPacketRewardConfig();
        config.realSource = 11;
        config.source = 1007;
        config.value = 1;
        config.type = 3;
        rewardConfigMap.put(config.configId, config);
        return JSON.toJSONString(new RedPacketConfigResult(0, "", config));
    }


    /**
     * Decides whether a gate triggers an interstitial. The first rule whose range holds times
     * minus one applies. With start 2 and rate 3, gate 5 gives (5-2)%3=0 and returns true; gates 6
     * and 7 return false. A rate of 0 would throw on the modulo.
     */
    public boolean hasDTInterAd(int times) {
        if (times <= 1) {
            return false;
        }
        boolean result = false;
        times--;
        List<InterAdRule> list = ServiceManager.getService(InitConfigService.class).getInterAdRules();
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (InterAdRule adRule : list) {
            if (times > adRule.times[0]
                    && (adRule.times[1] == -1 || times <= adRule.times[1])) {

                int remain = (times + 1 - adRule.times[0]) % adRule.rate;
                result = remain == 0;
                break;
            }
        }
        return result;
    }
    /**
     * 红包答题相关
     */

    public void onAnswerSelect(String total, boolean isSucc) {
        // The total is overwritten with the caller's parsed value, while the right and wrong
        // counts are incremented locally.
        DataCenter.putInt(KEY_ANSWER_TOTAL_COUNT, Utils.getIntValue(total));
        if (isSucc) {
            int count = getAnswerSucc();
            DataCenter.putInt(KEY_ANSWER_SUCC_COUNT, count + 1);
        } else {
            int count = getAnswerFail();
            DataCenter.putInt(KEY_ANSWER_FAIL_COUNT, count + 1);
        }
    }

    private int getAnswerTotal() {
        return DataCenter.getInt(KEY_ANSWER_TOTAL_COUNT, 0);
    }

    public int getAnswerSucc() {
        return DataCenter.getInt(KEY_ANSWER_SUCC_COUNT, 0);
    }

    public int getAnswerFail() {
        return DataCenter.getInt(KEY_ANSWER_FAIL_COUNT, 0);
    }

    @Override
    protected String getRequestAction() {
        return "base/tv/config/v4";
    }

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    /**
     * Carries a deferred interstitial from a gate that had extra reward to the next gate claimed
     * without it. Claim callbacks write it and later claims read it.
     */
    private volatile boolean isInterShowNext;


    //是不是全屏视频模式
    private boolean isFullVideoMode(int gate) {

        // Gates up to and including the configured value use full-screen video. Later gates use
        // rewarded video.
        int value = ServiceManager.getService(InitConfigService.class).getFullVideo();
        if (gate <= value) {
            return true;
        }
        return false;
    }

    public String KEY_USER_LEVEL = "USER_LEVEL";
    public String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";

    /**
     * Level and next-level count come from the last successful gate claim; before any claim they
     * default to 0 and 10.
     */
    public int getUserLevel() {
        return DataCenter.getInt(KEY_USER_LEVEL, 0);
    }

    public int getNextLevelCount() {
        return DataCenter.getInt(KEY_NEXT_LEVEL_COUNT, 10);
    }

    /**
     * Reports the current packet count and user amount as a Main_PR_05 event.
     */
    public void reportRedAmount() {
        Map<String, Object> map = new HashMap<>();
        map.put("redCount", getSUCCCOUNT());//红包当前次数
        map.put("amount", XSBusiSdk.getUserAmount());//当前金额
        XSSdk.onEvent("Main_PR_05", new Gson().toJson(map));
    }

    private static final String LAST_FORCE_INFO = "LAST_FORCE_INFO";

    /**
     * Gates cycle through a period of rate[0]+rate[1] after the rule's start. With start 1 and
     * rate [2,3], gate 3 gives (3-1)%5=2 and gate 6 gives 0, so both return true, while gate 4
     * gives 3 and returns false. Only the first matching rule is used.
     */
    public boolean hasExtraRewardV2(int times) {
        if (times <= 1) {
            return false;
        }
        times--;


        List<AdRule> tmpList = ServiceManager.getService(InitConfigService.class).getForceCfgs();
        if (tmpList == null || tmpList.isEmpty()) {
            return false;
        }

        for (AdRule adRule : tmpList) {
            if (times > adRule.times[0]
                    && (adRule.times[1] == -1 || times <= adRule.times[1])) {

                int remain = (times + 1 - adRule.times[0]) % (adRule.rate[0] + adRule.rate[1]);
                return remain == 0 || remain == adRule.rate[0];
            }
        }

        return false;
    }

    private void saveLastForce(int times, int remain, int rate) {
        DataCenter.putString(LAST_FORCE_INFO, times + "_" + remain + "_" + rate);
    }

    private String getLastForce() {
        return DataCenter.getString(LAST_FORCE_INFO, null);
    }

    private int rewardTimes = -1;

    /**
     * 为提现领取红包根据 configId reward
     */
    public void getRedPacketReward(final String id, final boolean isVideo, final RewardCallback callback) {
        // While a claim at the current success count is pending, any further call returns
        // silently, with no callback, even for a different id. Every callback clears rewardTimes.
        if (rewardTimes == getSUCCCOUNT()) return;

        rewardTimes = getSUCCCOUNT();

        RedPacketRewardConfig config = null;
        // A null or unknown id fails with real source 0, since no config is found to supply one.
        if (id != null && (config = rewardConfigMap.get(id)) != null) {

            if (rewardDoingMap.contains(id)) {
                sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "红包正在领取中", id, 1, 0, config.realSource));
                return;
            }
            // The id stays marked until the ad fails or hits cooldown, or until the claim request
            // returns.
            rewardDoingMap.add(id);
        } else {
            sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "未找到红包配置", id, 1, 0, 0));
            return;
        }
        final RedPacketRewardConfig rewardConfig = config;

        // Source-7 packets are always claimed without video.
        if (rewardConfig.realSource == 7) {
            getRedPacketReward(rewardConfig, false, callback);
            return;
        }

        // A non-video call still goes to the ad when the packet offers extra reward.
        if (!isVideo) {
            if (!rewardConfig.hasExtraRewardv2) {
                getRedPacketReward(rewardConfig, false, callback);
                return;
            }
        }


        // In this channel state no ad is shown. Source 1007 is claimed as video and every other
        // source as a plain claim.
        if (XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
            if (rewardConfig.source == 1007) {
                getRedPacketReward(rewardConfig, true, callback);
            } else {
                getRedPacketReward(rewardConfig, false, callback);
            }
            return;
        }

        // Full-video packets always show the reward toast; other extra-reward packets show it only
        // while the game amount is under 500.
        if (rewardConfig.hasExtraRewardv2) {
            if (rewardConfig.isFullVideo) {
                RewardToast.showRewardToast();
            } else {
                float amount = ServiceManager.getService(GameDataService.class).getAmount();
                if (amount < 500) {
                    RewardToast.showRewardToast(false);
                }
            }
        }

        AdData adData = new AdData();
        adData.setId(rewardConfig.realSource + "");
        // The ad source label depends on the packet's source; any other source falls back to its
        // real source number.
        if (rewardConfig.source == 1001 && rewardConfig.hasExtraRewardv2) {
            adData.setSource("reward_video_03");
        } else if (rewardConfig.source == 1007) {
            adData.setSource("reward_video_01");
        } else if (rewardConfig.source == 1006) {
            adData.setSource("reward_video_02");
        } else {
            adData.setSource("" + rewardConfig.realSource);
        }
        if (rewardConfig.isFullVideo) {
            adData.setType("full_video");
        } else {
            adData.setType("reward_video");
        }
        adData.setCdIgnor(true);
        adData.setRedPacket(true);
        // Only onAdOver claims, as a video claim. Error and cooldown release the id and report
        // codes -2 and -3.
        XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {

            }

            @Override
            public void onAdOver() {

                getRedPacketReward(rewardConfig, true, callback);
            }

            @Override
            public void onAdError() {

                rewardDoingMap.remove(id);
                sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-2, "视频播放失败，请重试领取", id, 1, 0, rewardConfig.realSource));
            }

            @Override
            public void onAdCD() {
                rewardDoingMap.remove(id);
                sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-3, "", id, 1, 0, rewardConfig.realSource));
            }
        });
    }

    /**
     * Maps the packet source to an endpoint and body. Sources other than 1001, 1006 and 1007 are
     * refused with a -1 result and never sent.
     */
    private void getRedPacketReward(final RedPacketRewardConfig rewardConfig,
                                    final boolean isVideo,
                                    final RewardCallback callback) {

        final Map<String, Object> map = new HashMap<>();
        String api = null;
        if (rewardConfig.source == 1001) {
            api = "xigua/ext/gate/draw";
            map.put("gateNumber", rewardConfig.times);

            map.put("questionId", rewardConfig.index);
            map.put("rewardType", isVideo ? 1 : 0);
        } else if (rewardConfig.source == 1007) {
            api = "xigua/ext/gate/video";
            // Uses the success count at claim time, so the double reward is tied to the latest
            // gate already won.
            map.put("gateNumber", getSUCCCOUNT());
            map.put("questionId", getSUCCCOUNT());
            map.put("rewardType", 1);
        } else if (rewardConfig.source == 1006) {
            api = "xigua/ext/task/draw";
            map.put("taskId", rewardConfig.index);
            map.put("rewardType", isVideo ? 1 : 0);
        } else {
            sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "不支持的红包类型", rewardConfig.configId, 1, 0, rewardConfig.realSource));
            return;
        }


        postRequest(api, map, new RequestHandler<RedPacketGetResult>() {

            @Override
            public void onPostRequestFail(String api, int status, String msg) {

                rewardDoingMap.remove(rewardConfig.configId);
                sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "网络请求失败，请检查您的网络链接", rewardConfig.configId, 1, 0, rewardConfig.realSource));
            }

            @Override
            public void onPostRequestSuccess(String api, RedPacketGetResult t, String response) {
                // Released before the body is checked, so any reply, good or bad, frees the id for
                // another attempt.
                rewardDoingMap.remove(rewardConfig.configId);
                // A reply without data, or without both amount and balance, is treated as a
                // failure. The config is kept, so the same id can be retried.
                if (t.data != null && !TextUtils.isEmpty(t.data.amount) && !TextUtils.isEmpty(t.data.balance)) {
                    // Removing the config makes a successful id single-use; a repeat call then
                    // gets "config not found".
                    rewardConfigMap.remove(rewardConfig.configId);

                    //提现成功的回调
                    if (rewardConfig.source == 1001) {

                        DataCenter.putInt(KEY_NEXT_LEVEL_COUNT, t.data.nextLevelTitleCount);
                        DataCenter.putInt(KEY_USER_LEVEL, t.data.level);

                        //新手提现任务
                        if (Double.parseDouble(XSBusiSdk.getUserAmount()) >= 500) {
                            if (getDailySUCCount() == XSBusiSdk.getWSLimit()) {
                                ServiceManager.getService(WithdrawServiceV5.class).getWithdrawConfig();
                            }
                        }
                        //全屏视频规则
                        if (hasDTInterAd(rewardConfig.times)) {
                            if (rewardConfig.hasExtraRewardv2) {
                                isInterShowNext = true;
                            } else {
                                XSAdSdk.showInterDelay(1);
                                isInterShowNext = false;
                            }
                        } else {
                            // The deferred interstitial shows on the first later gate claimed
                            // without extra reward, and the flag is then cleared.
                            if (isInterShowNext && !rewardConfig.hasExtraRewardv2) {
                                XSAdSdk.showInterDelay(1);
                                isInterShowNext = false;
                            }
                        }
                    }

                    WithdrawServiceV5.isExpired = true;
                    // Task completion is recorded only after the server confirms the task reward.
                    if (rewardConfig.source == 1006) onTaskFinish(rewardConfig.index);
                    ServiceManager.getService(GameDataService.class).onReward(rewardConfig.source,t.data.amount, t.data.balance);
                    XSBusiSdk.refreshAccount();
                    // The amount is parsed, then formatted, before it goes to the callback.
                    RedPacketRewardResult result = new RedPacketRewardResult(0, "",
                            rewardConfig.configId, 1,
                            Utils.formatFloatValue(Utils.getFloatValue(t.data.amount)),
                            rewardConfig.realSource,
                            isVideo);
                    result.hasExtraRewardv2 = rewardConfig.hasExtraRewardv2;
                    sendRedPacketRewardCallback(callback, result);
                    // The event name encodes extra reward and video, for example RP_OVER_1:0 when
                    // extra reward was offered but the claim was plain.
                    onRedPacketEvent("RP_OVER_" + (rewardConfig.hasExtraRewardv2 ? 1 : 0) + ":" + (isVideo ? 1 : 0), rewardConfig.realSource);
                } else {
                    UnityNative.OnEvent("REDPACKET_SERVER_ERROR_" + rewardConfig.source);
                    sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, "网络请求失败，请检查您的网络链接", rewardConfig.configId, 1, 0, rewardConfig.realSource));
                }
            }

            @Override
            public void onPostRequestServerError(String api, String status, String msg) {

                rewardDoingMap.remove(rewardConfig.configId);
                sendRedPacketRewardCallback(callback, new RedPacketRewardResult(-1, msg, rewardConfig.configId, 1, 0, rewardConfig.realSource));
            }
        });

    }

    private void sendWinRedPacketConfigCallback(RedPacketConfigResult result) {
        // Clearing the guard on every outcome, success or failure, lets the next request for the
        // same gate through.
        doingRewardTimes = -1;
        BridgeHelper.getBridge().XSSdkCallback("redpacket_config", JSON.toJSONString(result));
    }

    /**
     * Clears both duplicate guards, so a claim outcome also releases a pending config guard. With
     * no callback, the result goes to the bridge as redpacket_got.
     */
    private void sendRedPacketRewardCallback(RewardCallback callback, RedPacketRewardResult result) {
        doingRewardTimes = -1;
        rewardTimes = -1;
        if (callback == null) {
            BridgeHelper.getBridge().XSSdkCallback("redpacket_got", JSON.toJSONString(result));
        } else {
            callback.onRedPacketReward(result);
        }
    }

}
