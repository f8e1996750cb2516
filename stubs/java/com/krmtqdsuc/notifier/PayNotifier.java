// Stand-in for the channel SDK (sign-in, pay, exit): not the real SDK; lets the app run.
package com.krmtqdsuc.notifier;

public interface PayNotifier {
    void onSuccess(String productCode, String productName, String orderNo);

    void onCancel(String message);

    void onFailed(String productCode, String errorMsg, String message);
}
