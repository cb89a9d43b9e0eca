/*
 * Shows a full-screen web page as an overlay above the game. It inflates the mc_webview layout,
 * puts a new WebView into it and adds the overlay to the activity's resize layout. It also wires
 * up a progress bar, a page title, and back and exit buttons. All setup runs as one task on the UI
 * thread, so the constructor returns before any view exists. While the page is open the screen may
 * rotate with the device. On exit, landscape is forced again, EVT_WEB_VIEW_CLOSE is sent, the
 * overlay is removed and the WebView is destroyed.
 */
package com.pelsaro.thirdparty;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elive.dushen.gp.R;
import com.pelsaro.game.GameEvent;

import org.cocos2dx.javascript.AppActivity;

public class MCWebView {
    private View mViewLayout = null;
    private WebView mWebView = null;
    private ProgressBar mPageLoadingProgressBar = null;
    private ImageButton mBack;
    private TextView mTextView;
    private Button mExit;

    public MCWebView(final String urlString) {
        AppActivity.activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mViewLayout = View.inflate(AppActivity.activity, R.layout.mc_webview, null);
                        // Returning true consumes touches that reach the overlay root, so they
                        // don't fall through to the game view beneath.
                        mViewLayout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        // The webView1 view serves only as a container; the WebView is created in
                        // code and fills it.
                        ViewGroup vg = (ViewGroup) mViewLayout.findViewById(R.id.webView1);

                        mWebView = new WebView(AppActivity.activity, null);
                        vg.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        // Lets the page rotate with the device while it is open; the exit handler
                        // forces landscape again.
                        AppActivity.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        AppActivity.activity.getResizeLayout().addView(mViewLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                        // All three calls run in this one UI-thread task, so client callbacks set
                        // up in initWebClient can only fire after initBtnListener has assigned
                        // mTextView.
                        initProgressBar();
                        initWebClient(urlString);
                        initBtnListener();
                    }
        });
    }

    private void initProgressBar() {
        mPageLoadingProgressBar = (ProgressBar) mViewLayout.findViewById(R.id.progressBar1);
        // A maximum of 100 matches the 0–100 progress values that onProgressChanged delivers.
        mPageLoadingProgressBar.setMax(100);
        mPageLoadingProgressBar.setProgressDrawable(AppActivity.activity.getResources().getDrawable(R.drawable.mc_webview_progressbar));
    }

    private void initWebClient(String urlString) {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden when a page finishes; onProgressChanged shows it again when the next load
                // reports progress.
                mPageLoadingProgressBar.setVisibility(ProgressBar.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView rather than handing
                // it to another app.
                return false;
            }
         });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            View myVideoView;
            WebChromeClient.CustomViewCallback callback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // The full-screen video view is added to the WebView's container (webView1) on top
                // of the page, and its callback is kept for onHideCustomView.
                ViewGroup parent = (ViewGroup) mWebView.getParent();
                parent.addView(view);
                myVideoView = view;
                callback = customViewCallback;
            }

            @Override
            public void onHideCustomView() {
                // The page is told the custom view is hidden before the view is removed. Both
                // fields are nulled, so a repeated hide does nothing.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                if (myVideoView != null) {
                    // 不显示视频播放的页面
                    ViewGroup parent = (ViewGroup) myVideoView.getParent();
                    parent.removeView(myVideoView);
                    myVideoView = null;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress){
                // Brings the bar back when a new load starts after an earlier page finished.
                if (mPageLoadingProgressBar.getVisibility() == ProgressBar.GONE)
                    mPageLoadingProgressBar.setVisibility(ProgressBar.VISIBLE);

                mPageLoadingProgressBar.setProgress(progress);
            }

            @Override
            public void onReceivedTitle(WebView wView, String title) {
                super.onReceivedTitle( wView, title );
                mTextView.setText(title);
            }
        });

        // JavaScript, DOM storage, app cache, databases and geolocation are enabled, and their
        // data is kept in app directories from getDir with mode 0, which is private to the app.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(AppActivity.activity.getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(AppActivity.activity.getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(AppActivity.activity.getDir("geolocation", 0).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // setMixedContentMode exists only from API level 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 跟随cookie
        mWebView.loadUrl(urlString);
        // The cookie manager is created and synced after the load has been requested, in the same
        // UI-thread task.
        CookieSyncManager.createInstance(AppActivity.activity);
        CookieSyncManager.getInstance().sync();
    }

    private void initBtnListener() {
        mBack = (ImageButton) mViewLayout.findViewById(R.id.btnBack1);
        mExit = (Button) mViewLayout.findViewById(R.id.btnExit1);
        mTextView = (TextView) mViewLayout.findViewById(R.id.toolbar_title);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only moves through the page history and does nothing when there is none;
                // only the exit button closes the overlay.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        mExit.setOnClickListener(new View.OnClickListener() {
            //退出按钮监听事件
            @Override
            public void onClick(View v) {
                // The game is notified before the overlay is removed. Each opening makes its own
                // WebView, so closing ends this one.
                GameEvent.send("EVT_WEB_VIEW_CLOSE");
                // Landscape is forced on exit whatever the orientation was before the overlay
                // opened.
                AppActivity.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                AppActivity.activity.getResizeLayout().removeView(mViewLayout);
                mWebView.destroy();
            }
        });
    }
}
