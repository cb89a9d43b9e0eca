package com.norlavex.support.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class FormatUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** A mobile number as typed: digits only, 7 to 15 of them (the area code is chosen apart). */
    private static final Pattern PHONE = Pattern.compile("^[0-9]{7,15}$");
    private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");
    /** An order id of the EGLS server: letters, digits, '-' and '_', up to 64. */
    private static final Pattern EGLS_ORDER_ID = Pattern.compile("^[A-Za-z0-9_-]{1,64}$");

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmail(String value) {
        return !isEmpty(value) && EMAIL.matcher(value).matches();
    }

    public static boolean isPhoneNumber(String value) {
        return !isEmpty(value) && PHONE.matcher(value).matches();
    }

    public static boolean isNumber(String value) {
        return !isEmpty(value) && NUMBER.matcher(value).matches();
    }

    public static boolean isEGLSOrderId(String value) {
        return !isEmpty(value) && EGLS_ORDER_ID.matcher(value).matches();
    }

    /** The pieces of the value between runs of white space ("ab c" gives "ab" and "c"). */
    public static String[] spliteWithSpace(String value) {
        if (value == null) return new String[0];
        return value.split("\\s+");
    }

    public static Spanned getUnderLineSpanned(String value) {
        SpannableString spanned = new SpannableString(value == null ? "" : value);
        spanned.setSpan(new UnderlineSpan(), 0, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    /** A JSON object's top-level members; null when the text is not a JSON object. */
    public static Map<String, Object> jsonToMap(String json) {
        if (isEmpty(json)) return null;
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } catch (JSONException e) {
            LogUtil.error("FormatUtil -> jsonToMap():" + e.getMessage());
            return null;
        }
    }
}
