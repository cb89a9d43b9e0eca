/*
 * Hosts a WebView sign-in page loaded from the "url" intent extra and reports the outcome to the
 * callback held by CrunchyRollHelper. The page reports its result by calling onCallback through a
 * JavaScript bridge named CRSignInCallback. The WebViewClient keeps that bridge only while
 * navigation stays on the sign-in page's scheme and authority. A result from the page, a
 * main-frame load error or the back key each finishes the activity, then calls onSuccess, onError
 * or onCancel on the helper's callback if one is set.
 */
package com.norlavex.support.crunchyroll;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRSignInActivity extends Activity{

    private WebView mWebView;
    private String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set by CrunchyRollHelper.requestLogin; when it is empty nothing is loaded and the
        // WebView stays blank.
        url = getIntent().getStringExtra("url");
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registered before the first load, because the initial loadUrl below does not pass
        // through shouldOverrideUrlLoading, which governs the bridge only for later navigations.
        mWebView.addJavascriptInterface(this, "CRSignInCallback");
        setContentView(mWebView);
        if(mWebView != null) {
            if(!FormatUtil.isEmpty(url)) {
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // the bridge only on the sign-in page's own site: a page of another site
                        // could hand a forged sign-in back
                        Uri page = Uri.parse(url), signIn = Uri.parse(CRSignInActivity.this.url);
                        // Example: with a sign-in address of https on some host, a link to another
                        // path on that same https host keeps the bridge. The same host over http,
                        // or a different host, removes it. The bridge is changed before
                        // view.loadUrl, so the next page load already has it or lacks it.
                        if(signIn.getScheme().equals(page.getScheme()) && signIn.getAuthority().equals(page.getAuthority())) {
                            view.addJavascriptInterface(CRSignInActivity.this, "CRSignInCallback");
                        } else {
                            view.removeJavascriptInterface("CRSignInCallback");
                        }
                        view.loadUrl(url);
                        // Returning true tells the WebView the navigation is handled, since it was
                        // already loaded above.
                        return true;
                    }
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        LogUtil.debug("WebViewClient -> onReceivedError()");
                        // a picture or script of the page that fails leaves the sign-in page open
                        if(!request.isForMainFrame()) {
                            return;
                        }
                        // The activity is finished before the callback runs, so the callback sees
                        // the sign-in screen already closing.
                        finish();
                        if(CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
                            CrunchyRollHelper.getInstance().getCRSignInCallback().onError();
                        }
                    }
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        LogUtil.debug("WebViewClient -> onReceivedHttpError()");
                    }
                });
                mWebView.loadUrl(url);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down counts, so holding back does not report onCancel repeatedly.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
                CrunchyRollHelper.getInstance().getCRSignInCallback().onCancel();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Invoked from the page's JavaScript on a WebView thread rather than the main thread, so the
     * helper's callbacks also run on that thread.
     */
    @JavascriptInterface
    public void onCallback(String response){
        LogUtil.debug("CRSignInActivity -> onCallback():result = " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing code defaults to 0 and is treated as an error. For example, code 200 with
            // non-empty oauthToken "t", userId "u" and sign "s" gives onSuccess("t", "u", "s").
            // The same reply with sign missing gives onError().
            int code = jsonObject.optInt("code", 0);
            if(code == 200){
                String oauthToken = jsonObject.optString("oauthToken", "");
                String userId = jsonObject.optString("userId", "");
                String sign = jsonObject.optString("sign", "");
                finish();
                if(FormatUtil.isEmpty(oauthToken) || FormatUtil.isEmpty(userId) || FormatUtil.isEmpty(sign)) {
                    if(CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
                        CrunchyRollHelper.getInstance().getCRSignInCallback().onError();
                    }
                } else {
                    if(CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
                        CrunchyRollHelper.getInstance().getCRSignInCallback().onSuccess(oauthToken, userId, sign);
                    }
                }
            } else {
                finish();
                if(CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
                    CrunchyRollHelper.getInstance().getCRSignInCallback().onError();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
            if(CrunchyRollHelper.getInstance().getCRSignInCallback() != null) {
                CrunchyRollHelper.getInstance().getCRSignInCallback().onError();
            }
        }
    }

}
