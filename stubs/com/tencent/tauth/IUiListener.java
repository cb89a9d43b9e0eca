// Stand-in for the QQ Open SDK (before 3.5): told how a request ended.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
