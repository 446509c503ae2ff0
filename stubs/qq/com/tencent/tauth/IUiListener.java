// Stand-in for the QQ open SDK (not served): receives the outcome of a share or sign-in.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
