package com.norlavex.support.utils;

import android.content.Context;

/**
 * Finds resources by name. The app's own package is looked in first, then the flavour's base
 * package when one is set.
 */
public class ResUtil {

    private static String flavorsBasePackage;

    public static void setFlavorsBasePackage(String packageName) {
        flavorsBasePackage = packageName;
    }

    /** The id of the string resource of that name; 0 when there is none. */
    public static int getStringId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0 && !FormatUtil.isEmpty(flavorsBasePackage)) {
            id = context.getResources().getIdentifier(name, "string", flavorsBasePackage);
        }
        return id;
    }
}
