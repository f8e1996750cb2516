// Stand-in for the ad SDK (rewarded video): not the real SDK; lets the app run.
package cn.sirius.nga;

import android.app.Activity;

import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;

import java.util.Map;

public class NGASDK {

    public interface InitCallback {
        void success();

        void fail(Throwable t);
    }

    NGASDK() {
    }

    public void init(Activity activity, Map<String, Object> options, InitCallback callback) {
        if (callback != null) {
            callback.success();
        }
    }

    public void loadAd(NGAVideoProperties props) {
        NGAVideoListener listener = props.getListener();
        if (listener == null) {
            return;
        }
        listener.onRequestAd();
        listener.onReadyAd(new NGAVideoController(listener));
    }
}
