/*
 * show inflates the card draw layout into this frame and calls FuCardRewardFragment.bindDraw with
 * this view's own removal as the close action. It then adds the frame over the activity's content.
 * The callback must be set before show, because bindDraw captures it when the slots are built.
 */
package com.valrera.android.sdk.fucard.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrera.android.sdk.fucard.R;

/**
 * Full-screen overlay copy of the card draw dialog, added straight into the activity's content
 * view.
 */
public class FuCardRewardGameView extends FrameLayout {

    /**
     * It adds no methods to the fragment's callback, so any instance can be passed straight to
     * bindDraw.
     */
    public interface FuCardRewardCallback extends FuCardRewardFragment.FuCardRewardCallback {
    }

    private FuCardRewardCallback fuCardRewardCallback;

    public static FuCardRewardGameView getInstance(Activity activity) {
        return new FuCardRewardGameView(activity);
    }

    public FuCardRewardGameView(Context context) {
        super(context);
        // The semi-transparent backdrop is clickable, so taps that miss the draw stop here instead
        // of reaching the views beneath.
        setBackgroundColor(Color.parseColor("#cc000000"));
        setClickable(true);
    }

    public FuCardRewardGameView setFuCardRewardCallback(FuCardRewardCallback fuCardRewardCallback) {
        this.fuCardRewardCallback = fuCardRewardCallback;
        return this;
    }

    private void dismiss() {
        // Does nothing if the view was never added or has already been removed.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void show(Activity activity) {
        // All view work is posted to the UI thread, so show may be called from any thread.
        activity.runOnUiThread(() -> {
            LayoutInflater.from(getContext()).inflate(R.layout.fragment_fucard_reward, this);
            FuCardRewardFragment.bindDraw(this, this::dismiss, fuCardRewardCallback);
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            // Call show only once per instance. A second call inflates the layout into it again,
            // and addView throws IllegalStateException because the view already has a parent.
            contentView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }
}
