/*
 * Wraps a view's click so that each accepted tap plays a quick scale from 90% to full size and
 * passes the click on only after that animation ends. setView is the only entry point; the
 * instance it builds stays reachable through the listener it installs on the view. Taps that
 * Utils.isFastClick rejects, meaning those within 500 ms of the previous tap anywhere in the
 * process, play no animation and are not passed on.
 */
package com.valrera.android.sdk.fucard.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ScaleClicker {

    AnimatorSet animatorSet;
    private View.OnClickListener onClickListener;
    private View view;

    public static void setView(View view, View.OnClickListener clickListener) {
        ScaleClicker scaleClicker = new ScaleClicker(view, clickListener);
        scaleClicker.setClickListener();
    }

    private ScaleClicker(View view, View.OnClickListener clickListener) {
        this.view = view;
        onClickListener = clickListener;
    }

    private void setClickListener() {
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isFastClick also records this tap's time, and that time is shared by every
                    // view using it.
                    if (!Utils.isFastClick()) {
                        showScaleAnim();
                    }
                }
            });
    }

    private void showScaleAnim() {
        // A running set is cancelled before the new one is built, so two animations never drive
        // the same scale properties.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "scaleX", 0.9F, 1F);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "scaleY", 0.9F, 1F);
        animX.setRepeatMode(ValueAnimator.REVERSE);
        animY.setRepeatMode(ValueAnimator.REVERSE);
        // The set's duration overrides each child's, so both axes grow together over 200 ms.
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(animX).with(animY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The wrapped listener fires here, so the caller's click arrives about 200 ms
                // after the tap.
                onClickListener.onClick(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }
}
