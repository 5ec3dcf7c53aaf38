package com.valrera.android.xsbusi.module;

/**
 * A withdrawal's answer: the new balance and the amount withdrawn.
 */
public class WithdrawBeanV3 extends BaseRespBean {
    public Data data;

    public static class Data {
        public String balance;
        /**
         * balance is text, the form GameDataService.onWithdraw stores.
         */
        public String withAm;
    }
}
