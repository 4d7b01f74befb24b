// Stand-in for the QQ open SDK (sharing through the QQ app, not rebuilt): the outcome of a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
