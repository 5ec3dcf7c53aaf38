/*
 * Runs the in-game cash withdrawal flow: it fetches and caches the list of withdrawal items,
 * checks a requested item against that list, the player's balance, the WeChat binding and an
 * FMAgent black box, then posts the withdrawal and reports the outcome. Config loading goes
 * through getGameConfig. It starts one request at a time and hands the data to whichever callback
 * sits in withdrawConfigCallback when the base class reports success or final failure. A
 * withdrawal sets withdrawDoing and withdrawTTL. Outcomes go through sendWithdrawResult, which may
 * first re-fetch the config up to three times; onWithdrawComplete then clears the in-progress
 * state and delivers the result. The other public methods read the cached config to drive UI
 * hints, overlays and one-time analytics flags kept in DataCenter.
 */
package com.valrera.android.xsbusi.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tongdun.android.shell.FMAgent;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.dialog.WithdrawLuckSuccessDialog;
import com.valrera.android.sdk.dialog.WxLoginDialog;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.GuideBean;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.BigDecimalUtil;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawServiceV5 extends BaseService<WithdrawConfigV3> {

    /**
     * Static, so every instance shares it. It stays true until a config fetch succeeds through
     * onUpdateConfigSuccess, and getWithdrawConfig sets it back to true to force a network fetch.
     */
    public static volatile boolean isExpired = true;

    private volatile boolean getConfigDoing; //防止同时多个界面同时请求config数据
    private volatile boolean withdrawDoing; //DoingTTL 防止请求丢失后一直无法再次提现
    /**
     * SystemClock.elapsedRealtime() taken when the current withdrawal started. withdraw compares
     * it against a 90-second window, and onWithdrawComplete resets it to 0.
     */
    private volatile long withdrawTTL;

    /**
     * Server retCode handled in onPostRequestServerError: the 0.3 item and lucky-draw withdrawals
     * treat it as success, and other items treat it as an error with a config refresh.
     */
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";

    /**
     * Server retCode that becomes an error result with refresh set.
     */
    private static final String RESPCODE_HASDRAW = "100008";

    /**
     * Values carried in WithdrawResult.code; 0 marks success and the 1xxx values mark the failure
     * paths in withdraw.
     */
    private static final int CODE_WITHDRAW_SUCCESS = 0;
    private static final int CODE_WITHDRAWSGIN_SUCCESS = 0;
    private static final int CODE_BLACKBOX_ERROR = 1001;
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_CONDITION_ERROR = 1004;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    private static final int CODE_WITHDRAW_ERROR = 1006;
    public static final int CODE_WXBIND_ERROR = 1007;
    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;
    private static final int CODE_WITHDRAWSGIN_ERROR = 2001;

    /**
     * Config item matched for the withdrawal in progress. It stays null for the lucky-draw id, and
     * onWithdrawComplete clears it.
     */
    private WithdrawItemV3 withdrawItem;

    /**
     * Single slot, so a new withdraw call replaces the callback of the previous one.
     */
    private WithdrawCallback withdrawCallback;
    private WithdrawConfigCallback withdrawConfigCallback;

    /**
     * Wall-clock time of the last FMAgent.init. Starting at 0 makes the first getGameConfig call
     * always initialise.
     */
    private long lastFMAgentInit = 0L;
    /**
     * Main-thread handler used for toasts and for the 2-second retry delay in
     * refreshWithdrawConfig.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private static final int FMAGENT_INIT_INTERVAL = 600000;//10 minute
    private static final String KEY_PHONE_NUM = "KEY_USER_PHONE_NUMBER";
    private static final String KEY_WITHDRAW300_TIP_SHOWN = "HAS_WITHDRAW300_TIP_SHOWN";

    /**
     * DataCenter keys for one-time flags set by report300; KEY_USER_LEVEL is only read here.
     */
    private final String KEY_FIRST_300 = "first_300";
    private final String KEY_BALANCE_LOGIN_1 = "balance_login_1";
    private final String KEY_BALANCE_LOGIN_2 = "balance_login_2";
    private final String KEY_BALANCE_LOGIN_3 = "balance_login_3";
    private String KEY_USER_LEVEL = "USER_LEVEL";
    private String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";

    @Override
    public boolean isExpired() {
        // Returns the static flag, so a fetch by any instance marks the config fresh for all of
        // them.
        return isExpired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        // Clears expiry and the in-flight flag, then hands config.data to the pending callback
        // once and drops it, so a later fetch does not call it again.
        super.onUpdateConfigSuccess();
        isExpired = false;
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(config.data));
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected void onUpdateConfigFailOver() {
        super.onUpdateConfigFailOver();
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(null);
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected String getRequestAction() {
        // Action used both by the base class config update and by refreshWithdrawConfig.
        return "xigua/rewardExplain/v1";
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        // The server gets the current balance string as "amount", so the returned config can
        // depend on the player's balance.
        Map<String, Object> params = new HashMap<>();
        GameDataService gameDS = ServiceManager.getService(GameDataService.class);
        params.put("amount", gameDS.getAmountString());
        return params;
    }

    public void getWithdrawConfig() {
        // Forces a network fetch. The empty callback takes the pending slot, replacing any
        // callback still waiting on an in-flight request.
        isExpired = true;
        getGameConfig(new WithdrawConfigCallback() {
            @Override
            public void onWithdrawConfigGet(WithdrawConfigBean result) {
            }
        });
    }

    public void getGameConfig(WithdrawConfigCallback callback) {
        // Re-initialises FMAgent when more than FMAGENT_INIT_INTERVAL ms have passed since the
        // last init, so a black box can be produced later in withdraw.
        if (System.currentTimeMillis() - lastFMAgentInit > FMAGENT_INIT_INTERVAL) {
            FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
            lastFMAgentInit = System.currentTimeMillis();
        }

        if (isExpired()) {
            // The callback is stored before the in-flight check, so when requests overlap only the
            // most recent caller is answered by the running fetch.
            this.withdrawConfigCallback = callback;
            if (getConfigDoing) {
                return;
            }
            getConfigDoing = true;
            checkConfigUpdate();
        } else {
            // Cached path: answers synchronously with the stored config and clears any pending
            // request state.
            getConfigDoing = false;
            withdrawConfigCallback = null;
            callback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(config.data));
        }
    }

    public void getJSWithdrawConfig() {
        getGameConfig(new WithdrawConfigCallback() {
            @Override
            public void onWithdrawConfigGet(WithdrawConfigBean result) {
                // Forwards the config, or null on failure, to the JS side under the
                // "withdraw_config" event.
                BridgeHelper.getBridge().XSSdkCallback("withdraw_config", JSON.toJSONString(result));
            }
        });
    }

    public void withdrawLuck(final int id) {
        // Lucky-draw withdrawal runs only when the LW mode is on and LuckDrawServiceV3 reports at
        // least one withdrawal chance.
        if (!XSBusiSdk.hasLW()) {
            return;
        }

        int chanceCount = ServiceManager.getService(LuckDrawServiceV3.class).getWithdrawChanceCount();
        if (chanceCount <= 0) {
            return;
        }
        // Without a WeChat registration and with a live activity, the login dialog is shown first
        // and the withdrawal starts only from its success callback. Without an activity, withdraw
        // itself reports CODE_WXBIND_ERROR.
        if (!UnityNative.hasRegister() && AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
            AdVideoHelper.mainActivity.get().runOnUiThread(() -> {
                WxLoginDialog dialog = new WxLoginDialog(AdVideoHelper.mainActivity.get());
                dialog.setOnWxLoginSuccessCallback(() -> {
                    // A null callback lets onWithdrawComplete show WithdrawLuckSuccessDialog when
                    // the result carries an amount.
                    withdraw(id, null);
                });
                dialog.show();
            });
        } else {
            withdraw(id, null);
        }
    }

    public void jSWithdraw(final int id) {
        // The result is serialised with fastjson and sent to the JS side under "withdraw".
        withdraw(id, result -> BridgeHelper.getBridge().XSSdkCallback("withdraw", JSON.toJSONString(result)));
    }

    public void withdraw(final int id, WithdrawCallback callback) {
        // Example: a withdrawal started at elapsed 10,000 ms. A call at 70,000 ms is 60,000 ms in,
        // under 90,000, so it only toasts and returns. A call at 110,000 ms is 100,000 ms in, so
        // it logs ERROR_WITHDRAW_1008 and proceeds as if the earlier request was lost.
        if (withdrawDoing) {
            if (SystemClock.elapsedRealtime() - withdrawTTL < 90 * 1000L) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SafeToast.show(XSBusi.context, "提现正在进行中，请耐心等待", Toast.LENGTH_SHORT);
                    }
                });
                return;
            } else {
                XSSDKDebug.onError("ERROR_WITHDRAW_1008");
            }
        }

        // Set before any check, because every early-exit path below goes through
        // sendWithdrawResult, which ends in onWithdrawComplete and clears the flag.
        withdrawDoing = true;
        withdrawTTL = SystemClock.elapsedRealtime();

        withdrawCallback = callback;
        //微信检查
        if (!UnityNative.hasRegister()) {
            sendWithdrawResult(new WithdrawResult(CODE_WXBIND_ERROR, "请先绑定微信", false));
            return;
        }
        //黑盒数据
        String blackBox = FMAgent.onEvent(XSBusi.context);
        if (TextUtils.isEmpty(blackBox)) {
            sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR, "正在检测支付环境，请稍后重试。", false));
            XSSDKDebug.onError("ERROR_WITHDRAW_1001");
            return;
        }
        //提现项检查
        withdrawItem = null;
        // Item lookup reads config.data.withdrawConfigs directly, so a config must already have
        // been loaded.
        if (id != getLuckWithdrawId()) {
            withdrawItem = getWithdrawItemById(id);
            if (withdrawItem == null) {
                sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
                XSSDKDebug.onError("ERROR_WITHDRAW_1002");
                return;
            }

            // Only type 1 items have a residue count. With residue 0, daysUp 1 chooses the "used
            // up today" message and any other value the "already claimed" message. Both ask for a
            // config refresh.
            if (hasTimeLimit(withdrawItem)) {
                if (withdrawItem.residue == 0) {
                    if (withdrawItem.daysUp == 1) {
                        sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "今日次数用完，明日再来领取吧！", true));
                    } else {
                        sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "您已领取该福利", true));
                    }
                    return;
                }
            }

            //检查余额
            if (Utils.getFloatValue(withdrawItem.balance) > ServiceManager.getService(GameDataService.class).getAmount()) {
                // Reached when the item balance parses above the current amount, e.g. item "500"
                // with amount 480.5. refresh is false, so the result goes straight to
                // onWithdrawComplete.
                sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足，无法提现", false));
                return;
            }
        }

        // Any exception while building or posting becomes a generic error result without a
        // refresh, so withdrawDoing is still cleared.
        try {
            Map<String, Object> params = new HashMap<>();

            params.put("blackBox", blackBox);
            params.put("n", id);
            params.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
            params.put("dfdrRewardType", 2);
            // "types" is 44 for the lucky-draw id in LW mode, 14 for the "0.3" item and 19 for
            // every other item.
            if (XSBusiSdk.hasLW() && id == getLuckWithdrawId()) {
                params.put("types", 44);
            } else if ("0.3".equals(withdrawItem.balance)) {
                params.put("types", 14);
            } else {
                params.put("types", 19);
            }

            // The saved phone number is sent only for the "500" item outside LW mode.
            // withdraw(Activity, int, WithdrawCallback) is what collects it.
            if ((!XSBusiSdk.hasLW()) && "500".equals(withdrawItem.balance) && !TextUtils.isEmpty(getPhoneNum())) {
                params.put("phone", getPhoneNum());
            }

            postRequest("withdraw", params, new RequestHandler<WithdrawBeanV3>() {
                @Override
                public void onPostRequestSuccess(String action, WithdrawBeanV3 baseRespBean, String content) {
                    // Outside LW mode and for items other than "0.3", the balance returned by the
                    // server replaces the local amount through GameDataService.onWithdraw.
                    if (!(XSBusiSdk.hasLW()) && !"0.3".equals(withdrawItem.balance)) {
                        //提现接口返回余额
                        ServiceManager.getService(GameDataService.class).onWithdraw(baseRespBean.data.balance);
                    }

                    // The 0.3 item reports a fixed withAm of "0.3". The lucky draw reports the
                    // server's withAm, logs it and uses up one chance. Other items pass the server
                    // message only. All three set refresh, so the config is re-fetched before
                    // completion.
                    if (id == getWithdraw3Id()) {
                        sendWithdrawResult(new WithdrawResult(0, "", true, "0.3"));
                    } else if (XSBusiSdk.hasLW() && id == getLuckWithdrawId()) {
                        String am = baseRespBean.data.withAm;
                        reportLuckWithdraw(am, true);
                        ServiceManager.getService(LuckDrawServiceV3.class).subWithdrawChanceCount();
                        sendWithdrawResult(new WithdrawResult(0, baseRespBean.msg + "", true, am));
                    } else {
                        sendWithdrawResult(new WithdrawResult(0, baseRespBean.msg + "", true));
                    }
                }

                @Override
                public void onPostRequestFail(String action, int code, String message) {
                    // Transport failure: no refresh, because the server state is unknown.
                    onWithdrawRequestError(message + "", false);
                }

                @Override
                public void onPostRequestServerError(String action, String retCode, String message) {
                    if (RESPCODE_HASDRAW.equals(retCode)) {
                        onWithdrawRequestError(message + "", true);
                    } else if (RESPCODE_WAIT_WITHDRAW.equals(retCode)) {
                        // A pending-review code counts as success for the 0.3 item and the lucky
                        // draw.
                        if (id == getWithdraw3Id()) {
                            sendWithdrawResult(new WithdrawResult(0, "", true, "0.3"));
                        } else if (XSBusiSdk.hasLW() && id == getLuckWithdrawId()) {

                            //中奖提现审核
                            ServiceManager.getService(LuckDrawServiceV3.class).subWithdrawChanceCount();
                            // The server-error callback gives no typed bean, so withAm is read by
                            // parsing the raw response content.
                            WithdrawBeanV3 beanV3 = JSON.parseObject(content, WithdrawBeanV3.class);
                            if (beanV3 != null) {
                                if (beanV3.data != null) {
                                    String am = beanV3.data.withAm;
                                    reportLuckWithdraw(am, true);
                                    sendWithdrawResult(new WithdrawResult(0, "", true, am));
                                }
                            }
                        } else {
                            onWithdrawRequestError(message + "", true);
                        }
                    } else {
                        onWithdrawRequestError(message + "", true);
                    }
                }
            });
        } catch (Exception e) {
            onWithdrawRequestError("提现异常", false);
        }
    }

    public void onWithdrawRequestError(String msg, boolean isNeedRefreshWithdrawConfig) {
        // Public so other code can end a withdrawal with code 1006 through the same
        // refresh-or-complete path.
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, isNeedRefreshWithdrawConfig));
    }

    private void sendWithdrawResult(WithdrawResult result) {
        // refresh true goes through up to three config fetches before completing; false completes
        // at once.
        if (result.refresh) {
            //检查最新的提现配置
            refreshWithdrawConfig(result, 3);
        } else {
            onWithdrawComplete(result);
        }
    }

    /**
     * Both callers pass isAudit true. The event goes out through XSSdk as JSON with the amount
     * string.
     */
    private void reportLuckWithdraw(String am, boolean isAudit) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("amount", am);
        map.put("isAudit", isAudit);
        XSSdk.onEvent("luck_withdraw_info", JSON.toJSONString(map));
    }

    /**
     * On success the fetched config replaces the cached one and restoreConfig runs before
     * completion. This path does not call onUpdateConfigSuccess, so isExpired and
     * withdrawConfigCallback are left as they were.
     */
    private void refreshWithdrawConfig(WithdrawResult withdrawResult, final int retryCount) {
        postRequest(getRequestAction(), getRequestParams(), new RequestHandler<WithdrawConfigV3> () {

            @Override
            public void onPostRequestSuccess(String action, WithdrawConfigV3 baseRespBean, String content) {
                config = baseRespBean;
                restoreConfig();
                onWithdrawComplete(withdrawResult);
            }

            @Override
            public void onPostRequestFail(String action, int code, String message) {
                // With retryCount 3, attempts run with 3, 2 and 1, 2 seconds apart. After the
                // third failure 1 - 1 is not above 0, so the result is delivered anyway and the
                // error is logged.
                if (retryCount - 1 > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult, retryCount - 1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH");
                }
            }

            @Override
            public void onPostRequestServerError(String action, String retCode, String message) {
                // Same retry rule as for transport failures, logged under a separate error name.
                if (retryCount - 1 > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult, retryCount - 1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH_SV");
                }
            }
        });
    }

    private void onWithdrawComplete(WithdrawResult result) {
        // Cleared first, so the next withdraw call is accepted however the result is handled.
        withdrawDoing = false;
        withdrawTTL = 0;
        // A registered callback takes precedence. Without one, only an LW-mode result with a
        // non-empty withAm and a live activity shows the success dialog on the UI thread.
        if (withdrawCallback != null) {
            withdrawCallback.onWithdrawResult(result);
        } else if (XSBusiSdk.hasLW() && !TextUtils.isEmpty(result.withAm)
                && AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
            AdVideoHelper.mainActivity.get().runOnUiThread(() -> {
                WithdrawLuckSuccessDialog dialog = new WithdrawLuckSuccessDialog(AdVideoHelper.mainActivity.get());
                dialog.setWithdrawAmount(result.withAm);
                dialog.show();
            });
        }
        // Clears the per-withdrawal state so the next call starts without a stale callback or
        // item.
        withdrawCallback = null;
        withdrawItem = null;
    }

    private WithdrawItemV3 getWithdrawItemById(final int id) {
        // Linear scan that returns the first item with the id, or null. It dereferences
        // config.data without null checks.
        for (WithdrawItemV3 item : config.data.withdrawConfigs) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public int getLuckWithdrawId() {
        // Fixed id for lucky-draw withdrawals; it is compared against ids but never looked up in
        // the config.
        return 100;
    }

    public void getJSWithdrawRecord() {
        // Requests from maxId 0 and forwards the list to the JS side under "withdraw_record".
        getWithdrawRecord(0, new WithdrawRecordCallback() {
            @Override
            public void onWithdrawRecordResult(WithdrawRecordList result) {
                BridgeHelper.getBridge().XSSdkCallback("withdraw_record", JSON.toJSONString(result));
            }
        });
    }

    public void getWithdrawRecord(int maxId, WithdrawRecordCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("maxId", maxId);

        // Failure paths build a WithdrawRecordList holding only the code and message, so the
        // callback always receives an object, with data left unset.
        postRequest("/withdraw/list", params, new RequestHandler<WithdrawRecordList>() {

            @Override
            public void onPostRequestSuccess(String action, WithdrawRecordList baseRespBean, String content) {
                // Statuses are remapped before the callback sees the list.
                setRecordStatus(baseRespBean);
                callback.onWithdrawRecordResult(baseRespBean);
            }

            @Override
            public void onPostRequestFail(String action, int code, String message) {
                WithdrawRecordList withDrawRecordList = new WithdrawRecordList();
                withDrawRecordList.code = code + "";
                withDrawRecordList.msg = message;
                callback.onWithdrawRecordResult(withDrawRecordList);
            }

            @Override
            public void onPostRequestServerError(String action, String retCode, String message) {
                WithdrawRecordList withDrawRecordList = new WithdrawRecordList();
                withDrawRecordList.code = retCode;
                withDrawRecordList.msg = message;
                callback.onWithdrawRecordResult(withDrawRecordList);
            }
        });
    }

    private void sendWithdrawRecordResult(WithdrawRecordList list) {
        BridgeHelper.getBridge().XSSdkCallback("withdraw_record", JSON.toJSONString(list));
    }


    private void setRecordStatus(WithdrawRecordList list) {
        if (list != null && list.data != null) {
            for (WithdrawRecord item : list.data) {
                // Example: status 10 becomes 2 and status 3 becomes 6. Any status outside both
                // groups is left unchanged.
                if (item.status == 4 || item.status == 5 || item.status == 10 || item.status == 11) {
                    item.status = 2;
                } else if (item.status == 0 || item.status == 3) {
                    item.status = 6;
                }
            }
        }
    }

    private boolean hasTimeLimit(WithdrawItemV3 item) {
        // Type 1 items are the ones with a residue count checked in withdraw.
        return item.type == 1;
    }

    private WithdrawConfigBean handleWithdrawConfig4OPPO(WithdrawConfigBean bean) {
        // Returns the bean unchanged. Both config delivery paths go through it.
        return bean;
    }

    public boolean isWithdrawRedotShow() {
        // Shows the red dot when a "0.3" item has residue left and either the withdraw mode is 0
        // or the red-packet success count has reached InitConfigService's limit.
        if (config == null || config.data == null
                || config.data.withdrawConfigs == null) {
            return false;
        }

        for (WithdrawItemV3 item : config.data.withdrawConfigs) {
            if ("0.3".equals(item.balance) && item.residue > 0) {
                if (ServiceManager.getService(InitConfigService.class).getWithdrawMode() == 0) {
                    return true;
                }
                if (ServiceManager.getService(RedPacketServiceV3.class).getSUCCCOUNT() >= ServiceManager.getService(InitConfigService.class).getWithdrawLimit()) {
                    return true;
                }
            }
        }

        return false;
    }

    public void checkWithdrawRedot(){
        HashMap<String, Object> data = new HashMap<>();
        // Reports hasWithdraw, not isWithdrawRedotShow, to the JS side under "withdraw_redot".
        data.put("isShow", ServiceManager.getService(WithdrawServiceV5.class).hasWithdraw());
        BridgeHelper.getBridge().XSSdkCallback("withdraw_redot", JSON.toJSONString(data));
    }

    /**
     * Returns the id of the first type 1 item with balance "0.3", or 0 when there is none. The
     * item balance must not be null.
     */
    public int getWithdraw3Id() {
        if (config == null) return 0;
        if (config.data == null) return 0;
        if (config.data.withdrawConfigs == null) return 0;
        if (config.data.withdrawConfigs.size() <= 0) return 0;
        for (int i = 0; i < config.data.withdrawConfigs.size(); i++) {
            WithdrawItemV3 item = config.data.withdrawConfigs.get(i);
            if (item.type == 1 && item.balance.equals("0.3")) {
                return item.id;
            }
        }
        return 0;
    }

    public boolean is300LoginDateOver() {
        // True as soon as any "500" item has daysLogin at or above totalDdays.
        if (config == null || config.data == null
                || config.data.withdrawConfigs == null) {
            return false;
        }
        for (WithdrawItemV3 item : config.data.withdrawConfigs) {
            if ("500".equals(item.balance) && item.daysLogin >= item.totalDdays) {
                return true;
            }
        }
        return false;
    }

    public float getNextWithdrawAmount() {
        // Example with type 2 items 10, 50 and 100 and a balance of 60: amount goes to 10, then
        // 50, then 100. 60 < 100 breaks the loop, so the result is 100. With a balance above all
        // of them, the last item's value is returned; with no type 2 items, 2000.
        float amount = 2000.f;
        if (config != null && config.data != null
                && config.data.withdrawConfigs != null) {
            float balance = ServiceManager.getService(GameDataService.class).getAmount();
            for (WithdrawItemV3 item : config.data.withdrawConfigs) {
                if (item.type == 2) {
                    amount = Utils.getFloatValue(item.balance);
                    if (balance < Utils.getFloatValue(item.balance)) {
                        break;
                    }
                }
            }
        }
        return amount;
    }

    public String getGuideBubblesText() {
        // Returns an empty GuideBean when the business is closed, and phase 4 in anti mode.
        if (!XSBusiSdk.isBusiOpen()) {
            return JSON.toJSONString(new GuideBean());
        }
        if (ServiceManager.getService(RedPacketServiceV3.class).getAntiMode()) {
            GuideBean bean = new GuideBean();
            bean.phase = 4;
            return JSON.toJSONString(bean);
        }
        //余额不足500时提示还差多少
        if (Utils.getDoubleValue(XSBusiSdk.getUserAmount()) > 0.0
                && Utils.getDoubleValue(XSBusiSdk.getUserAmount()) < 500.0) {
            // Example: an amount of 320.5 gives phase 1 with firstValue 179.5, the BigDecimal
            // difference to 500.
            double sub = BigDecimalUtil.sub(500.0, Utils.getDoubleValue(XSBusiSdk.getUserAmount()));
            GuideBean bean = new GuideBean();
            bean.phase = 1;
            bean.firstValue = "" + sub;
            bean.secondValue = "500";
            return JSON.toJSONString(bean);
        }
        if (config != null && config.data != null
                && config.data.withdrawConfigs != null
                && config.data.withdrawConfigs.size() > 0) {
            // Only the first "500" item still short of its login days decides the result. Phase 2
            // needs an amount of at least 500 and a daily count below the limit.
            for (int i = 0; i < config.data.withdrawConfigs.size(); i++) {
                WithdrawItemV3 item = config.data.withdrawConfigs.get(i);
                if (item.balance.equals("500") && item.daysLogin < item.totalDdays) {
                    if (Utils.getDoubleValue(XSBusiSdk.getUserAmount()) >= 500.0
                            && XSBusiSdk.getDailySUCCount() < XSBusiSdk.getWSLimit()) {
                        // The remaining count uses InitConfigService's limit, while the check
                        // above uses XSBusiSdk's.
                        int remainCount = ServiceManager.getService(InitConfigService.class).getWSLimit()
                                - XSBusiSdk.getDailySUCCount();
                        GuideBean bean = new GuideBean();
                        bean.phase = 2;
                        bean.firstValue = "" + remainCount;
                        bean.secondValue = "500";
                        return JSON.toJSONString(bean);
                    }
                    return JSON.toJSONString(new GuideBean());
                }
            }
        }
        return JSON.toJSONString(new GuideBean());
    }

    /*
    * 是否有0.3元提现可领
    * */
    public boolean hasWithdraw() {
        // Needs a non-empty item list and an amount above 0.3; exactly 0.3 returns false.
        // Double.parseDouble throws on a non-numeric amount string.
        if (config == null || config.data == null
                || config.data.withdrawConfigs == null || config.data.withdrawConfigs.size() <= 0) {
            return false;
        }
        if (Double.parseDouble(XSBusiSdk.getUserAmount()) <= 0.3) {
            return false;
        }
        // True when any "0.3" item has a non-zero residue and the success count has reached
        // XSBusiSdk.getWithdraw3Limit().
        for (int i = 0; i < config.data.withdrawConfigs.size(); i++) {
            WithdrawItemV3 item = config.data.withdrawConfigs.get(i);
            int currentCount = XSBusiSdk.getSUCCCount();
            int durationCount = XSBusiSdk.getWithdraw3Limit();
            if (item.balance.equals("0.3")) {
                if (item.residue != 0) {
                    if (currentCount >= durationCount) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void report300() {
        // A missing config skips both reports, including the first-time flag.
        if (config == null || config.data == null) {
            return;
        }
        // The user_balance_300 event fires once per install, guarded by the first_300 flag.
        if (DataCenter.getInt(KEY_FIRST_300, 0) == 0) {
            DataCenter.putInt(KEY_FIRST_300, 1);
            Map<String, Object> params = new HashMap<>();
            params.put("redpackNum", XSBusiSdk.getSUCCCount());
            params.put("level", DataCenter.getInt(KEY_USER_LEVEL, 0));
            UnityNative.OnEvent("user_balance_300", new Gson().toJson(params));
        }
        // Reads the second config item only. It records a flag for login day 1, 2 or 3, but the
        // balance_login event is sent on every call while daysLogin is within 1–3, whatever the
        // flags hold.
        if (config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 1) {
            WithdrawItemV3 item = config.data.withdrawConfigs.get(1);
            if (item.daysLogin == 1 && DataCenter.getInt(KEY_BALANCE_LOGIN_1, 0) == 0) {
                DataCenter.putInt(KEY_BALANCE_LOGIN_1, 1);
            } else if (item.daysLogin == 2 && DataCenter.getInt(KEY_BALANCE_LOGIN_2, 0) == 0) {
                DataCenter.putInt(KEY_BALANCE_LOGIN_2, 1);
            } else if (item.daysLogin == 3 && DataCenter.getInt(KEY_BALANCE_LOGIN_3, 0) == 0) {
                DataCenter.putInt(KEY_BALANCE_LOGIN_3, 1);
            }
            if (item.daysLogin > 0 && item.daysLogin <= 3) {
                Map<String, Object> params = new HashMap<>();
                params.put("loginDay", item.daysLogin);
                params.put("redpackNum", XSBusiSdk.getSUCCCount());
                params.put("level", DataCenter.getInt(KEY_USER_LEVEL, 0));
                UnityNative.OnEvent("balance_login", new Gson().toJson(params));
            }
        }
    }

    public String getFirstWithdrawPrice() {
        if (config != null && config.data != null
                && config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 0) {
            // The first item's balance string, or "0.3" when no items are loaded.
            return config.data.withdrawConfigs.get(0).balance;
        }
        return "0.3";
    }

    //0.3元限次提现是否已用完
    public boolean hasWithdrawPrice() {
        // True only when the first type 1 "0.3" item has no residue left; false when no such item
        // exists.
        if (config == null || config.data == null
                || config.data.withdrawConfigs == null || config.data.withdrawConfigs.size() <= 0) {
            return false;
        }
        List<WithdrawItemV3> withdrawConfigs = config.data.withdrawConfigs;
        for (int i = 0; i < withdrawConfigs.size(); i++) {
            WithdrawItemV3 item = withdrawConfigs.get(i);
            if (item.balance.equals("0.3") && item.type == 1) {
                return item.residue <= 0;
            }
        }
        return false;
    }

    //这个提现是否达到条件
    public boolean is300Enable() {
        // All of these must hold for a "500" item: an amount of at least 500, enough login days
        // and config.data.level at or above totalLevel.
        if (config == null || config.data == null
                || config.data.withdrawConfigs == null || config.data.withdrawConfigs.size() <= 0) {
            return false;
        }
        for (WithdrawItemV3 item : config.data.withdrawConfigs
        ) {
            if ("500".equals(item.balance)) {
                if (Utils.getFloatValue(XSBusiSdk.getUserAmount()) >= 500.f) {
                    if (item.daysLogin >= item.totalDdays) {
                        if (config.data.level >= item.totalLevel) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void check300Withdraw() {
        // Shows the overlay only while the tip flag is unset, the 300 condition holds and the main
        // activity is alive and not finishing.
        if (DataCenter.getInt(KEY_WITHDRAW300_TIP_SHOWN, 0) == 0
                && ServiceManager.getService(WithdrawServiceV5.class).is300Enable()
                && AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null
                && !AdVideoHelper.mainActivity.get().isFinishing()) {
            AdVideoHelper.mainActivity.get().runOnUiThread(() -> {
                // The flag is written on the UI thread as the overlay is built.
                DataCenter.putInt(KEY_WITHDRAW300_TIP_SHOWN, 1);
                FrameLayout layout = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                View view = LayoutInflater.from(AdVideoHelper.mainActivity.get()).inflate(R.layout.view_withdraw_tip300, null);
                ((TextView) view.findViewById(R.id.withdrawTip300Title)).setText(Html.fromHtml("<font color=#FF0000>300元</font>条件达成"));
                ((TextView) view.findViewById(R.id.withdrawTip300Info)).setText(Html.fromHtml("您现在可以申请<font color=#FF0000>300元</font>打款"));
                // The button removes the overlay and opens the withdraw screen.
                view.findViewById(R.id.withdrawTip300Btn).setOnClickListener(v -> {
                    layout.removeView(view);
                    XSBusiSdk.openWithdraw();
                });
                layout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            });
        }
    }

    public String getPhoneNum(){
        // Returns an empty string when no number has been saved.
        return DataCenter.getString(KEY_PHONE_NUM, "");
    }

    public void savePhoneNum(String phoneNum){
        DataCenter.putString(KEY_PHONE_NUM, phoneNum);
    }

    private boolean isPhoneNum(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }
        // Accepts exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more
        // digits. "12345678901" fails on its second digit.
        return phoneNum.matches("1[3-9]\\d{9}");
    }

    /**
     * The 300 yuan payout (the "500" item) with no saved phone number first asks for one, and
     * withdraws only after a valid number is entered and saved. Invalid input keeps the overlay
     * open.
     */
    public void withdraw(Activity activity, final int id, WithdrawCallback callback) {
        WithdrawItemV3 item = getWithdrawItemById(id);
        // An unknown id (null item) falls through to withdraw(id, callback), which reports
        // CODE_ITEM_ERROR.
        if (TextUtils.isEmpty(getPhoneNum()) && item != null && "500".equals(item.balance)) {
            activity.runOnUiThread(() -> {
                FrameLayout layout = activity.findViewById(android.R.id.content);
                View view = LayoutInflater.from(activity).inflate(R.layout.view_withdraw_tip300_2, null);
                ((TextView) view.findViewById(R.id.withdrawTip300Title)).setText(Html.fromHtml("<font color=#FF0000>300元</font>打款说明"));
                EditText phoneEt = view.findViewById(R.id.withdrawTip300Phone);
                phoneEt.requestFocus();
                view.findViewById(R.id.withdrawTip300Btn).setOnClickListener(v -> {
                    String phoneNum = phoneEt.getText().toString();
                    if (isPhoneNum(phoneNum)) {
                        layout.removeView(view);
                        savePhoneNum(phoneNum);
                        // The number is saved before withdraw runs, so withdraw's "500" branch can
                        // add it to the request.
                        withdraw(id, callback);
                    } else {
                        SafeToast.show(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                        phoneEt.requestFocus();
                    }
                });
                layout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            });
        } else {
            // Any other item, or a saved number, goes straight to the standard flow.
            withdraw(id, callback);
        }
    }
}
