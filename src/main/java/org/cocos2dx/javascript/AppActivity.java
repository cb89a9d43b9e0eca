package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.tencent.TencentBugly;
import com.norlavex.support.tencent.TencentHelper;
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
        // The SDK reads its settings from the manifest; the trackers and the crash report read
        // them after it.
        EglsPlatformHelper.getInstance().initSdk(getApplication(), AppUtil.getPublishmentArea(this),
                AppUtil.findAppMeta(this, "EGLS_APP_ID"), AppUtil.getVersionName(this));
        EglsTracker.initApplication(getApplication());
        TencentBugly.initApplication(getApplication());
        mHandler = new Handler(Looper.getMainLooper());
        mResizeLayout = new FrameLayout(this);
        setContentView(mResizeLayout);
        EglsPlatformHelper.getInstance().onGameCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EglsPlatformHelper.getInstance().onGameResume(this);
    }

    @Override
    protected void onPause() {
        EglsPlatformHelper.getInstance().onGamePause(this);
        super.onPause();
    }

    /** QQ and Weibo answer a share the game started here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TencentHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        WeiBoHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        EglsPlatformHelper.getInstance().onGameDestroy(this);
        EglsPlatformHelper.getInstance().release(this);
        super.onDestroy();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public FrameLayout getResizeLayout() {
        return mResizeLayout;
    }
}
