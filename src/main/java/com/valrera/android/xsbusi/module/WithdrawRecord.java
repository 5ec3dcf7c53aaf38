package com.valrera.android.xsbusi.module;

/**
 * One withdrawal; status as the server gives it, folded for display by WithdrawServiceV5.
 */
public class WithdrawRecord {
    /**
     * Zero when the server's JSON leaves status out.
     */
    public int status;
}
