package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.tencent.TencentBugly;
import com.norlavex.support.utils.AppUtil;

/**
 * The game's launcher activity. The Cocos2d-x engine (Cocos2dxActivity and its JS runtime) is a
 * host program that is not rebuilt here: this holds just what the game's glue calls of it, the
 * running activity, its handler and the resize layout that overlays are added to.
 */
public class AppActivity extends Activity {

    public static AppActivity activity;
    public static Context context;

    private Handler mHandler;
    private FrameLayout mResizeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = getApplicationContext();
        // The SDK's settings from the manifest, as EglsPlatformHelper.initSdk passes them; then the
        // trackers and the crash report, which read them.
        EglsSupport.getInstance().initApplication(getApplication(), AppUtil.getPublishmentArea(this),
                AppUtil.findAppMeta(this, "EGLS_APP_ID"), AppUtil.getVersionName(this), 86868);
        EglsTracker.initApplication(getApplication());
        TencentBugly.initApplication(getApplication());
        mHandler = new Handler(Looper.getMainLooper());
        mResizeLayout = new FrameLayout(this);
        setContentView(mResizeLayout);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public FrameLayout getResizeLayout() {
        return mResizeLayout;
    }
}
