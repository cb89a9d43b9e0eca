package com.norlavex.support.base;

public class Constants {

    /** The SDK a game is built with; EGLS is the fallback when none is given. */
    public enum SdkType {
        NONE, EGLS
    }
}
