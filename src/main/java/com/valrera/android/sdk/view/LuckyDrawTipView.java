/*
 * Pops up a tip that shows the current cash balance with either new-user withdrawal wording or
 * lucky-draw wording, chosen by the isFirst flag. Its button dismisses the dialog and opens the
 * withdraw screen through XSBusiSdk. showLuckyDrawTipView can be called from any thread: it checks
 * that AdVideoHelper.mainActivity holds an activity that is not finishing, then builds and shows
 * the view on that activity's UI thread. getContentView returns the root span for the base class.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.XSBusiSdk;

public class LuckyDrawTipView extends BaseInterView {

    private TextView tvDrawTip;
    private TextView tvDrawOp;

    private ViewGroup luckyDrawTipSpan;
    private boolean isWithdrawTip = false;

    public static void showLuckyDrawTipView(final boolean isFirst){
        // If there is no activity, or it is finishing, the call does nothing and no tip is shown.
        if(AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null
                && !AdVideoHelper.mainActivity.get().isFinishing()){
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new LuckyDrawTipView(AdVideoHelper.mainActivity.get(), isFirst).show();
                }
            });
        }
    }

    public LuckyDrawTipView(Activity activity, Boolean isFirst) {
        super(activity);
        // The Boolean is unboxed here, so a null argument would throw a NullPointerException.
        isWithdrawTip = isFirst;
        setContentView(R.layout.hylft_dialog_luckydrawtip_layout);
        initView();
    }

    @Override
    public View getContentView() {
        return luckyDrawTipSpan;
    }

    private void initView() {
        luckyDrawTipSpan = findViewById(R.id.drawTipSpan);
        tvDrawTip = findViewById(R.id.drawTip);
        tvDrawTip.getPaint().setFakeBoldText(true);
        tvDrawOp = findViewById(R.id.drawOp);
        tvDrawOp.getPaint().setFakeBoldText(true);
        if (isWithdrawTip) {
            // The balance is placed inside HTML font tags, so Html.fromHtml shows it and the
            // highlighted words in red within the same text.
            tvDrawTip.setText(Html.fromHtml("获得<font color=#E21322>新手提现</font>机会<br/>当前账户余额:<font color=#E21322>" + XSBusiSdk.getCashAmount() + "</font>元"));
            tvDrawOp.setText("立即提现");
        }else{
            tvDrawTip.setText(Html.fromHtml("获得<font color=#E21322>抽奖</font>机会<br/>当前账户余额:<font color=#E21322>" + XSBusiSdk.getCashAmount() + "</font>元"));
            tvDrawOp.setText("立即抽奖");
        }
        tvDrawOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip closes before the withdraw screen opens, for both the withdrawal and
                // draw wordings.
                dismiss();
                XSBusiSdk.openWithdraw();
            }
        });
    }


}
