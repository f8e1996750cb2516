// Stand-in for the channel SDK (sign-in, pay, exit): not the real SDK; lets the app run.
package com.krmtqdsuc;

import android.app.Activity;

public abstract class GameSplashActivity extends Activity {

    public abstract int getBackgroundColor();

    public abstract void onSplashStop();
}
