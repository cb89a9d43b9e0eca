// Stand-in for the vendor Twitter post SDK: told how a post ended (0 when it was posted).
package com.twitter;

public interface OnTwitterPostListener {
    void onPost(int errorCode, String errorMessage);
}
