/*
 * Called with the withdrawal configuration once it has been fetched.
 */
package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawConfigBean;

public interface WithdrawConfigCallback {
    void onWithdrawConfigGet(WithdrawConfigBean result);
}
