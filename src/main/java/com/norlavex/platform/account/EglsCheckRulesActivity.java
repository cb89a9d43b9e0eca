/*
 * Holds the sign-in flow until the user accepts the rules. Agreeing sets both acceptance switches
 * on EglsPlatform, tells the game's action handler true and moves on to the sign-in screen.
 * Closing, or the back key, tells the handler false and ends the screen. The two text views are
 * looked up once in initViews, so the refresh methods only work after it has run.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;

/**
 * The agreement and policy that must be accepted before signing in. Their texts come from the
 * server (EglsPlatformHelper.fetchAgreement/fetchPolicy) and are refreshed as they load.
 */
public class EglsCheckRulesActivity extends EglsBaseActivity implements View.OnClickListener {

    private TextView tvAgreement;
    private TextView tvPolicy;

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_rules_layout);
        tvAgreement = (TextView) findViewById(R.id.tv_rules_agreement);
        tvPolicy = (TextView) findViewById(R.id.tv_rules_policy);
        findViewById(R.id.btn_rules_agree).setOnClickListener(this);
        findViewById(R.id.btn_rules_close).setOnClickListener(this);
        // Shows whatever text Settings holds at this moment, which may be empty before the server
        // answers; the public refresh methods update it later.
        refreshAgreement();
        refreshOperationPolicy();
    }

    public void refreshAgreement() {
        tvAgreement.setText(Settings.agreementText);
    }

    public void refreshOperationPolicy() {
        tvPolicy.setText(Settings.policyText);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_rules_agree) {
            EglsPlatform.isCheckedAgreement = true;
            EglsPlatform.isCheckedPolicy = true;
            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                EglsSupport.getInstance().getSDKActionHandler().onHandleAgreement(true);
            }
            // The rules screen finishes after starting sign-in, so going back from sign-in does
            // not return here.
            startActivity(new Intent(this, EglsSignInActivity.class));
            finish();
        } else {
            onPressCross(false);
        }
    }

    /**
     * Overridden so the back key and the close button both count as declining; super is not
     * called, and finish is called here directly.
     */
    @Override
    protected void onPressCross(boolean isBackKey) {
        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleAgreement(false);
        }
        finish();
    }
}
