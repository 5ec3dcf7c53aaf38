package com.valrera.android.xsbusi.module;

/**
 * The withdraw config answer.
 */
public class WithdrawConfigV3 extends BaseRespBean {
    /**
     * data is a separate bean class, not a nested Data.
     */
    public WithdrawConfigBean data;
}
