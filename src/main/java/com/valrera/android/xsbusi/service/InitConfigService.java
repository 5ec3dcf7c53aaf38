/*
 * Serves the init config to the SDK: the inherited update fetches base/init/config, and each
 * getter reads one field of the loaded data, or of an empty Data when nothing is loaded. The
 * expired flag starts true in every instance, so a new instance fetches once when
 * checkConfigUpdate is called even if a saved config was read in the constructor. After one
 * successful fetch the instance counts as current; a failed update leaves it expired, so the next
 * check tries again.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.InitConfig;
import com.valrera.android.xsbusi.module.InterAdRule;
import com.valrera.android.xsbusi.module.LuckyDrawRules;

import java.util.List;

/**
 * The init config. Every getter gives 0, false or null until the first load.
 */
public class InitConfigService extends BaseService<InitConfig> {

    /**
     * One shared Data whose fields keep Java defaults, so getters return 0, false or null instead
     * of failing on a missing config.
     */
    private static final InitConfig.Data NONE = new InitConfig.Data();

    private boolean expired = true;

    @Override
    protected boolean isExpired() {
        // Blocking is not overridden, so overlapping checks before the first success can each
        // start a fetch.
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        // Nothing in this class sets it back to true, so after this the instance never fetches
        // again.
        expired = false;
    }

    @Override
    protected String getRequestAction() {
        return "base/init/config";
    }

    private InitConfig.Data data() {
        // Covers both a missing config and an answer without a data object.
        return config != null && config.data != null ? config.data : NONE;
    }

    public String getFucardRules() {
        // Returned as the raw JSON text; callers parse it.
        return data().fucardRules;
    }

    public boolean isFucardOpen() {
        return data().fucardOpen;
    }

    public boolean isFucardVideoOpen() {
        return data().fucardVideoOpen;
    }

    public boolean isBiddingOpen() {
        return data().biddingOpen;
    }

    public boolean isGdtBidReport() {
        return data().gdtBidReport;
    }

    public boolean isCSJForceVerifyOpen() {
        return data().csjForceVerifyOpen;
    }

    public int getCSJForceInit() {
        return data().csjForceInit;
    }

    public float getCSJForceRatio() {
        return data().csjForceRatio;
    }

    public List<CombineRule> getCombineRules() {
        // The loaded list itself is returned, so a caller that changes it changes the config held
        // in memory.
        return data().combineRules;
    }

    public List<AdRule> getForceCfgs() {
        return data().forceCfgs;
    }

    public List<InterAdRule> getInterAdRules() {
        return data().interAdRules;
    }

    public List<LuckyDrawRules> getLuckyDrawRules() {
        return data().luckyDrawRules;
    }

    public int getFullVideo() {
        return data().fullVideo;
    }

    public int[] getTasksTarget() {
        return data().tasksTarget;
    }

    public int getWSLimit() {
        return data().wsLimit;
    }

    public int getWithdrawLimit() {
        return data().withdrawLimit;
    }

    public int getWithdrawMode() {
        return data().withdrawMode;
    }

    public int getVideoCD() {
        return data().videoCD;
    }

    /**
     * Lucky-draw withdrawals are on.
     */
    public boolean hasLW() {
        return data().luckWithdraw;
    }

    public boolean isBusiOpen() {
        return data().busiOpen;
    }

    public boolean isCoopChannel() {
        return data().coopChannel;
    }

    /**
     * The user's install is attributed.
     */
    public boolean hasAttr() {
        return data().attr;
    }
}
