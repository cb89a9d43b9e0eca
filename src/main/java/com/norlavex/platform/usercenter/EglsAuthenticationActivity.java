/*
 * The real-name check screen. On confirm it reads the trimmed name and ID number, shows a toast if
 * either is empty, and otherwise shows progress and asks EglsPlatformHelper to verify them. The
 * answer comes back through handleResultFromHelper, which ignores every request but
 * REAL_NAME_AUTHENTICATION. It hides the progress and either closes the screen on success or shows
 * a toast and stays open. Back and the cross do nothing, so leaving the screen depends on a
 * successful check.
 */
package com.norlavex.platform.usercenter;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

/** The real-name check: the player's name and ID card number go to the server. */
public class EglsAuthenticationActivity extends EglsBaseActivity {

    private EditText etName;
    private EditText etNumber;

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_authentication_layout);
        // The caller can ask for a transparent root through the isHideRootBG extra; when the extra
        // is missing it defaults to false and the layout keeps its own background.
        if (getIntent().getBooleanExtra("isHideRootBG", false)) {
            findViewById(R.id.ll_authentication_root).setBackgroundColor(Color.TRANSPARENT);
        }
        etName = (EditText) findViewById(R.id.et_authentication_name);
        etNumber = (EditText) findViewById(R.id.et_authentication_number);
        findViewById(R.id.btn_authentication_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes a name made only of spaces count as empty.
                String name = etName.getText().toString().trim();
                String number = etNumber.getText().toString().trim();
                if (FormatUtil.isEmpty(name) || FormatUtil.isEmpty(number)) {
                    LogUtil.toast(EglsAuthenticationActivity.this, getString(R.string.egls_agp_authentication_text_empty));
                    return;
                }
                showProgress();
                EglsPlatformHelper.getInstance().requestIdentityCardVerify(name, number);
            }
        });
    }

    @Override
    protected void handleResultFromHelper(int state, int request, int response, String message) {
        // Results for other requests return here before hideProgress, so the spinner stays up
        // until the verify answer comes.
        if (request != Action.Request.REAL_NAME_AUTHENTICATION.ordinal()) {
            return;
        }
        hideProgress();
        if (response == Action.Response.SUCCESS.ordinal()) {
            LogUtil.toast(this, getString(R.string.egls_agp_authentication_text_done));
            finish();
        } else {
            // On failure the screen stays open with both fields still filled, so the player can
            // correct them and confirm again.
            LogUtil.toast(this, getString(R.string.egls_agp_authentication_text_fail));
        }
    }

    /** The check must be done: back does not leave it. */
    @Override
    protected void onPressCross(boolean isBackKey) {
    }
}
