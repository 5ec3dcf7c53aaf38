/*
 * Response bean whose data field lists tasks, each with an amount string, a status, a tag number
 * and an id.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class TaskConfig extends BaseRespBean {
    public List<TaskListBean> data;

    public static class TaskListBean {
        public String amount;
        public int status;
        public int tagNum;
        public int taskId;
    }
}
