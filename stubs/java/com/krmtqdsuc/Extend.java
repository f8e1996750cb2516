// Stand-in for the channel SDK (sign-in, pay, exit): not the real SDK; lets the app run.
package com.krmtqdsuc;

public class Extend {

    private static final Extend INSTANCE = new Extend();

    private Extend() {
    }

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return 0;
    }
}
