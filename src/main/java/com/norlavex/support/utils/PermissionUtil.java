package com.norlavex.support.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.norlavex.support.R;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.interfaces.OnPermissionCallback;

/**
 * Asks for one runtime permission at a time and reports through OnPermissionCallback:
 * onActive when it is held (or none is named), else a prompt after a refusal. A refusal that may
 * be asked again offers a retry (onContinue with isPermissionDenied false); one the system will
 * not ask again offers the app's settings page (onContinue with true). Closing the prompt gives
 * onClosed. The activity hands its results in through onRequestPermissionsResult.
 */
public class PermissionUtil {

    private static boolean isNecessary = false;

    private static int sRequestCode;
    private static String sPermission;
    private static OnPermissionCallback sCallback;

    /** True while the SDK's round of necessary permissions runs. */
    public static boolean isNecessary() {
        return isNecessary;
    }

    public static void setNecessary(boolean necessary) {
        isNecessary = necessary;
    }

    public static void request(Activity activity, int requestCode, String permission, OnPermissionCallback callback) {
        if (permission == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            LogUtil.debug("PermissionUtil -> request(" + permission + "):active");
            callback.onActive(activity, permission);
            return;
        }
        LogUtil.debug("PermissionUtil -> request(" + permission + "):asking");
        sRequestCode = requestCode;
        sPermission = permission;
        sCallback = callback;
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (sCallback == null || requestCode != sRequestCode) return;
        final OnPermissionCallback callback = sCallback;
        final String permission = sPermission;
        sCallback = null;
        sPermission = null;

        boolean isGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) isGranted = false;
        }
        LogUtil.debug("PermissionUtil -> onRequestPermissionsResult(" + permission + "):granted = " + isGranted);

        if (isGranted) {
            callback.onActive(activity, permission);
        } else {
            showDeniedPrompt(activity, permission, !activity.shouldShowRequestPermissionRationale(permission), callback);
        }
    }

    private static void showDeniedPrompt(final Activity activity, final String permission, final boolean isPermissionDenied, final OnPermissionCallback callback) {
        EglsDialog.Builder builder = new EglsDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.egls_support_dialog_text_1));
        builder.setMessage(activity.getString(isPermissionDenied ? R.string.egls_support_permission_denied : R.string.egls_support_permission_refused));
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setPositiveButton(activity.getString(isPermissionDenied ? R.string.egls_support_permission_settings : R.string.egls_support_permission_retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onContinue(activity, permission, isPermissionDenied);
                    }
                });
        builder.setNegativeButton(activity.getString(R.string.egls_support_permission_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onClosed(activity, permission, isPermissionDenied);
            }
        });
        builder.create().show();
    }
}
