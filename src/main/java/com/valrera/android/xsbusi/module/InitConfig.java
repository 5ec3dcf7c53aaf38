/*
 * Maps the init config answer: code and msg come from BaseRespBean, and data holds the settings
 * that InitConfigService reads through its getters.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * 初始化配置
 */
public class InitConfig extends BaseRespBean {
    public Data data;

    /**
     * Fields bind by name from the JSON data object; a field missing from the answer keeps its
     * Java default (0, false or null).
     */
    public static class Data {
        /**
         * JSON array text of the card rules.
         */
        public String fucardRules;
        public boolean fucardOpen;
        public boolean fucardVideoOpen;
        public boolean biddingOpen;
        public boolean gdtBidReport;
        public boolean csjForceVerifyOpen;
        public int csjForceInit;
        public float csjForceRatio;
        /**
         * These lists, like tasksTarget, stay null when the answer lacks them, so readers must
         * check before use.
         */
        public List<CombineRule> combineRules;
        public List<AdRule> forceCfgs;
        public List<InterAdRule> interAdRules;
        public List<LuckyDrawRules> luckyDrawRules;
        public int fullVideo;
        public int[] tasksTarget;
        public int wsLimit;
        public int withdrawLimit;
        public int withdrawMode;
        /**
         * Seconds between two reward videos.
         */
        public int videoCD;
        public boolean luckWithdraw;
        public boolean busiOpen;
        public boolean coopChannel;
        public boolean attr;
    }
}
