package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The withdraw options and the user's level.
 */
public class WithdrawConfigBean {
    /**
     * Null when the answer carries no options, so check before iterating.
     */
    public List<WithdrawItemV3> withdrawConfigs;
    public int level;
}
