/*
 * Shows centred, long-duration custom toasts that use layouts inflated with the main activity.
 * Each overload returns at once if no activity is held, then does all its work in a runnable on
 * the UI thread. There, each overload inflates a layout, creates a Toast on XSBusi.context, passes
 * it through SafeToast.hook, and then shows it. Any error is caught and reported under one shared
 * error key.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.text.DecimalFormat;

/**
 * The three overloads differ only in layout and text, so a change to the toast setup must be made
 * in all three.
 */
public class RewardToast {

    /**
     * Uses the second reward-tip layout as it is, without setting any text.
     */
    public static void showRewardToast() {

        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        // Captured once, so the runnable uses this activity even if the weak reference is cleared
        // before it runs.
        Activity mainActivity = AdVideoHelper.mainActivity.get();

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Inflated with a null root because the toast, not a parent view, hosts it;
                    // the root's layout_ params are therefore not applied.
                    View view = LayoutInflater.from(mainActivity).inflate(R.layout.hylft_layout_toast_rewardtip2, null);
                    Toast toast = new Toast(XSBusi.context);
                    // Hooked before show and before any other setup, on every toast this class
                    // creates.
                    SafeToast.hook(toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(view);
                    toast.show();
                } catch (Throwable e) {
                    XSSDKDebug.onError("REWARDTOAST_ERROR");
                }
            }
        });
    }

    /**
     * Inserts times into the tip text as it is; zero or negative counts are shown without any
     * check.
     */
    public static void showRewardToast(int times) {

        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        Activity mainActivity = AdVideoHelper.mainActivity.get();

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = LayoutInflater.from(mainActivity).inflate(R.layout.hylft_layout_toast_rewardtip, null);
                    TextView rewardTip = view.findViewById(R.id.rewardTip);
                    // The text is built as HTML, so the highlighted count and phrase come from
                    // font tags and line breaks come from br tags.
                    rewardTip.setText(Html.fromHtml("预估再领<font color='#f37961'>" + times + "个红包</font><br/>可<font color='#f37961'>微信提现</font>"));
                    Toast toast = new Toast(XSBusi.context);
                    SafeToast.hook(toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(view);
                    toast.show();
                } catch (Throwable e) {
                    XSSDKDebug.onError("REWARDTOAST_ERROR");
                }
            }
        });
    }

    /**
     * A true flag shows a fixed double-reward message, and false shows how much is left before the
     * 500 goal.
     */
    public static void showRewardToast(boolean isFullVideo) {

        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        Activity mainActivity = AdVideoHelper.mainActivity.get();

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = LayoutInflater.from(mainActivity).inflate(R.layout.hylft_layout_toast_rewardtip, null);
                    TextView rewardTip = view.findViewById(R.id.rewardTip);
                    if (isFullVideo) {
                        rewardTip.setText(Html.fromHtml("本次视频观看完<br/>可获得<font color='#f37961'>翻倍奖励</font>"));
                    } else {
                        // Shows 500 minus the user amount with at least one integer digit and two
                        // decimals; an amount of "123.4" gives 376.6, which is shown as "376.60".
                        // An amount above 500 is shown as a negative number. A null or non-numeric
                        // amount makes parseFloat throw, and the catch reports the error so no
                        // toast appears.
                        rewardTip.setText(Html.fromHtml("再赚<font color='#f37961'>" + new DecimalFormat("#######0.00").format((500 - Float.parseFloat(XSBusiSdk.getUserAmount()))) + "元</font><br/>即可提现<font color='#f37961'>500</font>元"));
                    }
                    Toast toast = new Toast(XSBusi.context);
                    SafeToast.hook(toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(view);
                    toast.show();
                } catch (Throwable e) {
                    XSSDKDebug.onError("REWARDTOAST_ERROR");
                }
            }
        });
    }
}
