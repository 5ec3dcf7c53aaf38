/*
 * Runs a two-line vertical ticker over a list of styled texts, using two stacked text views that
 * take turns. Every 5 seconds the visible view slides up by its own height and hides, while the
 * other slides up from below carrying the next entry. setSpannedList must come before startAnn,
 * because setTextAnn reads the list. annIndex is shared by both views and wraps, so the list
 * repeats. nextAnn holds the single pending step so that it can be removed.
 */
package com.valrera.android.sdk.fucard.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrera.android.sdk.fucard.R;

import java.util.List;

public class AutoAnnTextView extends FrameLayout {

    private TextView tv1, tv2;
    private int annIndex;
    private List<Spanned> spannedList;
    private Runnable nextAnn;

    public AutoAnnTextView(Context context) {
        super(context);
        initView();
    }

    public AutoAnnTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoAnnTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fucard_autoann_text, this);
        tv1 = findViewById(R.id.text1);
        tv2 = findViewById(R.id.text2);
    }

    public void setSpannedList(List<Spanned> spannedList) {
        // Restart from the first entry so a new list never resumes at an index from the old one.
        annIndex = 0;
        this.spannedList = spannedList;
    }

    public void startAnn() {
        setTextAnn(tv1);
        delayShowNextAnn(tv1, tv2);
    }

    /**
     * The two views swap roles on each cycle: when the outgoing view finishes, the method re-posts
     * itself with the arguments reversed, so the loop never stops on its own. A pending step is
     * replaced, so a second startAnn runs no second loop.
     */
    private void delayShowNextAnn(final TextView ann1, final TextView ann2) {
        removeCallbacks(nextAnn);
        postDelayed(nextAnn = new Runnable() {
            @Override
            public void run() {
                AnimatorSet animatorSet = new AnimatorSet();
                // Heights are read when the step runs rather than when it is posted, so a view not
                // yet laid out has height 0 and does not move.
                ObjectAnimator ann1OutAni = ObjectAnimator.ofFloat(ann1, "translationY", 0F, -ann1.getHeight());
                ann1OutAni.setDuration(500);
                ann1OutAni.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hiding the outgoing view keeps it out of sight at its offset; the next
                        // cycle moves it back starting from +height.
                        ann1.setVisibility(INVISIBLE);
                        delayShowNextAnn(ann2, ann1);
                    }
                });
                ObjectAnimator ann2InAni = ObjectAnimator.ofFloat(ann2, "translationY", ann2.getHeight(), 0);
                ann2InAni.setDuration(500);
                ann2InAni.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The text is set as the slide-in starts, so the incoming view always
                        // carries the entry that follows the one leaving.
                        setTextAnn(ann2);
                    }
                });
                animatorSet.play(ann2InAni).with(ann1OutAni);
                animatorSet.start();
            }
        }, 5000);
    }

    private void setTextAnn(TextView textView) {
        // Wraps the index, for example index 3 with 3 entries becomes 0; an empty list makes the
        // modulo throw ArithmeticException.
        if (annIndex >= spannedList.size()) {
            annIndex %= spannedList.size();
        }
        textView.setText(spannedList.get(annIndex));
        textView.setVisibility(VISIBLE);
        // Advanced after use, so the next call to either view shows the following entry.
        annIndex++;
    }
}
