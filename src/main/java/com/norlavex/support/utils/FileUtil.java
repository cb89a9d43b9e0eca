/*
 * Keeps one private SharedPreferences store for the SDK and reads and writes its strings by key.
 * It also copies a Java properties file's pairs into a map the caller owns. Each preferences call
 * looks the store up again by SP_NAME.
 */
package com.norlavex.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class FileUtil {

    /** The SDK's own preferences file. */
    public static final String SP_NAME = "egls_support";

    private static SharedPreferences getSP(Context context) {
        // MODE_PRIVATE keeps the file to the app's own user id, and every helper here goes through
        // this one store.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getSPString(Context context, String key, String defValue) {
        return getSP(context).getString(key, defValue);
    }

    public static void setSPString(Context context, String key, String value) {
        // apply() updates the in-memory store at once and writes to disk in the background, so an
        // immediate getSPString already sees the value.
        getSP(context).edit().putString(key, value).apply();
    }

    /**
     * Reads the key=value lines of a prop file into the map; a file that can't be read leaves the
     * map as it was.
     */
    public static void loadPropFile(File file, Map<String, String> data) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            Properties properties = new Properties();
            properties.load(in);
            for (String key : properties.stringPropertyNames()) {
                // Copying starts only after load() has read the whole file, so a read that fails
                // part-way adds nothing; an existing key in the map is overwritten.
                data.put(key, properties.getProperty(key));
            }
        } catch (IOException e) {
            LogUtil.error("FileUtil -> loadPropFile(" + file + "):" + e.getMessage());
        } finally {
            // in stays null when opening the file threw, for example on a missing file.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
