// Stand-in for the QQ open SDK's share/login result listener (com.tencent.tauth.IUiListener),
// which no registry serves in a usable form. Exactly the three callbacks the app implements.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
