/*
 * Hosts a WebView that opens a URL passed in the starting Intent and lets the page or the back key
 * end the flow. The integer extra clientAction is compared against Action.Step ordinals to choose
 * how links are routed, what result the back key sets, and whether leaving asks for confirmation.
 * Pages report payment outcomes by calling onCallback through the JavaScript bridge. onCallback
 * forwards success or error to the SDK purchase handler held by EglsSupport and closes the screen.
 * Non-web links in the MYCARD_WEB_PAY flow go to handleIntent, which falls back to a store page or
 * a toast when no app can open them.
 */
package com.norlavex.support.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.norlavex.support.R;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class EglsBrowserAcitivity extends Activity {

    private WebView mWebView;

    // Action codes a page sends in its callback JSON; onCallback compares them with the "action"
    // field, not with Action.Step ordinals.
    private final int ACTION_WEB_DEFAULT = 0;
    private final int ACTION_WEB_SIGNIN_CR = 1;
    private final int ACTION_WEB_PAY_MYCARD = 2;
    private final int ACTION_WEB_PAY_EC = 3;
    private final int ACTION_WEB_PAY_EB = 4;
    // Status codes for the callback's "code" field; only 200 is tested, so every other value,
    // including a missing one read as 0, is reported as an error.
    private final int CODE_WEB_SUCCESSS = 200;
    private final int CODE_WEB_CACNEL = 201;
    private final int CODE_WEB_ERROR = 202;
    // Read once from the Intent and compared against Action.Step ordinals in link routing, back
    // handling and the exit dialog.
    private int clientAction;
    private String url;
    private String packageName;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // Defaults to 0 when the extra is absent.
        clientAction = intent.getIntExtra("clientAction", ACTION_WEB_DEFAULT);
        url = intent.getStringExtra("url");
        EglsTester.printDebug("EglsBrowserAcitivity -> onCreate():url = " + url);

        setContentView(R.layout.egls_support_browser_layout);

        mWebView = findViewById(R.id.wv_browser);
        if (mWebView != null) {
            // With a null or empty URL nothing is configured or loaded, which leaves an empty
            // WebView.
            if (!FormatUtil.isEmpty(url)) {
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        EglsTester.printDebug("EglsBrowserAcitivity -> shouldOverrideUrlLoading():url = " + url);
                        // In the MYCARD_WEB_PAY flow, http and https links return false so the
                        // WebView loads them itself.
                        if (clientAction == Action.Step.MYCARD_WEB_PAY.ordinal()) {
                            // non-web schemes are handed to external apps
                            if (url.startsWith("http:") || url.startsWith("https:")) {
                                return false;
                            } else {
                                handleIntent(url);
                                return true;
                            }
                        } else {
                            // In every other flow the link is loaded into this same WebView and
                            // true is returned, so no link leaves the app.
                            mWebView.loadUrl(url);
                            return true;
                        }
                    }
                });

                mWebView.getSettings().setJavaScriptEnabled(true);
                // Exposes this activity to page script as window.EglsBrowserCallback; on API 17
                // and later only methods annotated with @JavascriptInterface, here onCallback, are
                // reachable from JavaScript.
                mWebView.addJavascriptInterface(this, "EglsBrowserCallback");
                mWebView.loadUrl(url);
            }
        }
    }

    // Launches an external app for a non-web URL. Any exception from parsing or from
    // startActivity, such as ActivityNotFoundException when no app matches, goes to handleCatch.
    private void handleIntent(String url) {
        EglsTester.printDebug("EglsBrowserAcitivity -> handleIntent():url = " + url);
        try {
            Intent intent;
            if (url.startsWith("intent://")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding the BROWSABLE category and clearing the component and selector stop the
                // parsed intent from naming a specific component, so only activities that accept
                // browsable links can receive it.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                this.packageName = intent.getPackage();
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            startActivity(intent);
        } catch (Exception e) {
            handleCatch(e);
        }
    }

    private void handleCatch(Exception e) {
        if (this.packageName != null) {
            toGooglePlay(this.packageName);
        } else {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void toGooglePlay(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats of a held back key are ignored, so one press triggers one action.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (clientAction == Action.Step.APP_RATING.ordinal()) {
                // Each of these three flows returns its matching *_FINISH ordinal as the result
                // code before closing.
                setResult(Action.Step.APP_RATING_FINISH.ordinal());
                finish();
            } else if (clientAction == Action.Step.FACEBOOK_JOIN_FANS.ordinal()) {
                setResult(Action.Step.FACEBOOK_JOIN_FANS_FINISH.ordinal());
                finish();
            } else if (clientAction == Action.Step.LINE_PROMOTION.ordinal()) {
                setResult(Action.Step.LINE_PROMOTION_FINISH.ordinal());
                finish();
            } else if (clientAction == Action.Step.MYCARD_WEB_PAY.ordinal()) {
                // Payment flows ask for confirmation instead of closing at once.
                showExitDialog();
            } else if (clientAction == Action.Step.EC_WEB_PAY.ordinal()) {
                showExitDialog();
            } else if (clientAction == Action.Step.EB_WEB_PAY.ordinal()) {
                showExitDialog();
            } else {
                finish();
            }
        }
        // The back key is always reported as handled, so the default back behaviour never runs;
        // other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    // Called by page script through the bridge, on a WebView background thread rather than the
    // main thread. It expects JSON such as {"action":3,"code":202}, which calls the purchase
    // handler's onError with "Web Pay Code Error(202)". A missing action or code reads as 0.
    // Actions other than 2, 3 and 4 just finish, and malformed JSON is printed and also finishes.
    @JavascriptInterface
    public void onCallback(String json) {
        LogUtil.debug("EglsBrowserAcitivity -> onCallback():result = " + json);
        try {
            JSONObject result = new JSONObject(json);
            int action = result.optInt("action", ACTION_WEB_DEFAULT);
            int code = result.optInt("code", 0);
            if (action == ACTION_WEB_PAY_MYCARD || action == ACTION_WEB_PAY_EC || action == ACTION_WEB_PAY_EB) {
                if (code == CODE_WEB_SUCCESSS) {
                    // The handler is optional; without one the result is dropped but the activity
                    // still closes.
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(this, true);
                    }
                } else {
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onError(this, true, "Web Pay Code Error(" + code + ")", true);
                    }
                }
                finish();
            }
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    // Builds a confirm dialog that asks whether to return to the app; back presses and outside
    // touches cannot dismiss it, only the two buttons can.
    private void showExitDialog() {
        EglsDialog.Builder builder = new EglsDialog.Builder(this);

        builder.setTitle("提示");
        builder.setMessage("您是否要返回應用？");
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On confirm, MYCARD_WEB_PAY reports onFinish while EC_WEB_PAY and EB_WEB_PAY
                // report onCancel, each only when a purchase handler is registered; the activity
                // then finishes in every case.
                if (clientAction == Action.Step.MYCARD_WEB_PAY.ordinal()) {
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onFinish(EglsBrowserAcitivity.this, true);
                    }
                } else if (clientAction == Action.Step.EC_WEB_PAY.ordinal()) {
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(EglsBrowserAcitivity.this, true);
                    }
                } else if (clientAction == Action.Step.EB_WEB_PAY.ordinal()) {
                    if (EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(EglsBrowserAcitivity.this, true);
                    }
                }
                EglsBrowserAcitivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog and leaves the payment page open.
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
