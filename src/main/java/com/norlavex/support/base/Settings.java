/*
 * Only public static fields and no methods, so every part of the SDK reads and writes them
 * directly, and a read sees whatever was written last. Fields without an initializer hold Java
 * defaults (null, 0, false) until something fills them. The fields with initializers
 * (eglsPayChannel, vendorType, permissionContent, deviceIPv4, passportUrl, selectedAreaCodeIndex)
 * start from the values shown.
 */
package com.norlavex.support.base;

import android.graphics.drawable.Drawable;

import com.norlavex.support.beans.AreaCodeInfo;

import java.io.File;
import java.util.HashMap;

/**
 * The SDK's settings, shared by every part: filled from the manifest's meta-data and the device by
 * EglsSupport.initApplication, and from the EGLS server's profile by EglsPlatformHelper.
 */
public class Settings {

    // App and ids
    public static String eglsAppId;
    public static String eglsDomain;
    public static int eglsPublishmentArea;
    public static int eglsPlatformServer;
    /**
     * Stays -1 until a pay channel is assigned.
     */
    public static int eglsPayChannel = -1;
    public static String eglsPayCurrency;
    /** "SELF" for the publisher's own games, "CP" for a partner's: own games until a build says otherwise. */
    public static String vendorType = "SELF";
    public static int permissionMode;
    /**
     * Starts as "" rather than null, like deviceIPv4 and passportUrl, so string calls on it work
     * before it is filled.
     */
    public static String permissionContent = "";
    public static int versionCode;
    public static String versionName;
    public static String clientVersion;
    public static String sdkVersion;
    public static String sdkName;
    public static int sdkType;
    public static String useSdkVersion;
    public static int sdkInitMode;
    public static String packageName;
    public static String labelName;
    public static Drawable appIconDrawable;
    public static int targetApi;
    public static int deviceApi;

    // Channel keys
    public static String wxAppId;
    public static String wxSecret;
    public static String qqAppId;
    public static String wbAppKey;
    public static String googleClientId;
    public static String googlePublicKey;
    public static String oneStoreAppId;
    public static String facebookAppId;
    public static String lineChannelId;
    public static String alipayAppId;
    public static boolean facebookUserFriendsEnable;

    // Device
    public static int deviceOrientation;
    public static int devicePhysicalWidth;
    public static int devicePhysicalHeight;
    public static int deviceDisplayWidth;
    public static int deviceDisplayHeight;
    public static int deviceDensityDpi;
    public static int deviceVirtualBarSize;
    public static float deviceScaledDensity;
    public static float deviceDensity;
    public static float deviceXdpi;
    public static float deviceYdpi;
    public static String deviceModel;
    public static String deviceVersion;
    public static String deviceBrand;
    public static String deviceCoreModel;
    /**
     * Null until filled.
     */
    public static String[] deviceABIS;
    public static long deviceAvailableRAM;
    public static long deviceTotalRAM;
    public static long deviceAvailableROM;
    public static long deviceTotalROM;
    public static long deviceAvailableSD;
    public static long deviceTotalSD;
    public static long deviceCPUMaxFreq;
    public static long deviceGPUMaxFreq;
    public static int deviceCoreNum;
    public static String deviceIPv4 = "";
    public static String deviceSerialNumber;
    public static String deviceUniqueNumber;

    // Locale
    public static String language;
    public static String country;
    public static String locale;

    // Files
    public static String sdRootDir;
    public static String externalFileDir;
    public static String externalCacheDir;
    public static String internalFileDir;
    public static String internalCacheDir;
    public static File sysPropFile;
    public static File gamePropFile;
    public static HashMap<String, String> sysPropData;
    /**
     * Null until filled; isLoadedProperty is a separate flag that code must set itself.
     */
    public static HashMap<String, String> gamePropData;
    public static boolean isLoadedProperty;

    // Server and profile
    public static String passportUrl = "";
    public static String agreementUri;
    public static String policyUri;
    public static String portalURL;
    public static String agreementText;
    public static String policyText;
    /**
     * PlatformConfig treats 0 as the EGLS publisher and 1 as ELive, so the default 0 counts as
     * EGLS until a profile sets another value.
     */
    public static int gamePublisher;
    public static String clientVersionStatus;
    public static String adid;
    public static String adFrom;
    /**
     * Null until an area code list loads; selectedAreaCodeIndex indexes into this array.
     */
    public static AreaCodeInfo[] areaCodeInfos;
    /** -1 until an area code list loads and one is chosen. */
    public static int selectedAreaCodeIndex = -1;
}
