// Stand-in for the ad SDK (rewarded video): not the real SDK; lets the app run.
package cn.sirius.nga.properties;

public class NGAVideoController implements NGAdController {

    private final NGAVideoListener listener;

    public NGAVideoController(NGAVideoListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        listener.onShowAd();
        listener.onCompletedAd();
        listener.onCloseAd();
    }
}
