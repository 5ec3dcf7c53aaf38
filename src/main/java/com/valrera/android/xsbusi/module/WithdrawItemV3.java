package com.valrera.android.xsbusi.module;

/**
 * One withdraw option. type 1 items have limited uses (residue), daysUp 1 marks a daily limit.
 */
public class WithdrawItemV3 {
    public int id;
    public String balance;
    public int type;
    /**
     * residue counts the uses left and matters only for type 1.
     */
    public int residue;
    public int daysUp;
    public int daysLogin;
    public int totalDdays;
    public int totalLevel;
}
