// Stand-in for the ad SDK (rewarded video): not the real SDK; lets the app run.
package cn.sirius.nga.properties;

public interface NGAVideoListener {
    void onClickAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onErrorAd(int code, String msg);

    void onShowAd();

    void onCloseAd();

    void onRequestAd();

    void onCompletedAd();
}
