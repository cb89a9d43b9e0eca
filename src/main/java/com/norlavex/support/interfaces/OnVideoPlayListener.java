package com.norlavex.support.interfaces;

/** The video's status: -1 error, 0 idle, 1 prepared, 2 playing, 3 paused, 4 stopped, 5 completed, -2 skipped. */
public interface OnVideoPlayListener {
    void onStatus(int status);
}
