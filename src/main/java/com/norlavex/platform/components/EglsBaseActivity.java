/*
 * Gives every platform screen the same lifecycle forwarding to EglsPlatformHelper, plus empty
 * hooks for subclasses to fill, a lazily made progress dialog and an area code picker. Each
 * callback calls super first and then the helper. onDestroy is the exception: it dismisses the
 * dialog and reports before it calls super. The back key is routed into onPressCross(true), so a
 * subclass changes both close and back at once by overriding that one method.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsProgress;

/**
 * The base of the platform's screens. Its lifecycle reports to EglsPlatformHelper, which keeps the
 * page stack, runs initData, initViews and changeUI on create, and routes results to the current
 * page's handleResultFromHelper.
 */
public class EglsBaseActivity extends Activity {

    /**
     * Created on the first showProgress and reused for the rest of this activity's life.
     */
    private EglsProgress progress;

    /** The choice of an area code from the pop selector. */
    public interface OnPopSelectorListener {
        /**
         * which is the index of the chosen row in Settings.areaCodeInfos.
         */
        void onItemClicked(Dialog dialog, int which);

        /**
         * Called when the dialog is cancelled without a choice, for example by the back key.
         */
        void onCancel(Dialog dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EglsPlatformHelper.getInstance().onPageCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EglsPlatformHelper.getInstance().onPageStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EglsPlatformHelper.getInstance().onPageResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EglsPlatformHelper.getInstance().onPageResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EglsPlatformHelper.getInstance().onPagePause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EglsPlatformHelper.getInstance().onPageStop(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window still exists, so it is not left attached to a
        // destroyed activity.
        hideProgress();
        EglsPlatformHelper.getInstance().onPageDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called; whether the screen closes is up to onPressCross.
        onPressCross(true);
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void changeUI(View v) {
    }

    /**
     * Empty by default; a page overrides it to react to helper results for its own requests, as
     * EglsRetrieveActivity does.
     */
    protected void handleResultFromHelper(int state, int request, int response, String message) {
    }

    /** The close button, or the back key: closes the screen unless a page overrides it. */
    protected void onPressCross(boolean isBackKey) {
        finish();
    }

    public void showProgress() {
        if (progress == null) {
            progress = new EglsProgress(this);
        }
        progress.show();
    }

    public void hideProgress() {
        // Does nothing when the progress dialog was never shown.
        if (progress != null) {
            progress.dismiss();
        }
    }

    /** Lets the user pick one of the area codes of the profile. */
    public void showPopSelectorDialog(final OnPopSelectorListener listener) {
        // A null area code list gives an empty dialog rather than an error. Each row is the name
        // and the UI code joined by a space.
        int count = Settings.areaCodeInfos == null ? 0 : Settings.areaCodeInfos.length;
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = Settings.areaCodeInfos[i].getName() + " " + Settings.areaCodeInfos[i].getCodeForUI();
        }
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast holds because the dialog the builder shows is an AlertDialog,
                        // which is a Dialog.
                        listener.onItemClicked((Dialog) dialog, which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel((Dialog) dialog);
                    }
                })
                .show();
    }
}
