/*
 * A dialog that shows a withdrawn amount and closes on its OK button.
 */
package com.valrera.android.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.valrera.android.sdk.R;

/**
 * Tells the user a lucky-draw withdrawal went through.
 */
public class WithdrawLuckSuccessDialog extends Dialog {

    public WithdrawLuckSuccessDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
        setContentView(R.layout.dialog_withdraw_luck_success);
        findViewById(R.id.withdrawLuckOk).setOnClickListener(v -> dismiss());
    }

    /**
     * The amount is shown as given with the yuan sign appended, so the caller formats the number;
     * a null amount shows as "null元".
     */
    public void setWithdrawAmount(String amount) {
        ((TextView) findViewById(R.id.withdrawLuckAmount)).setText(amount + "元");
    }
}
