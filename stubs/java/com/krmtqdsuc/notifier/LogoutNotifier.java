// Stand-in for the channel SDK (sign-in, pay, exit): not the real SDK; lets the app run.
package com.krmtqdsuc.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String errorCode, String errorMsg);
}
