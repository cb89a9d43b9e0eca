package com.norlavex.support.beans;

/** A phone area code from the EGLS profile: its name and its dialling code, such as "00886". */
public class AreaCodeInfo {
    private final String name;
    private final String code;

    public AreaCodeInfo(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** The code as a user reads it: the international prefix "00" shown as "+". */
    public String getCodeForUI() {
        return code != null && code.startsWith("00") ? "+" + code.substring(2) : code;
    }
}
