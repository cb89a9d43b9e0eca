package com.norlavex.support.utils;

public class FormatUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
