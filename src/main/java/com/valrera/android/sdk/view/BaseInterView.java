package com.valrera.android.sdk.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An overlay on an activity's content; the layout set with setContentView is its only child.
 */
public abstract class BaseInterView extends FrameLayout {

    private final Activity activity;

    public BaseInterView(Activity activity) {
        super(activity);
        this.activity = activity;
        // Taps beside the content stay on the overlay.
        setClickable(true);
    }

    public void setContentView(int layoutId) {
        // The layout is attached with this as its parent, so getContentView can find views inside
        // it.
        LayoutInflater.from(activity).inflate(layoutId, this);
    }

    /**
     * The view that pops in when the overlay shows.
     */
    public abstract View getContentView();

    public void show() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Matches the content view, so the clickable backdrop covers the whole screen.
        content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View view = getContentView();
        // Starts at 80% size and grows to full size over 200 ms.
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    public void dismiss() {
        // Does nothing when the overlay is not shown.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
