// Stand-in for the channel SDK (sign-in, pay, exit): not the real SDK; lets the app run.
package com.krmtqdsuc;

import android.app.Activity;
import android.content.Intent;

import com.krmtqdsuc.notifier.ExitNotifier;
import com.krmtqdsuc.notifier.InitNotifier;

public class Sdk {

    private static final Sdk INSTANCE = new Sdk();

    private Sdk() {
    }

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        InitNotifier notifier = Platform.getInstance().getInitNotifier();
        if (notifier != null) {
            notifier.onSuccess();
        }
    }

    public void exit(Activity activity) {
        ExitNotifier notifier = Platform.getInstance().getExitNotifier();
        if (notifier != null) {
            notifier.onSuccess();
        }
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
