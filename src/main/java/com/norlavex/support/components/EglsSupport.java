/*
 * Reads the app's manifest metadata, package details and device facts into the static Settings
 * fields, then runs the startup permission flow and reports its outcome to up to three init
 * listeners. initApplication must run first, from the Application. onCreate on the first activity
 * then takes one of three paths: it hands off to EglsPermissionActivity, walks the
 * necessary-permission list through PermissionUtil and mOnPermissionCallback, or, below Android M,
 * goes straight to the post-permission work. That work loads the prop files from external storage
 * and checks the region's third-party helpers, and only then is success sent to the listeners.
 * onResume/onPause and startSensorEvent/stopSensorEvent add and remove the window-size and
 * gyroscope broadcasters. release resets the one-shot flags so a later onCreate repeats the flow.
 */
package com.norlavex.support.components;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewTreeObserver;

import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.adjust.AdjustHelper;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;
import com.norlavex.support.crunchyroll.CrunchyRollHelper;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.gameplus.GamePlusHelper;
import com.norlavex.support.google.firebase.FirebaseHelper;
import com.norlavex.support.google.games.GoogleGamesHelper;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.OnPermissionCallback;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.naver.NaverHelper;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.twitter.TwitterHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.DeviceUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.PermissionUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.wechat.WeChatSocialHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide singleton. Only getInstance is synchronized; the other methods read and write these
 * fields and the static Settings without any locking.
 */
public class EglsSupport {

    /**
     * Codes passed to BaseInitProcessListener.onInitProcess. Code 0 comes from
     * handleBaseInitProcessCallback once permissions are settled. Code 2 comes from
     * mOnPermissionCallback when a necessary permission is refused or its prompt is closed.
     */
    public final static int ACTION_INIT_SUCCESS = 0;
    public final static int ACTION_INIT_WITHOUT_PARAMS = 1;
    public final static int ACTION_INIT_WITHOUT_NECESSARY_PERMISSION = 2;

    /**
     * Created lazily by getInstance and kept for the life of the process; release clears its state
     * but not the instance.
     */
    private static EglsSupport instance;

    /**
     * Each listener gets the success code at most once per init cycle; the matching isCalled flag
     * below records that it was told.
     */
    private BaseInitProcessListener platformBaseInitProcessListener = null;
    private BaseInitProcessListener speedSharkBaseInitProcessListener = null;
    private BaseInitProcessListener unityBaseInitProcessListener = null;

    /**
     * Set just before the success call in handleBaseInitProcessCallback and cleared only by
     * release. The failure path in mOnPermissionCallback neither checks nor sets them, so failure
     * codes can reach a listener more than once.
     */
    private boolean isCalledPlatformBaseInitProcessListener = false;
    private boolean isCalledSpeedSharkBaseInitProcessListener = false;
    private boolean isCalledUnityBaseInitProcessListener = false;

    /**
     * Kept so onPause can remove the exact listener instance that onResume added; it is null
     * whenever no listener is registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = null;

    /**
     * Set by initApplication. getApplication returns null before that, and most methods here
     * dereference this field.
     */
    private Application mApplication = null;

    private SDKActionHandler mSDKActionHandler = null;
    private SDKPurchaseHandler mSDKPurchaseHandler = null;

    /**
     * Built in initApplication and registered only by startSensorEvent; release unregisters it and
     * drops it.
     */
    private SensorEventListener mSensorEventListener = null;

    private SensorManager mSensorManager = null;
    /**
     * SensorManager.getDefaultSensor returns null on devices without a gyroscope, so this can be
     * null even after initApplication; startSensorEvent checks it before registering.
     */
    private Sensor mSensor = null;

    /**
     * Ordered list of permissions that must be granted before init can finish. initApplication
     * adds WRITE_EXTERNAL_STORAGE only when permissionMode is 0, so in other modes the list stays
     * empty. The list is never cleared, so each initApplication call in mode 0 appends one more
     * copy.
     */
    private List<String> mNecessaryPermissions = new ArrayList<>();

    /**
     * Drives the permission chain started by requestNecessaryPermissions. Each of its three
     * methods acts only while PermissionUtil.isNecessary() is true, which
     * requestNecessaryPermissions sets and the end of the chain clears. Results from unrelated
     * permission requests that arrive while the flag is off are ignored.
     */
    private OnPermissionCallback mOnPermissionCallback = new OnPermissionCallback() {

        @Override
        public void onContinue(Activity activity, String permission, boolean isPermissionDenied) {
            // A denied result opens the app's system settings page and reports code 2 to every
            // listener that is set. A result that is not denied asks PermissionUtil for the same
            // permission again, with this callback.
            if (isPermissionDenied) {
                if (PermissionUtil.isNecessary()) {
                    AppUtil.openAppDetailSetting(activity);

                    if (platformBaseInitProcessListener != null) platformBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_WITHOUT_NECESSARY_PERMISSION);
                    if (speedSharkBaseInitProcessListener != null) speedSharkBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_WITHOUT_NECESSARY_PERMISSION);
                    if (unityBaseInitProcessListener != null) unityBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_WITHOUT_NECESSARY_PERMISSION);
                }

            } else {
                if (PermissionUtil.isNecessary()) {
                    PermissionUtil.request(activity, mNecessaryPermissionRequestCode, permission, this);
                }
            }
        }

        // Closing the prompt counts as failure whatever isPermissionDenied says: every listener
        // that is set receives code 2.
        @Override
        public void onClosed(Activity activity, String permission, boolean isPermissionDenied) {
            if (PermissionUtil.isNecessary()) {
                if (platformBaseInitProcessListener != null) platformBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_WITHOUT_NECESSARY_PERMISSION);
                if (speedSharkBaseInitProcessListener != null) speedSharkBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_WITHOUT_NECESSARY_PERMISSION);
                if (unityBaseInitProcessListener != null) unityBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_WITHOUT_NECESSARY_PERMISSION);
            }
        }

        // Called once a permission is active. It requests the entry at mNecessaryPermissionIndex
        // and advances the index; once the index reaches the list size, it ends the chain. Trace
        // with one entry: requestNecessaryPermissions asks for entry 0 without moving the index.
        // The first onActive finds 0 < 1, asks for entry 0 again and sets the index to 1. The next
        // onActive finds 1 not below 1 and finishes.
        @Override
        public void onActive(Activity activity, String permission) {
            if (PermissionUtil.isNecessary()) {
                LogUtil.debug("OnPermissionCallback -> onActive():mNecessaryPermissionIndex = " + mNecessaryPermissionIndex);
                LogUtil.debug("OnPermissionCallback -> onActive():mNecessaryPermissions.size = " + mNecessaryPermissions.size());

                if (mNecessaryPermissions != null && mNecessaryPermissionIndex < mNecessaryPermissions.size()) {
                    PermissionUtil.request(activity, mNecessaryPermissionRequestCode, mNecessaryPermissions.get(mNecessaryPermissionIndex++), this);

                } else {
                    // Clearing the flag before the follow-up work makes any later PermissionUtil
                    // callback a no-op in all three methods, so the finishing steps run once per
                    // chain.
                    PermissionUtil.setNecessary(false);

                    // The order matters: property files and helper checks are done before
                    // listeners hear ACTION_INIT_SUCCESS.
                    handleAllNecessaryPermissionsActived(activity);
                    handleBaseInitProcessCallback(activity);
                }
            }
        }
    };

    /**
     * Position of the next permission to request. Only onActive advances it, and nothing in this
     * class sets it back to zero.
     */
    private int mNecessaryPermissionIndex = 0;
    /**
     * Request code passed to every PermissionUtil.request made from the callback. It is taken from
     * initApplication and also handed out by getNecessaryPermissionRequestCode.
     */
    private int mNecessaryPermissionRequestCode = 0;

    /**
     * True after the first onCreate of an init cycle; later onCreate calls skip the permission
     * flow and only retry the success callbacks. release sets it back to false.
     */
    private boolean isOnCreateExecuted = false;

    /**
     * These two flags start unlocked for resume and locked for pause, so onResume and onPause
     * alternate. A second onResume without a pause adds no second layout listener, and an onPause
     * before any onResume does nothing.
     */
    private boolean isOnResumeLocked = false;
    private boolean isOnPauseLocked = true;
    private boolean isOnDestroyExecuted = false;

    private EglsSupport() {

    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling it first cannot
     * build two objects.
     */
    public static synchronized EglsSupport getInstance() {
        if (instance == null) instance = new EglsSupport();
        return instance;
    }

    /**
     * Must run before any onCreate, because onCreate reads Settings.targetApi, Settings.deviceApi
     * and Settings.permissionMode set here. It also has to run before loadProperty, which relies
     * on mApplication and Settings.packageName. Inside, the publishment area and platform server
     * are read before initCurrency and initLocale, which branch on them.
     */
    public void initApplication(Application application, int sdkType,
            String sdkVersion, String clientVersion,
            int necessaryPermissionRequestCode) {
        this.mApplication = application;
        this.mNecessaryPermissionRequestCode = necessaryPermissionRequestCode;

        AppUtil.setFirstRun(application); // 第一次运行标记

        final Bundle bundle = AppUtil.getAppMeta(mApplication);

        // 游戏权限模式
        Settings.permissionMode = bundle.getInt("EGLS_PERMISSION_MODE", 0);

        // Mode 0 is the only mode in which this class asks for storage access itself.
        if (Settings.permissionMode == 0) {
            mNecessaryPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        Settings.versionCode = AppUtil.getVersionCode(mApplication);
        Settings.versionName = AppUtil.getVersionName(mApplication);

        // 应用ID
        Settings.eglsAppId = AppUtil.getAppMeta(mApplication).getString("EGLS_APP_ID", "");
        // Metadata values may be stored as strings or integers. Bundle.getString returns the
        // default when the key holds an int, so the int read turns a numeric value such as 10023
        // into "10023"; when the key is absent, the result is "0".
        if (FormatUtil.isEmpty(Settings.eglsAppId)) {
            Settings.eglsAppId = AppUtil.getAppMeta(mApplication).getInt("EGLS_APP_ID", 0) + "";
        }

        Settings.eglsDomain = AppUtil.getAppMeta(mApplication).getString("EGLS_DOMAIN", "");

        Settings.eglsPublishmentArea = AppUtil.getPublishmentArea(mApplication);
        Settings.eglsPlatformServer = AppUtil.getPlatformServer(mApplication);

        // -1 when the key is missing, which matches none of the isXxxPay predicates below.
        Settings.eglsPayChannel = AppUtil.getAppMeta(mApplication).getInt("EGLS_PAY_CHANNEL", -1);

        // 微信平台的AppId
        Settings.wxAppId = AppUtil.getAppMeta(mApplication).getString("wx_app_id", "");
        Settings.wxSecret = AppUtil.getAppMeta(mApplication).getString("wx_secret", "");

        // QQ平台的AppId
        Settings.qqAppId = AppUtil.getAppMeta(mApplication).getString("qq_app_id", "");
        // Same string-or-int fallback as the app ID; a missing key yields "0".
        if (FormatUtil.isEmpty(Settings.qqAppId)) {
            Settings.qqAppId = AppUtil.getAppMeta(mApplication).getInt("qq_app_id", 0) + "";
        }

        // 微博平台的AppKey
        Settings.wbAppKey = AppUtil.getAppMeta(mApplication).getString("wb_app_key", null);
        // Same string-or-int fallback; a missing key yields "0".
        if (FormatUtil.isEmpty(Settings.wbAppKey)) {
            Settings.wbAppKey = AppUtil.getAppMeta(mApplication).getInt("wb_app_key", 0) + "";
        }

        // GooglePlay服务GoolePlayClientID
        Settings.googleClientId = AppUtil.getAppMeta(mApplication).getString("CHANNEL_SERVER_CLIENT_ID", "");
        // Layered lookup: each read uses the previous result as its default. google_client_id wins
        // over CHANNEL_GOOGLE_CLIENT_ID, which wins over CHANNEL_SERVER_CLIENT_ID. If only
        // CHANNEL_SERVER_CLIENT_ID is set, its value passes through both later reads unchanged.
        Settings.googleClientId = AppUtil.getAppMeta(mApplication).getString("CHANNEL_GOOGLE_CLIENT_ID", Settings.googleClientId);
        Settings.googleClientId = AppUtil.getAppMeta(mApplication).getString("google_client_id", Settings.googleClientId);

        // GooglePlay商店公钥
        Settings.googlePublicKey = AppUtil.getAppMeta(mApplication).getString("CHANNEL_GOOGLE_PUBLIC_KEY", "");
        // The lower-case key overrides CHANNEL_GOOGLE_PUBLIC_KEY when both are present.
        Settings.googlePublicKey = AppUtil.getAppMeta(mApplication).getString("google_public_key", Settings.googlePublicKey);

        // OneStore商店应用ID
        Settings.oneStoreAppId = AppUtil.getAppMeta(mApplication).getString("CHANNEL_ONESTORE_APP_ID", "");
        // The lower-case key overrides CHANNEL_ONESTORE_APP_ID when both are present.
        Settings.oneStoreAppId = AppUtil.getAppMeta(mApplication).getString("onestore_app_id", Settings.oneStoreAppId);

        // Facebook应用ID
        Settings.facebookAppId = AppUtil.getAppMeta(mApplication).getString("com.facebook.sdk.ApplicationId", "");

        // Facebook读取好友信息权限开关，默认为false
        Settings.facebookUserFriendsEnable = AppUtil.getAppMeta(mApplication).getBoolean("CNANNEL_PERMISSION_USER_FRIEND", false);
        // The second key overrides the first, and the first key's value, or false, is the
        // fallback.
        Settings.facebookUserFriendsEnable = AppUtil.getAppMeta(mApplication).getBoolean("facebook_user_friends_enable", Settings.facebookUserFriendsEnable);

        // Line平台的频道ID
        Settings.lineChannelId = AppUtil.findAppMeta(mApplication, "line_channel_id");

        // ALIPay平台的APP_ID
        Settings.alipayAppId = AppUtil.getAppMeta(mApplication).getString("alipay_app_id", "");

        // onCreate compares both of these values with Android M; runtime permission prompts are
        // used only when both are at least M.
        Settings.targetApi = mApplication.getApplicationInfo().targetSdkVersion;
        Settings.deviceApi = Build.VERSION.SDK_INT;

        Settings.packageName = mApplication.getPackageName();
        Settings.labelName = mApplication.getPackageManager().getApplicationLabel(mApplication.getApplicationInfo()).toString();
        Settings.appIconDrawable = mApplication.getPackageManager().getApplicationIcon(mApplication.getApplicationInfo());

        // Fresh maps that loadProperty fills from the prop files.
        Settings.sysPropData = new HashMap<String, String>();
        Settings.gamePropData = new HashMap<String, String>();

        // ResUtil lookup or getString can throw when the string resource is absent, so a fixed
        // product name is used instead.
        try {
            Settings.sdkName = mApplication.getString(ResUtil.getStringId(mApplication, "channel_sdk_name"));

        } catch (Exception e) {
            Settings.sdkName = "EGLS Android Platform SDK";
        }

        Settings.sdkType = sdkType;

        // Zero or negative sdkType falls back to the EGLS entry of Constants.SdkType.
        if (Settings.sdkType <= 0) Settings.sdkType = Constants.SdkType.EGLS.ordinal();
        Settings.sdkInitMode = AppUtil.getAppMeta(mApplication).getInt("EGLS_INIT_MODE", 1);
        Settings.sdkVersion = sdkVersion;
        // An empty caller version and an empty metadata version both fall back to the same fixed
        // default string.
        if (FormatUtil.isEmpty(Settings.sdkVersion)) Settings.sdkVersion = "4.8.921";

        Settings.useSdkVersion = AppUtil.getAppMeta(mApplication).getString("EGLS_USE_SDK_VERSION", "4.8.921");
        if (FormatUtil.isEmpty(Settings.useSdkVersion)) Settings.useSdkVersion = "4.8.921";

        Settings.clientVersion = clientVersion;
        // An empty client version falls back to the package's versionName.
        if (FormatUtil.isEmpty(Settings.clientVersion)) Settings.clientVersion = AppUtil.getVersionName(mApplication);

        // Orientation is captured only here in this class; the virtual bar choice below and the
        // gyroscope axis mapping both use this value.
        Settings.deviceOrientation = mApplication.getResources().getConfiguration().orientation;
        Settings.devicePhysicalWidth = AppUtil.getScreenWidth(mApplication);
        Settings.devicePhysicalHeight = AppUtil.getScreenHeight(mApplication);
        Settings.deviceDensityDpi = mApplication.getResources().getDisplayMetrics().densityDpi;
        Settings.deviceScaledDensity = mApplication.getResources().getDisplayMetrics().scaledDensity;
        Settings.deviceDensity = mApplication.getResources().getDisplayMetrics().density;
        Settings.deviceXdpi = mApplication.getResources().getDisplayMetrics().xdpi;
        Settings.deviceYdpi = mApplication.getResources().getDisplayMetrics().ydpi;

        // Landscape stores the bar's width and portrait its height; any other orientation value
        // leaves deviceVirtualBarSize as it was.
        if (Settings.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            Settings.deviceVirtualBarSize = AppUtil.getVirtualBarWidth(mApplication);

        } else if (Settings.deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            Settings.deviceVirtualBarSize = AppUtil.getVirtualBarHeight(mApplication);
        }

        Settings.deviceModel = DeviceUtil.getModel();
        LogUtil.debug("EglsSupport -> initApplication():deviceModel = " + Settings.deviceModel);

        Settings.deviceVersion = DeviceUtil.getVersion();
        LogUtil.debug("EglsSupport -> initApplication():deviceVersion = " + Settings.deviceVersion);

        Settings.deviceBrand = DeviceUtil.getBrand();
        LogUtil.debug("EglsSupport -> initApplication():deviceBrand = " + Settings.deviceBrand);

        Settings.deviceABIS = DeviceUtil.getABIS();

        for (int i = 0; i < Settings.deviceABIS.length; i++) {
            LogUtil.debug("EglsSupport -> initApplication():deviceABIS[" + i + "] = " + Settings.deviceABIS[i]);
        }

        Settings.deviceAvailableRAM = DeviceUtil.getAvailableRAM(mApplication);
        LogUtil.debug("EglsSupport -> initApplication():deviceAvailableRAM = " + Settings.deviceAvailableRAM);

        Settings.deviceTotalRAM = DeviceUtil.getTotalRAM(mApplication);
        LogUtil.debug("EglsSupport -> initApplication():deviceTotalRAM = " + Settings.deviceTotalRAM);

        Settings.deviceAvailableROM = DeviceUtil.getAvailableROM();
        LogUtil.debug("EglsSupport -> initApplication():deviceAvailableROM = " + Settings.deviceAvailableROM);

        Settings.deviceTotalROM = DeviceUtil.getTotalROM();
        LogUtil.debug("EglsSupport -> initApplication():deviceTotalROM = " + Settings.deviceTotalROM);

        Settings.deviceAvailableSD = DeviceUtil.getAvailableSD();
        LogUtil.debug("EglsSupport -> initApplication():deviceAvailableSD = " + Settings.deviceAvailableSD);

        Settings.deviceTotalSD = DeviceUtil.getTotalSD();
        LogUtil.debug("EglsSupport -> initApplication():deviceTotalSD = " + Settings.deviceTotalSD);

        Settings.deviceCoreModel = DeviceUtil.getCoreModel();
        LogUtil.debug("EglsSupport -> initApplication():deviceCoreModel = " + Settings.deviceCoreModel);

        Settings.deviceCoreNum = DeviceUtil.getCoreNum();
        LogUtil.debug("EglsSupport -> initApplication():deviceCoreNum = " + Settings.deviceCoreNum);

        Settings.deviceCPUMaxFreq = DeviceUtil.getCPUMaxFreq();
        LogUtil.debug("EglsSupport -> initApplication():deviceCPUMaxFreq = " + Settings.deviceCPUMaxFreq);

        Settings.deviceGPUMaxFreq = DeviceUtil.getGPUMaxFreq();
        LogUtil.debug("EglsSupport -> initApplication():deviceGPUMaxFreq = " + Settings.deviceGPUMaxFreq);

        // Cleared on every initApplication call.
        Settings.deviceIPv4 = ""; // 初始化为空

        // Both helpers depend on Settings fields read above: initCurrency on the publishment area
        // and initLocale on the platform server.
        initCurrency();
        initLocale(application);

        mSensorManager = (SensorManager) mApplication.getSystemService(Context.SENSOR_SERVICE);
        // Null when the device has no gyroscope; see startSensorEvent.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // Created here but not registered; startSensorEvent registers it and stopSensorEvent or
        // release removes it.
        mSensorEventListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                // Android reports gyroscope readings as angular speed in rad/s around the device's
                // X, Y and Z axes.
                float angularVelocityX = event.values[0];
                float angularVelocityY = event.values[1];
                float angularVelocityZ = event.values[2];

                Intent intent = new Intent("com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE");

                // Portrait swaps X and Y before broadcasting. For readings (0.1, 0.2, 0.3),
                // landscape sends X=0.1, Y=0.2, Z=0.3 and portrait sends X=0.2, Y=0.1, Z=0.3. Any
                // other orientation sends only Z.
                if (Settings.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                    intent.putExtra("angularVelocityX", angularVelocityX);
                    intent.putExtra("angularVelocityY", angularVelocityY);

                } else if (Settings.deviceOrientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
                    intent.putExtra("angularVelocityX", angularVelocityY);
                    intent.putExtra("angularVelocityY", angularVelocityX);
                }

                intent.putExtra("angularVelocityZ", angularVelocityZ);
                // One implicit broadcast per sensor event, at the SENSOR_DELAY_GAME rate chosen in
                // startSensorEvent.
                mApplication.sendBroadcast(intent);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

    }

    /**
     * Entry point from the host activity. The full flow runs once per init cycle, and every later
     * call only retries the success callbacks.
     */
    public void onCreate(Activity activity, boolean isUsePermissionActivity) {
        LogUtil.debug("EglsSupport -> onCreate(" + activity.getClass().getSimpleName() + ")");

        if (isOnCreateExecuted == false) {
            isOnCreateExecuted = true; // 进入退出始终只回调一次

            // Below M on either side, permissions are granted at install, so no prompt is needed.
            if (Settings.targetApi >= Build.VERSION_CODES.M && Settings.deviceApi >= Build.VERSION_CODES.M) {

                // The hand-off activity is finished by handleBaseInitProcessCallback, which is
                // called with it once the flow completes. Otherwise the request starts on this
                // activity with the code stored by initApplication; getInstance() here is this
                // same object.
                if (Settings.permissionMode == 0 && isUsePermissionActivity) {
                    Intent intent = new Intent(activity, EglsPermissionActivity.class);
                    activity.startActivity(intent);

                } else {
                    requestNecessaryPermissions(activity, getInstance().getNecessaryPermissionRequestCode());
                }

            } else {
                handleAllNecessaryPermissionsActived(activity); // 直接执行
                handleBaseInitProcessCallback(activity); // 回调SDK实例初始化完成的事件
            }

        } else {
            // Delivers success to any listener that was registered after the first flow and has
            // not been called yet; listeners already called are skipped by their flags.
            handleBaseInitProcessCallback(activity); // 回调SDK实例初始化完成的事件
        }
    }

    /**
     * Registers one layout listener per resume/pause pair. The listener keeps a reference to this
     * activity until onPause removes it.
     */
    public void onResume(final Activity activity) {
        LogUtil.debug("EglsSupport -> onResume(" + activity.getClass().getSimpleName() + ")");

        if (isOnResumeLocked == false) { // 限定进入退出的唯一
            isOnResumeLocked = true;
            isOnPauseLocked = false;

            mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // getWindowVisibleDisplayFrame gives the area not covered by system windows
                    // such as the status bar or keyboard. For example, with a 1080x2340 decor view
                    // and a visible frame from top 80 to bottom 2340, the display height is 2260
                    // while the root height stays 2340.
                    Rect rectangle = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);

                    int windowDisplayWidth = rectangle.right - rectangle.left; // 可视区域宽度
                    int windowDisplayHeight = rectangle.bottom - rectangle.top; // 可视区域高度

                    int windowRootWidth = activity.getWindow().getDecorView().getWidth(); // 含状态栏和虚拟按键栏
                    int windowRootHeight = activity.getWindow().getDecorView().getHeight(); // 含状态栏和虚拟按键栏

                    Intent intent = new Intent("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED");

                    intent.putExtra("windowRootWidth", windowRootWidth);
                    intent.putExtra("windowRootHeight", windowRootHeight);
                    intent.putExtra("windowDisplayWidth", windowDisplayWidth);
                    intent.putExtra("windowDisplayHeight", windowDisplayHeight);

                    // Stored so other code can read the latest visible size without listening for
                    // the broadcast.
                    Settings.deviceDisplayWidth = windowDisplayWidth;
                    Settings.deviceDisplayHeight = windowDisplayHeight;

                    // Sent on every global layout pass, including passes where the sizes did not
                    // change.
                    activity.sendBroadcast(intent);
                }

            };

            // onPause must receive the same activity so the removal reaches this view tree.
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    /**
     * Removes the listener added by the matching onResume and reopens the resume lock.
     */
    public void onPause(Activity activity) {
        LogUtil.debug("EglsSupport -> onPause(" + activity.getClass().getSimpleName() + ")");

        if (isOnPauseLocked == false) { // 限定进入退出的唯一
            isOnResumeLocked = false;
            isOnPauseLocked = true;

            if (mOnGlobalLayoutListener != null) {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
                mOnGlobalLayoutListener = null;
            }
        }
    }

    /**
     * The Facebook and LINE helpers are notified on every call, outside the flag check above.
     */
    public void onDestroy(Activity activity) {
        LogUtil.debug("EglsSupport -> onDestroy(" + activity.getClass().getSimpleName() + ")");

        if (isOnDestroyExecuted == false) {
            isOnDestroyExecuted = true;
        }

        FacebookHelper.getInstance().onDestroy(activity);
        LINEHelper.getInstance().onDestroy(activity);
    }

    /**
     * Ends an init cycle: it drops the listeners, handlers and sensor objects. The Application,
     * the Settings values from initApplication and mNecessaryPermissions are kept.
     * startSensorEvent does nothing afterwards until initApplication runs again.
     */
    public void release(Activity activity) {
        LogUtil.debug("EglsSupport -> release(" + activity.getClass().getSimpleName() + ")");

        AppUtil.setFirstRun(getInstance().getApplication());

        this.platformBaseInitProcessListener = null;
        this.speedSharkBaseInitProcessListener = null;
        this.unityBaseInitProcessListener = null;

        this.mSDKActionHandler = null;
        this.mSDKPurchaseHandler = null;

        // Unregistering before the fields are nulled is required; once mSensorManager is null,
        // stopSensorEvent can no longer reach the listener.
        stopSensorEvent();
        this.mSensorEventListener = null;

        this.mSensorManager = null;
        this.mSensor = null;

        // Resetting these flags makes the next onCreate run the full init and permission flow
        // again, and call the listeners set for it.
        isOnCreateExecuted = false;
        isOnDestroyExecuted = false;
        isCalledPlatformBaseInitProcessListener = false;
        isCalledSpeedSharkBaseInitProcessListener = false;
        isCalledUnityBaseInitProcessListener = false;

        // 清除passportUrl
        Settings.passportUrl = "";

        // The disconnect is attempted only when achievements were initialized and the user is
        // signed in.
        if (GoogleGamesHelper.getInstance().isInitAchievement()) {
            if (GoogleGamesHelper.getInstance().isSignInAchievement()) {
                GoogleGamesHelper.getInstance().disconnectAchievement();
            }
        }
    }

    /**
     * Returns the live list, so changes made by a caller change what the permission chain
     * requests.
     */
    public List<String> getNecessaryPermissions() {
        return mNecessaryPermissions;
    }

    public int getNecessaryPermissionRequestCode() {
        return mNecessaryPermissionRequestCode;
    }

    /**
     * Turns on PermissionUtil's necessary flag so mOnPermissionCallback reacts, then asks for the
     * first entry, or passes null when the list is empty. The chain index is not touched here;
     * onActive advances it.
     */
    public void requestNecessaryPermissions(Activity activity, int necessaryPermissionRequestCode) {
        // 设置标记
        PermissionUtil.setNecessary(true);

        // 执行权限请求
        PermissionUtil.request(activity, necessaryPermissionRequestCode, mNecessaryPermissions.size() > 0 ? mNecessaryPermissions.get(0) : null, mOnPermissionCallback);
    }

    /**
     * Registers the gyroscope listener at SENSOR_DELAY_GAME. It does nothing when initApplication
     * has not run, after release, or on a device without a gyroscope.
     */
    public void startSensorEvent() {
        if (this.mSensorManager != null && this.mSensorEventListener != null && this.mSensor != null) {
            mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * unregisterListener with only the listener removes it from every sensor it was registered
     * for.
     */
    public void stopSensorEvent() {
        if (this.mSensorManager != null && this.mSensorEventListener != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    public static AppsFlyerHelper getAppsFlyerHelper() {
        return AppsFlyerHelper.getInstance();
    }

    public static AdjustHelper getAdjustHelper() {
        return AdjustHelper.getInstance();
    }

    public void setSDKActionHandler(SDKActionHandler handler) {
        this.mSDKActionHandler = handler;
    }

    public SDKActionHandler getSDKActionHandler() {
        return this.mSDKActionHandler;
    }

    /**
     * True once setSDKActionHandler was given a non-null handler and release has not cleared it.
     */
    public boolean isHaveSDKActionHandler() {
        if (this.mSDKActionHandler != null) return true;
        return false;
    }

    public void setSDKPurchaseHandler(SDKPurchaseHandler handler) {
        this.mSDKPurchaseHandler = handler;
    }

    public SDKPurchaseHandler getSDKPurchaseHandler() {
        return this.mSDKPurchaseHandler;
    }

    /**
     * True once setSDKPurchaseHandler was given a non-null handler and release has not cleared it.
     */
    public boolean isHaveSDKPurchaseHandler() {
        if (this.mSDKPurchaseHandler != null) return true;
        return false;
    }

    public Application getApplication() {
        return this.mApplication;
    }

    /**
     * Runs its body at most once per process, guarded by the static Settings.isLoadedProperty. It
     * writes under the external storage root, which is why it is called only after the necessary
     * permissions. Layout: an EGLS folder holding the shared egls.prop, plus a per-package
     * subfolder, named by AppUtil.enCode of the package name, holding player.prop.
     */
    private void loadProperty() {
        LogUtil.debug("EglsSupport -> loadProperty()");

        if (Settings.isLoadedProperty == false) {
            initDir();

            final String sysDir = Settings.sdRootDir + File.separator + "EGLS";

            File sysFile = new File(sysDir);
            // The result of mkdirs is not checked; if the folder cannot be made, the exists() test
            // further down skips loading.
            if (sysFile.exists() == false) {
                sysFile.mkdirs();
            }

            final String sysPropFilePath = sysFile.getAbsolutePath() + File.separator + "egls.prop";

            Settings.sysPropFile = new File(sysPropFilePath);

            if (Settings.sysPropFile != null) {
                if (Settings.sysPropFile.exists() == false) {
                    try {
                        Settings.sysPropFile.createNewFile();

                    } catch (IOException e) {
                        // A failed create is only printed; the exists() and isFile() check below
                        // then skips loading that file.
                        e.printStackTrace();
                    }
                }
            }

            if (Settings.sysPropFile.exists() && Settings.sysPropFile.isFile()) {
                FileUtil.loadPropFile(Settings.sysPropFile, Settings.sysPropData);

                try {
                    // Boolean.parseBoolean is true only for "true" in any letter case, and a
                    // missing key gives false. The prop value can therefore only switch logging
                    // on, never off.
                    boolean isDebug = Boolean.parseBoolean(Settings.sysPropData.get("OpenGodModeForWarrior"));
                    LogUtil.error("EglsSupport -> loadProperty():isDebug = " + isDebug);

                    if (isDebug) LogUtil.setEnable(isDebug); // 若未开启调试模式，则不进行赋值操作
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final String gameDir = sysFile.getAbsolutePath() + File.separator + AppUtil.enCode(Settings.packageName);

            File gameFile = new File(gameDir);
            if (gameFile.exists() == false) {
                gameFile.mkdirs();
            }

            final String gamePropFilePath = gameFile.getAbsolutePath() + File.separator + "player.prop";

            Settings.gamePropFile = new File(gamePropFilePath);

            if (Settings.gamePropFile != null) {
                if (Settings.gamePropFile.exists() == false) {
                    try {
                        Settings.gamePropFile.createNewFile();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (Settings.gamePropFile.exists() && Settings.gamePropFile.isFile()) {
                FileUtil.loadPropFile(Settings.gamePropFile, Settings.gamePropData);
            }

            // Set even when neither file could be created or read, so there is no retry within the
            // process.
            Settings.isLoadedProperty = true;
        }
    }

    /**
     * Each area predicate compares the value from AppUtil.getPublishmentArea with one fixed code
     * from 0 to 10. At most one of them is true, and a value outside that range matches none.
     */
    public boolean isDefaultPublishment() {
        return Settings.eglsPublishmentArea == 0;
    }

    public boolean isCNPublishment() {
        return Settings.eglsPublishmentArea == 1;
    }

    public boolean isTWPublishment() {
        return Settings.eglsPublishmentArea == 2;
    }

    public boolean isKRPublishment() {
        return Settings.eglsPublishmentArea == 3;
    }

    public boolean isJPPublishment() {
        return Settings.eglsPublishmentArea == 4;
    }

    public boolean isUSPublishment() {
        return Settings.eglsPublishmentArea == 5;
    }

    public boolean isRUPublishment() {
        return Settings.eglsPublishmentArea == 6;
    }

    public boolean isTHPublishment() {
        return Settings.eglsPublishmentArea == 7;
    }

    public boolean isVNPublishment() {
        return Settings.eglsPublishmentArea == 8;
    }

    public boolean isIDPublishment() {
        return Settings.eglsPublishmentArea == 9;
    }

    public boolean isSGPublishment() {
        return Settings.eglsPublishmentArea == 10;
    }

    /**
     * Each pay predicate compares EGLS_PAY_CHANNEL with one code; the -1 default matches none of
     * them.
     */
    public boolean isNonePay() {
        return Settings.eglsPayChannel == 0;
    }

    public boolean isEglsPay() {
        return Settings.eglsPayChannel == 1;
    }

    public boolean isGooglePay() {
        return Settings.eglsPayChannel == 2;
    }

    public boolean isMycardPay() {
        return Settings.eglsPayChannel == 3;
    }

    public boolean isOneStorePay() {
        return Settings.eglsPayChannel == 4;
    }

    public boolean isGashPay() {
        return Settings.eglsPayChannel == 5;
    }

    public boolean isAdyenPay() {
        return Settings.eglsPayChannel == 99;
    }

    /**
     * Compares Settings.vendorType, which this class never assigns.
     */
    public boolean isSelfGame() {
        return Settings.vendorType.equals("SELF");
    }

    public boolean isCPGame() {
        return Settings.vendorType.equals("CP");
    }

    /**
     * A listener set before its flow finishes gets the success code from that flow. One set
     * afterwards gets it on the next onCreate.
     */
    public void setPlatformBaseInitProcessListener(
            BaseInitProcessListener platformBaseInitProcessListener) {
        this.platformBaseInitProcessListener = platformBaseInitProcessListener;
    }

    public void setSpeedSharkBaseInitProcessListener(
            BaseInitProcessListener speedSharkBaseInitProcessListener) {
        this.speedSharkBaseInitProcessListener = speedSharkBaseInitProcessListener;
    }

    public void setUnityBaseInitProcessListener(
            BaseInitProcessListener unityBaseInitProcessListener) {
        this.unityBaseInitProcessListener = unityBaseInitProcessListener;
    }

    /**
     * Saves only values of the form language_country. For "ko_KR" it stores the full string, "ko"
     * and "KR"; for "en" it saves nothing. For "zh_Hant_TW", temp[1] is "Hant". The saved values
     * are read by initLocale, which runs only inside initApplication, so they take effect on the
     * next initApplication.
     */
    public void setGameLocale(Context context, String locale) {
        String temp[] = locale.split("_");

        if (temp != null && temp.length > 1) {
            // 1、将语言和国家信息保存在本地配置文件中
            FileUtil.setSPString(context, "game_locale", locale);
            FileUtil.setSPString(context, "game_language", temp[0]);
            FileUtil.setSPString(context, "game_country", temp[1]);
        }
    }

    // 初始化游戏地区信息
    private void initLocale(Context context) {
        Resources resources = mApplication.getResources();

        Configuration config = resources.getConfiguration();

        String tempLanguage = null;
        String tempCountry = null;
        // 1、获取本地配置文件保存的语言和国家信息
        tempLanguage = FileUtil.getSPString(context, "game_language", null);
        tempCountry = FileUtil.getSPString(context, "game_country", null);

        LogUtil.debug("EglsSupport -> initLocale():game language = " + Settings.language);
        LogUtil.debug("EglsSupport -> initLocale():game country = " + Settings.country);

        // 2、优先使用本地配置，否则使用系统的语言和国家信息
        Settings.language = FormatUtil.isEmpty(tempLanguage) ? config.locale.getLanguage().toLowerCase() : tempLanguage.toLowerCase();
        Settings.country = FormatUtil.isEmpty(tempCountry) ? config.locale.getCountry().toUpperCase() : tempCountry.toUpperCase();

        LogUtil.debug("EglsSupport -> initLocale():temp language = " + Settings.language);
        LogUtil.debug("EglsSupport -> initLocale():temp country = " + Settings.country);

        // 3、根据语言调整国家信息，未支持的语言按平台服务器决定
        if (Settings.language.contains("zh")) { // 中文
            if (FormatUtil.isEmpty(Settings.country)) {
                if (Settings.eglsPlatformServer == 1) {
                    Settings.country = "CN";
                } else if (Settings.eglsPlatformServer == 2) {
                    Settings.country = "TW";
                }

            } else {
                if (Settings.country.contains("TW")) {
                    Settings.country = "TW";

                } else if (Settings.country.contains("HK")) {
                    Settings.country = "TW";

                } else if (Settings.country.contains("MO")) {
                    Settings.country = "TW";
                }
            }

        } else if (Settings.language.contains("ko")) { // 韩语
            Settings.country = "KR";

        } else if (Settings.language.contains("ja")) { // 日语
            Settings.country = "JP";

        } else if (Settings.language.contains("en")) { // 英语
            // en_SG becomes zh_CN; any other English country becomes US.
            if (Settings.country.contains("SG")) {
                Settings.language = "zh";
                Settings.country = "CN";

            } else {
                Settings.country = "US";
            }

        } else if (Settings.language.contains("ru")) { // 俄语
            Settings.country = "RU";

        } else if (Settings.language.contains("th")) { // 泰语
            Settings.country = "TH";

        } else if (Settings.language.contains("vi")) { // 越南语
            Settings.country = "VN";

        } else if (Settings.language.contains("id")) { // 印尼语
            Settings.country = "ID";

        } else if (Settings.language.contains("de")) { // 德语
            Settings.country = "DE";

        } else if (Settings.language.contains("fr")) { // 法语
            Settings.country = "FR";

        } else {
            if (Settings.eglsPlatformServer == 1) {
                Settings.language = "zh";
                Settings.country = "CN";

            } else if (Settings.eglsPlatformServer == 2) {
                Settings.language = "zh";
                Settings.country = "TW";

            } else if (Settings.eglsPlatformServer == 3) {
                Settings.language = "ko";
                Settings.country = "KR";

            } else if (Settings.eglsPlatformServer == 4) {
                Settings.language = "ja";
                Settings.country = "JP";

            } else if (Settings.eglsPlatformServer == 5) {
                Settings.language = "en";
                Settings.country = "US";

            } else if (Settings.eglsPlatformServer == 6) {
                Settings.language = "ru";
                Settings.country = "RU";

            } else if (Settings.eglsPlatformServer == 7) {
                Settings.language = "th";
                Settings.country = "TH";

            } else if (Settings.eglsPlatformServer == 8) {
                Settings.language = "vi";
                Settings.country = "VN";

            } else if (Settings.eglsPlatformServer == 9) {
                Settings.language = "id";
                Settings.country = "ID";

            } else {
                Settings.language = "en";
                Settings.country = "US";
            }
        }

        Settings.locale = Settings.language + "_" + Settings.country;

        LogUtil.debug("EglsSupport -> initLocale():current language = " + Settings.language);
        LogUtil.debug("EglsSupport -> initLocale():current country = " + Settings.country);
        LogUtil.debug("EglsSupport -> initLocale():locale = " + Settings.locale);

        // 4、调整应用区域信息(并不影响系统区域的改变)
        config.locale = new Locale(Settings.language, Settings.country);

        // 重新应用设置
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Resolves the storage roots into Settings. sdRootDir is empty when external storage is not
     * mounted, and a null from any directory getter leaves the earlier Settings value in place.
     */
    private void initDir() {
        // SD卡根目录
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Settings.sdRootDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        } else {
            Settings.sdRootDir = "";
        }

        File externalFileDir = mApplication.getExternalFilesDir(null);
        if (externalFileDir != null) {
            Settings.externalFileDir = externalFileDir.getAbsolutePath();
        }

        // When getExternalFilesDir gives nothing, the path is built by hand under the storage root
        // from the package name.
        if (FormatUtil.isEmpty(Settings.externalFileDir)) {
            Settings.externalFileDir = Settings.sdRootDir + File.separator + "Android" + File.separator + "data" + File.separator + Settings.packageName + File.separator + "files";
        }

        File externalCacheDir = mApplication.getExternalCacheDir();
        if (externalCacheDir != null) {
            Settings.externalCacheDir = externalCacheDir.getAbsolutePath();
        }

        File filesDir = mApplication.getFilesDir();
        if (filesDir != null) {
            Settings.internalFileDir = filesDir.getAbsolutePath();
        }

        File cacheDir = mApplication.getCacheDir();
        if (cacheDir != null) {
            Settings.internalCacheDir = cacheDir.getAbsolutePath();
        }

        LogUtil.debug("EglsSupport -> initDir():sdRootDir = " + Settings.sdRootDir);
        LogUtil.debug("EglsSupport -> initDir():externalFileDir = " + Settings.externalFileDir);
        LogUtil.debug("EglsSupport -> initDir():externalCacheDir = " + Settings.externalCacheDir);
        LogUtil.debug("EglsSupport -> initDir():internalFileDir = " + Settings.internalFileDir);
        LogUtil.debug("EglsSupport -> initDir():internalCacheDir = " + Settings.internalCacheDir);
    }

    /**
     * Fills the currency only when none is set, and only for the six areas listed here; any other
     * area leaves it empty.
     */
    private void initCurrency() {
        if (FormatUtil.isEmpty(Settings.eglsPayCurrency)) {
            if (isCNPublishment()) {
                Settings.eglsPayCurrency = "CNY";

            } else if (isTWPublishment()) {
                Settings.eglsPayCurrency = "TWD";

            } else if (isKRPublishment()) {
                Settings.eglsPayCurrency = "KRW";

            } else if (isJPPublishment()) {
                Settings.eglsPayCurrency = "JPY";

            } else if (isUSPublishment()) {
                Settings.eglsPayCurrency = "USD";

            } else if (isSGPublishment()) {
                Settings.eglsPayCurrency = "SGD";
            }
        }
    }

    /**
     * Post-permission work. The property files come first because they need storage access; device
     * IDs are read next, then the helpers for the region. Any exception from a helper skips the
     * helpers listed after it, but it is caught here, so the success callbacks still run.
     */
    private void handleAllNecessaryPermissionsActived(Activity activity) {
        loadProperty(); // 必须在必要的所有权限获取后才执行

        // 设备序列号
        Settings.deviceSerialNumber = AppUtil.getSerialNumber();
        LogUtil.debug("EglsSupport -> handleAllNecessaryPermissionsActived():deviceSerialNumber = " + Settings.deviceSerialNumber);

        // 设备全局唯一ID
        Settings.deviceUniqueNumber = AppUtil.getUniqueNumber(activity);
        LogUtil.debug("EglsSupport -> handleAllNecessaryPermissionsActived():deviceUniqueNumber = " + Settings.deviceUniqueNumber);

        try {
            if (isCNPublishment()) {
                WeChatSocialHelper.getInstance().checkState(activity);
                TencentHelper.getInstance().checkState(activity);
                WeiBoHelper.getInstance().checkState(activity);

            } else {
                AppsFlyerHelper.getInstance().sendDeepLinkData(activity);

                GoogleGamesHelper.getInstance().checkState(activity);
                GoogleSignInHelper.getInstance().checkState(activity);
                FirebaseHelper.getInstance().checkState(activity);
                FacebookHelper.getInstance().checkState(activity);
                FacebookLogger.getInstance().checkState(activity);
                CrunchyRollHelper.getInstance().checkState(activity);
                LINEHelper.getInstance().checkState(activity);
                TwitterHelper.getInstance().checkState(activity);
                NaverHelper.getInstance().checkState(activity);
                GamePlusHelper.getInstance().checkState(activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends ACTION_INIT_SUCCESS to each listener not yet called. Each flag is set before or right
     * after its log line and always before the call, so a nested call from inside a listener does
     * not notify the same listener twice.
     */
    private void handleBaseInitProcessCallback(Activity activity) {
        // 执行回调
        if (platformBaseInitProcessListener != null && isCalledPlatformBaseInitProcessListener == false) {
            LogUtil.debug("EglsSupport -> handleBaseInitProcessCallback():call platformBaseInitProcessListener");
            isCalledPlatformBaseInitProcessListener = true;
            platformBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_SUCCESS);
        }

        if (speedSharkBaseInitProcessListener != null && isCalledSpeedSharkBaseInitProcessListener == false) {
            isCalledSpeedSharkBaseInitProcessListener = true;
            LogUtil.debug("EglsSupport -> handleBaseInitProcessCallback():call speedSharkBaseInitProcessListener");
            speedSharkBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_SUCCESS);
        }

        if (unityBaseInitProcessListener != null && isCalledUnityBaseInitProcessListener == false) {
            LogUtil.debug("EglsSupport -> handleBaseInitProcessCallback():call unityBaseInitProcessListener");
            isCalledUnityBaseInitProcessListener = true;
            unityBaseInitProcessListener.onInitProcess(activity, ACTION_INIT_SUCCESS);
        }

        // 结束当前Activity
        if (activity != null && activity instanceof EglsPermissionActivity) activity.finish();
    }

}
