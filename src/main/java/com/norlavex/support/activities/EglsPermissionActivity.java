/*
 * Shows a permission explanation screen on first run, and on later runs asks for the necessary
 * permissions straight away. On first run, initViews binds the layout and fills in the app's icon,
 * label and version plus the optional Settings.permissionContent text; the OK button then starts
 * the request. Both paths use the same request code from EglsSupport, and
 * onRequestPermissionsResult hands the system's answer to PermissionUtil. The back key is
 * swallowed so the screen cannot be dismissed that way.
 */
package com.norlavex.support.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.norlavex.support.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.PermissionUtil;

public class EglsPermissionActivity extends Activity implements View.OnClickListener {

    // UI references
    private Group groupPermission;
    private TextView tvPermissionAppName;
    private TextView tvPermissionAppVersion;
    private TextView tvPermissionContent;
    private ImageView ivPermissionAppIcon;
    private Button btnPermissionOK;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.debug("EglsPermissionActivity -> onCreate()");

        setContentView(R.layout.egls_support_permission_layout);

        // When this is not the first run the views are never bound, so the UI fields stay null and
        // the explanation group keeps its layout visibility.
        if (!AppUtil.isFirstRun()) {
            EglsSupport.getInstance().requestNecessaryPermissions(this, EglsSupport.getInstance().getNecessaryPermissionRequestCode());
        } else {
            initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.debug("EglsPermissionActivity -> onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtil.debug("EglsPermissionActivity -> onPause()");

        // Zero animations suppress the transition when this screen leaves the foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.debug("EglsPermissionActivity -> onDestroy()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press; repeats of a held key fall through to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The superclass call runs first, then PermissionUtil handles the outcome for this
        // activity.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btnPermissionOK)) {
            EglsSupport.getInstance().requestNecessaryPermissions(this, EglsSupport.getInstance().getNecessaryPermissionRequestCode());
        }
    }

    /**
     * Needs initViews to have bound every field first. AppUtil.getAppInfo is called twice, once
     * for the icon and once for the label.
     */
    private void changeUI() {
        groupPermission.setVisibility(View.VISIBLE);
        ivPermissionAppIcon.setImageDrawable(AppUtil.getAppInfo(this).loadIcon(getPackageManager()));
        tvPermissionAppName.setText(AppUtil.getAppInfo(this).loadLabel(getPackageManager()));
        tvPermissionAppVersion.setText(AppUtil.getVersionName(this));
        // Without configured text the content view keeps whatever the layout defines; with text it
        // becomes scrollable for long explanations.
        if (!TextUtils.isEmpty(Settings.permissionContent)) {
            tvPermissionContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvPermissionContent.setText(Settings.permissionContent);
        }
    }

    private void initViews() {
        groupPermission = findViewById(R.id.group_permission);
        tvPermissionAppName = findViewById(R.id.tv_permission_app_name);
        tvPermissionAppVersion = findViewById(R.id.tv_permission_app_version);
        tvPermissionContent = findViewById(R.id.tv_permission_content);
        ivPermissionAppIcon = findViewById(R.id.iv_permission_app_icon);
        btnPermissionOK = findViewById(R.id.btn_permission_ok);
        // The activity itself is the listener, and onClick reacts only to this button.
        btnPermissionOK.setOnClickListener(this);

        changeUI();
    }
}
