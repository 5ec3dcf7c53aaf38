package com.valrera.android.xsbusi.module;

/**
 * A gate's red packet: its amount and the anti mode tag.
 */
public class RedPacketValue extends BaseRespBean {
    public Data data;

    public static class Data {
        /**
         * amount stays text; Utils getters read unparsable text as 0.
         */
        public String amount;
        public int antiTag;
    }
}
