package com.norlavex.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * The app's package, meta-data, screen and device ids.
 */
public class AppUtil {

    /** Meta-data keys of the publishment area (0..10, see EglsSupport) and of the EGLS platform server (1..9). */
    public static final String META_PUBLISHMENT_AREA = "EGLS_PUBLISHMENT_AREA";
    public static final String META_PLATFORM_SERVER = "EGLS_PLATFORM_SERVER";

    private static final String SP_FIRST_RUN_DONE = "egls_first_run_done";
    private static final String SP_UNIQUE_NUMBER = "egls_unique_number";

    private static boolean isFirstRun = true;

    /**
     * Remembers whether this launch is the app's first one, then stores that it has run: the
     * launch keeps its answer until the next call.
     */
    public static void setFirstRun(Context context) {
        isFirstRun = !"true".equals(FileUtil.getSPString(context, SP_FIRST_RUN_DONE, "false"));
        FileUtil.setSPString(context, SP_FIRST_RUN_DONE, "true");
    }

    public static boolean isFirstRun() {
        return isFirstRun;
    }

    public static ApplicationInfo getAppInfo(Context context) {
        return context.getApplicationInfo();
    }

    /** The application's meta-data; an empty Bundle when it has none. */
    public static Bundle getAppMeta(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("AppUtil -> getAppMeta():" + e.getMessage());
        }
        return new Bundle();
    }

    /** A meta-data value as text, whether the manifest holds it as a number or a string; "" when absent. */
    public static String findAppMeta(Context context, String key) {
        Object value = getAppMeta(context).get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static int getPublishmentArea(Context context) {
        return getAppMeta(context).getInt(META_PUBLISHMENT_AREA, 0);
    }

    /** -1 when the manifest names no server. */
    public static int getPlatformServer(Context context) {
        return getAppMeta(context).getInt(META_PLATFORM_SERVER, -1);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("AppUtil -> getPackageInfo():" + e.getMessage());
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /** The width the navigation bar takes from the screen in landscape. */
    public static int getVirtualBarWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return Math.max(0, getScreenWidth(context) - metrics.widthPixels);
    }

    /** The height the navigation bar takes from the screen in portrait. */
    public static int getVirtualBarHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return Math.max(0, getScreenHeight(context) - metrics.heightPixels);
    }

    /** The SDK's storage encoding of a value (account, password, folder name): URL-safe Base64 of its UTF-8. */
    public static String enCode(String value) {
        if (value == null) return "";
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** Undoes enCode; a value that is not in that encoding comes back as it is. */
    public static String deCode(String value) {
        if (value == null) return "";
        try {
            return new String(Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    /**
     * The device's id for this app: made once from ANDROID_ID (or at random when there is none)
     * and kept in the SDK's preferences.
     */
    public static String getUniqueNumber(Context context) {
        String unique = FileUtil.getSPString(context, SP_UNIQUE_NUMBER, "");
        if (FormatUtil.isEmpty(unique)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            unique = FormatUtil.isEmpty(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes((androidId + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
            FileUtil.setSPString(context, SP_UNIQUE_NUMBER, unique);
        }
        return unique;
    }

    /** The first IPv4 address of an interface that is up and not loopback; "" when none. */
    public static String getDeviceIPv4() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            LogUtil.error("AppUtil -> getDeviceIPv4():" + e.getMessage());
        }
        return "";
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isRootSystem() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /** Opens the system settings page of this app, where its permissions can be granted. */
    public static void openAppDetailSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.error("AppUtil -> openAppDetailSetting():" + e.getMessage());
        }
    }
}
