package com.norlavex.support.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A "loading" overlay over the whole screen: a spinning wheel on a dimmed background. While it
 * shows a submit, it takes every touch, so nothing beneath can be pressed twice.
 */
public class EglsFloateProgress extends FrameLayout {

    private boolean isSubmit = false;

    public EglsFloateProgress(Activity activity) {
        super(activity);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.parseColor("#66000000"));
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setSubmit(boolean isSubmit) {
        this.isSubmit = isSubmit;
    }

    public void setRootBgColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSubmit || super.onTouchEvent(event);
    }
}
