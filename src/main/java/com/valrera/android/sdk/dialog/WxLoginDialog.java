/*
 * A WeChat sign-in dialog. A successful sign-in records the bind flag in DataCenter, closes the
 * dialog and then calls the optional success callback. A failed sign-in keeps the dialog open so
 * the user can try again.
 */
package com.valrera.android.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.stubs.WxSignIn;
import com.valrera.android.xsbusi.database.DataCenter;

/**
 * Asks the user to bind WeChat before a withdrawal; calls back once bound.
 */
public class WxLoginDialog extends Dialog {

    public interface OnWxLoginSuccessCallback {
        void onWxLoginSuccess();
    }

    /**
     * Optional: when it is null, a successful sign-in only stores the flag and closes the dialog.
     */
    private OnWxLoginSuccessCallback callback;

    public WxLoginDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
        setContentView(R.layout.dialog_wx_login);
        findViewById(R.id.wxLoginClose).setOnClickListener(v -> dismiss());
        findViewById(R.id.wxLoginBtn).setOnClickListener(v -> {
            String code = WxSignIn.signIn(activity);
            // An empty or null result from signIn counts as failure, so a toast asks the user to
            // retry and nothing is stored.
            if (TextUtils.isEmpty(code)) {
                SafeToast.show(activity, "微信登录失败，请重试", Toast.LENGTH_SHORT);
                return;
            }
            // The flag is stored before the dialog closes and before the callback runs, so
            // UnityNative.hasRegister and XSBusiSdk.isWXBind already return true inside
            // onWxLoginSuccess.
            DataCenter.putBoolean(UnityNative.KEY_WX_REGISTER, true);
            dismiss();
            if (callback != null) {
                callback.onWxLoginSuccess();
            }
        });
    }

    public void setOnWxLoginSuccessCallback(OnWxLoginSuccessCallback callback) {
        this.callback = callback;
    }
}
