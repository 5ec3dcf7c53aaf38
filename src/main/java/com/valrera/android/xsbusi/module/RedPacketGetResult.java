package com.valrera.android.xsbusi.module;

/**
 * A claimed red packet: the amount, the new balance and the user's level.
 */
public class RedPacketGetResult extends BaseRespBean {
    public Data data;

    public static class Data {
        /**
         * Amounts are text; parse them with the Utils getters, which give 0 on failure.
         */
        public String amount;
        public String balance;
        public int level;
        public int nextLevelTitleCount;
    }
}
