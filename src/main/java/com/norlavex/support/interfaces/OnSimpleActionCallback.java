package com.norlavex.support.interfaces;

/** A result: status 0 done, 2 failed; the message is text or JSON. */
public interface OnSimpleActionCallback {
    void onAction(int status, String message);
}
