/*
 * The two buttons that reach the server share one path. The typed account must be a mail address
 * or a phone number, and a phone number is sent as the area code followed by the formatted number.
 * A send-code tap only asks the server to send a code. A confirm tap also needs a non-empty code
 * field, and it closes the screen when the server reports status 0. Each request shows the
 * progress dialog, which its callback or handleResultFromHelper hides.
 */
package com.norlavex.platform.account;

import android.view.View;
import android.widget.EditText;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

/** Password reset: a code is sent to the account's mobile or mail, and with it a new password. */
public class EglsRetrieveActivity extends EglsBaseActivity implements View.OnClickListener {

    private EditText etAccount;
    private EditText etCode;

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_retrieve_layout);
        etAccount = (EditText) findViewById(R.id.et_retrieve_account);
        etCode = (EditText) findViewById(R.id.et_retrieve_code);
        findViewById(R.id.btn_retrieve_code).setOnClickListener(this);
        findViewById(R.id.btn_retrieve_confirm).setOnClickListener(this);
        findViewById(R.id.btn_retrieve_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The target is computed on every tap, the close tap included, before the button id is
        // checked.
        String account = etAccount.getText().toString().trim();
        // a mobile account is known by its area code and number, as the sign-in screen sends it
        String target = FormatUtil.isPhoneNumber(account) ? EglsPlatformHelper.getInstance().getAreaCode()
                + EglsPlatformHelper.getInstance().formatMobileNumber(account) : account;
        if (v.getId() == R.id.btn_retrieve_close) {
            onPressCross(false);
        } else if (!FormatUtil.isEmail(account) && !FormatUtil.isPhoneNumber(account)) {
            LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_74));
        } else if (v.getId() == R.id.btn_retrieve_code) {
            showProgress();
            EglsPlatformHelper.getInstance().sendPasswordResetCaptcha(target, new OnSimpleActionCallback() {
                @Override
                public void onAction(int status, String message) {
                    hideProgress();
                    // Status 0 shows the local sent text; any other status shows the server's own
                    // message.
                    LogUtil.toast(EglsRetrieveActivity.this, status == 0 ? getString(R.string.egls_agp_retrieve_text_sent) : message);
                }
            });
        } else if (FormatUtil.isEmpty(etCode.getText().toString().trim())) {
            LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_11));
        } else {
            showProgress();
            EglsPlatformHelper.getInstance().resetPassword(target, etCode.getText().toString().trim(), new OnSimpleActionCallback() {
                @Override
                public void onAction(int status, String message) {
                    hideProgress();
                    // On status 0 the screen finishes after its toast; on any other status it
                    // stays open so the user can try again.
                    if (status == 0) {
                        LogUtil.toast(EglsRetrieveActivity.this, getString(R.string.egls_agp_retrieve_text_done));
                        finish();
                    } else {
                        LogUtil.toast(EglsRetrieveActivity.this, message);
                    }
                }
            });
        }
    }

    /** The callbacks answer only what the server said; a server not reached is told here. */
    @Override
    protected void handleResultFromHelper(int state, int request, int response, String message) {
        // Only these two requests are handled here, and only in states 2 and 0; any other state or
        // request is ignored.
        if ((state == 2 || state == 0) && (request == Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal()
                || request == Action.Request.RESET_PASSWORD.ordinal())) {
            hideProgress();
            LogUtil.toast(this, message);
        }
    }
}
