// Stand-in for the ad SDK (rewarded video): not the real SDK; lets the app run.
package cn.sirius.nga.properties;

import android.app.Activity;

public class NGAVideoProperties {

    private final Activity activity;
    private final String appId;
    private final String positionId;
    private NGAVideoListener listener;

    public NGAVideoProperties(Activity activity, String appId, String positionId) {
        this.activity = activity;
        this.appId = appId;
        this.positionId = positionId;
    }

    public void setListener(NGAVideoListener listener) {
        this.listener = listener;
    }

    public NGAVideoListener getListener() {
        return listener;
    }
}
