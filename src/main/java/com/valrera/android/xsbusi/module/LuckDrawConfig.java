package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The lucky draw's config: its rewards.
 */
public class LuckDrawConfig extends BaseRespBean {
    public Data data;

    public static class Data {
        /**
         * Null when the server's JSON carries no rewards list.
         */
        public List<LuckDrawReward> rewards;
    }
}
