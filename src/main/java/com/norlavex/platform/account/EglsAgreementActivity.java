/*
 * Fills its layout with Settings.agreementText as it stands when the screen opens, so a text
 * loaded later is not shown until the screen is opened again.
 */
package com.norlavex.platform.account;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.support.base.Settings;

/** Shows the user agreement over the screen that opened it; "isHideRootBG" leaves that screen undimmed. */
public class EglsAgreementActivity extends EglsBaseActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_agreement_layout);
        if (getIntent().getBooleanExtra("isHideRootBG", false)) {
            findViewById(R.id.ll_agreement_root).setBackgroundColor(Color.TRANSPARENT);
        }
        ((TextView) findViewById(R.id.tv_agreement_text)).setText(Settings.agreementText);
        findViewById(R.id.btn_agreement_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through onPressCross(false), which this screen does not override, so
                // the base class just finishes it, the same as the back key does.
                onPressCross(false);
            }
        });
    }
}
