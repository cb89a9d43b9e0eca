// Stand-in for the Facebook SDK's result callback (the SDK can't run here).
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(String message);
}
