/*
 * Shows a full-screen progress overlay on the main activity that compares the user's current
 * amount with a fixed goal of 500. showRewardPopup builds it on the UI thread and adds it to the
 * content frame. initView reads the amount from GameDataService, sizes a progress bar to a 169 dp
 * track, and positions the amount label over the bar's end after layout. The overlay stays until
 * the rewardOp view is tapped.
 */
package com.valrera.android.sdk.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

public class RewardPopupEmpty extends FrameLayout {
    public RewardPopupEmpty(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.hylft_reward_popup_empty, this);
        initView();
    }

    /**
     * The amount is read once here, so the overlay does not update if the amount changes while it
     * is shown.
     */
    private void initView() {
        findViewById(R.id.rewardOp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardPopupEmpty.this.dismiss();
            }
        });
        TextView emptyTipText = findViewById(R.id.emptyTipText);
        emptyTipText.getPaint().setFakeBoldText(true);
        emptyTipText.setText(Html.fromHtml("<font color=#DF0834>500元</font>提现进度"));
        TextView tvAmount = findViewById(R.id.emptyTipAmount);
        // Assumes GameDataService is registered with ServiceManager; if the lookup fails, the
        // exception is caught in showRewardPopup.
        float userAmount = ServiceManager.getService(GameDataService.class).getAmount();
        tvAmount.setText("已获得" + userAmount + "元");
        // progress bar width: share of 500 mapped onto 169dp
        View emptyTipProgress = findViewById(R.id.emptyTipProgress);
        FrameLayout.LayoutParams param = (LayoutParams) emptyTipProgress.getLayoutParams();
        // The bar width is amount/500 of 169 dp, truncated to whole dp before conversion; for
        // example, 250 gives 84.5, which becomes 84 dp. Nothing clamps the value, so an amount
        // above 500 makes the bar longer than 169 dp.
        param.width = Utils.dip2px(getContext(), (int) ((userAmount / 500) * 169F));
        emptyTipProgress.setLayoutParams(param);
        // The label's width is only known after layout, so the margin is set in a posted runnable
        // rather than immediately.
        tvAmount.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) tvAmount.getLayoutParams();
                // Centres the label on a point 5 dp left of the bar's end; with 250 and a 60 px
                // label, the left margin is dip2px(79) minus 30 px.
                pp.leftMargin = Utils.dip2px(getContext(), (int) ((userAmount / 500F) * 169F) - 5) - (int) (tvAmount.getWidth() / 2F);
                tvAmount.setLayoutParams(pp);
            }
        });
    }

    /**
     * Removes the view only while it still has a parent, so a second tap after removal does
     * nothing.
     */
    private void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(RewardPopupEmpty.this);
        }
    }

    /**
     * Neither source nor amount is passed to the view; the content comes from GameDataService
     * alone.
     */
    public static void showRewardPopup(int source, float amount) {
        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RewardPopupEmpty rewardPopup = new RewardPopupEmpty(AdVideoHelper.mainActivity.get());
                        FrameLayout rootContentView = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                        rootContentView.addView(rewardPopup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    } catch (Throwable e) {
                        XSSDKDebug.onError("ERROR_RewardPopup_showRewardPopup");
                    }
                }
            });
        }
    }
}
