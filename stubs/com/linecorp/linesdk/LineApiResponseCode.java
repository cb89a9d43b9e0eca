// Stand-in for the LINE SDK 5.x: how a call or a sign-in ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, INTERNAL_ERROR
}
