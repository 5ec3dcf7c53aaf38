/*
 * Shows a reward amount as a full-screen overlay on the main activity and then removes it.
 * showRewardPopup hops to the UI thread, builds the view and adds it to the activity's content
 * frame. The constructor inflates the layout, fills in the amount and schedules a fade-out, and
 * the end of that fade detaches the view from whatever parent holds it.
 */
package com.valrera.android.sdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

/**
 * 翻倍奖励弹窗
 */
public class RewardPopup2 extends FrameLayout {
    /**
     * Inflates straight into this FrameLayout, so the layout's views become children of this
     * popup.
     */
    public RewardPopup2(Context context, int source, float amount) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.hylft_reward_popup2, this);
        initView(source, amount);
    }

    /**
     * The popup stays fully visible for 1.5 s, fades over 200 ms, then removes itself; the caller
     * does nothing to close it.
     */
    private void initView(int source, float amount) {
        TextView doubleRewardTv = findViewById(R.id.double_reward_tv);
        doubleRewardTv.getPaint().setFakeBoldText(true);
        doubleRewardTv.setText("+" + amount + " 元");
        // Animates this view's own alpha from opaque to transparent, so the whole overlay fades
        // together.
        ValueAnimator animator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1f, 0});
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Checks the parent for null because the view may already have been detached
                // before the fade ends.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(RewardPopup2.this);
                }
            }
        });
        // Posting through the view ties the delay to this view's message queue, so the fade starts
        // only after the view is running on the UI thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        }, 1500);
    }

    /**
     * May be called from any thread; it does nothing when no main activity is held or the weak
     * reference has been cleared.
     */
    public static void showRewardPopup(int source, float amount) {
        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any failure while building or attaching the view is caught and only
                        // reported through XSSDKDebug, so the caller sees no exception.
                        RewardPopup2 rewardPopup = new RewardPopup2(AdVideoHelper.mainActivity.get(), source, amount);
                        FrameLayout rootContentView = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                        // Covers the whole activity content area, above the existing content.
                        rootContentView.addView(rewardPopup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    } catch (Throwable e) {
                        XSSDKDebug.onError("ERROR_RewardPopup_showRewardPopup");
                    }
                }
            });
        }
    }
}
