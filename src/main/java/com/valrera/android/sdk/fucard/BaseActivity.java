/*
 * A base for the card activities that fixes the start-up order: set the layout, then initView,
 * then initData. It also holds at most one centred spinner laid over the content view.
 */
package com.valrera.android.sdk.fucard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Sets the layout, then initView and initData; showLoading covers the screen with a spinner.
 */
public abstract class BaseActivity extends FragmentActivity {

    private ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so initView can find its views, and initData runs after initView
        // so it can fill them.
        setContentView(getLayoutResId());
        initView();
        initData();
    }

    protected abstract int getLayoutResId();

    protected void initView() {
    }

    protected abstract void initData();

    protected void showLoading() {
        // Repeated calls while a spinner is shown do nothing, so one hideLoading always clears it.
        if (loading == null) {
            loading = new ProgressBar(this);
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    protected void hideLoading() {
        if (loading != null) {
            ((ViewGroup) loading.getParent()).removeView(loading);
            loading = null;
        }
    }
}
