/*
 * Keeps the user's balance as text in DataCenter, written from reward and withdraw answers and
 * read back either as text or as a float.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * The user's balance, as the server last gave it.
 */
public class GameDataService {

    private static final String KEY_AMOUNT = "USER_AMOUNT";

    /**
     * Text that won't parse reads as 0.
     */
    public float getAmount() {
        return Utils.getFloatValue(getAmountString());
    }

    public String getAmountString() {
        return DataCenter.getString(KEY_AMOUNT, "0");
    }

    public void onReward(int source, String amount, String balance) {
        // Only the server's new balance is stored; source and amount are not used.
        DataCenter.putString(KEY_AMOUNT, balance);
    }

    public void onWithdraw(String balance) {
        DataCenter.putString(KEY_AMOUNT, balance);
    }
}
