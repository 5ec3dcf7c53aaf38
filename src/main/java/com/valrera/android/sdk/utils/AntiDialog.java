/*
 * Shows a full-screen dialog from the anti-addiction layout, anchored to the top of its window;
 * the submit button is its only way to close.
 */
package com.valrera.android.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.valrera.android.sdk.R;

public class AntiDialog extends Dialog {

    public AntiDialog(Context context) {
        super(context, R.style.CustomDialog);
        // Non-cancelable, so the back key and outside touches leave it open.
        setCancelable(false);
        setContentView(R.layout.dialog_anti_addiction);
        getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The button only dismisses; it records nothing and reports no result to the caller.
        findViewById(R.id.btSubmit).setOnClickListener(v -> dismiss());
    }


}
