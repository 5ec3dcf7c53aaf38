package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The withdraw records answer.
 */
public class WithdrawRecordList extends BaseRespBean {
    /**
     * Here data is the list itself, not a wrapped Data object.
     */
    public List<WithdrawRecord> data;
}
