/*
 * Shows and hides a floating progress view on top of an activity's root layout. show() attaches
 * the view to the root from ViewUtil.getRoot, first removing it from the previously recorded
 * container if it still sits there. dismiss() removes the view and clears that record when it
 * matches the current root. isVisibility stops the view from being added twice until dismiss()
 * resets it.
 */
package com.norlavex.support.components;

import android.app.Activity;
import android.widget.FrameLayout;

import com.norlavex.support.utils.ViewUtil;
import com.norlavex.support.views.EglsFloateProgress;

public class EglsProgress {

    private boolean  isVisibility;

    /**
     * Static, so the last root recorded by any instance is shared by every EglsProgress.
     */
    private static FrameLayout  mContainer;

    private EglsFloateProgress  eglsFloateProgress;
    private Activity        mActivity;

    public EglsProgress(Activity activity) {
        mActivity = activity;
        eglsFloateProgress = new EglsFloateProgress(mActivity);
    }

    public void setSubmit(boolean isSubmit) {
        if(eglsFloateProgress != null) {
            eglsFloateProgress.setSubmit(isSubmit);
        }
    }

    public void setRootBgColor(int color){
        eglsFloateProgress.setRootBgColor(color);
    }

    public void show() {
        if(mActivity == null) {
            return;
        }
        FrameLayout root = ViewUtil.getRoot(mActivity);
        if(root == null) {
            mContainer = root;
            return;
        }
        if(eglsFloateProgress == null) {
            mContainer = root;
            return;
        }
        // The view is already on this root, so adding it again is skipped.
        if(eglsFloateProgress.getParent() == root) {
            return;
        }
        if(mContainer != null && eglsFloateProgress.getParent() == mContainer) {
            mContainer.removeView(eglsFloateProgress);
        }
        mContainer = root;
        // While the flag is still set from an earlier show(), the view is not re-added; dismiss()
        // clears the flag.
        if(!isVisibility) {
            root.addView(eglsFloateProgress);
            isVisibility = true;
        }
    }

    public void dismiss() {
        if(mActivity == null) {
            return;
        }
        FrameLayout root = ViewUtil.getRoot(mActivity);
        if(isVisibility) {
            if(eglsFloateProgress != null && root != null) {
                root.removeView(eglsFloateProgress);
            }
        }
        isVisibility = false;
        // The shared container is cleared only when it is this activity's root, so a root recorded
        // by another instance is kept.
        if(mContainer == root) {
            mContainer = null;
        }
    }

    /**
     * With the activity dropped, later show() and dismiss() calls return at once.
     */
    public void destroy() {
        mActivity = null;
    }

}
