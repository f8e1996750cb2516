// Stand-in for the ad SDK (rewarded video): not the real SDK; lets the app run.
package cn.sirius.nga;

public class NGASDKFactory {

    private static final NGASDK SDK = new NGASDK();

    private NGASDKFactory() {
    }

    public static NGASDK getNGASDK() {
        return SDK;
    }
}
