package com.valrera.android.xsbusi.module;

/**
 * The red packet config: the task rewards by task id.
 */
public class RedPacketConfigV2 extends BaseRespBean {
    public Data data;

    public static class Data {
        /**
         * Example: task id 2 reads achiveTaskReward[2], and an id past the end throws.
         */
        public float[] achiveTaskReward;
    }
}
