/*
 * Downloads and installs incremental game packages one after another. getUpdateUrlList fetches the
 * update config once, turns it into a list of entries through PublicDef and caches that list in
 * downList; reqUrlListComplete then fires and clears the one-shot listeners registered by
 * checkGameUpdate and updateGame. updateGame drives a loop: downOneFile downloads the head entry
 * to a temp file, unZip extracts it into the preload game path, records its version and removes it
 * from the list, and the next file follows until the list is empty. Progress and outcome go to the
 * OnGameUpdateListener; onUpdateFailed's type is 0 for the list request, 1 for a download and 2
 * for extraction.
 */
package com.briratix;

import android.content.Context;

import com.briratix.ball8game.PublicDef;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUpdate {
    private Context context;
    /**
     * True while the config request is in flight, so repeated calls wait for the same response
     * instead of sending another request.
     */
    private boolean isReqUrlList;
    /**
     * Cached update entries, each an Object[] whose [0] is a path under the update zip directory
     * and whose [1] is the version it brings. Entries are removed as they install, and null means
     * the list must be requested again.
     */
    private ArrayList downList;
    private String localDownloadFilePath;
    /**
     * Captured when the download starts; curDownloadCount counts the files downloaded so far and
     * is passed to the listener callbacks.
     */
    private int downloadToatalCount;
    private int curDownloadCount;

    /**
     * Guards startDownload so that a second updateGame call during a running loop does not start a
     * parallel loop.
     */
    private boolean isStartDownload;
    private String curDownVer;
    public interface OnUpdateUrlListListener{
        void callback(ArrayList downList, boolean isReqOK);
    }
    private OnUpdateUrlListListener _downGetUrlLinstener;
    private OnUpdateUrlListListener _checkUpdateGetUrlListener;
    public interface OnGameUpdateListener {
        void onDownloadStart(int curIndex, int toatalCount);
        void onDownloadProgress(float p, int curIndex, int totalCount, long curCount, long toatalCount);
        void onUnZipStart(int curIndex, int toatalCount);
        void onUnZipProgress(float p, int curIndex, int totalCount);
        void onUpdateSuccess(boolean hasUpdate);
        void onUpdateFailed(String errStr, int type);
    }
    private OnGameUpdateListener _updateGameListener;

    public GameUpdate(Context context){
        this.context = context;
        this.localDownloadFilePath = PublicDef.getLocalDownloadDir() + "update_temp";
    }
    /**
     * Registers a one-shot listener that receives the update list (an empty list means nothing to
     * install), then either sends the request or reuses the cached list.
     */
    public void checkGameUpdate(final OnUpdateUrlListListener listener){
        _checkUpdateGetUrlListener = new OnUpdateUrlListListener() {
            @Override
            public void callback(ArrayList downList, boolean isReqOK) {
                listener.callback(downList, isReqOK);
            }
        };
        getUpdateUrlList();
    }
    private void getUpdateUrlList(){
        // A cached list answers at once. Installed entries are removed from it, so after a
        // complete update the cached list is empty and a later updateGame reports
        // onUpdateSuccess(false).
        if(this.downList != null){
            reqUrlListComplete(this.downList, true);
            return;
        }
        if(isReqUrlList){
            return;
        }
        isReqUrlList = true;
        String sDownUrl = ApkUpdate.getUpdateConfigUrl();
        TxtDownLoadUtil.get().download(sDownUrl, new TxtDownLoadUtil.OnTxtDownloadListener() {
            @Override
            public void onDownloadSuccess(String content) {
                isReqUrlList = false;
                boolean isOk = true;
                // The body is only test-parsed here, to reject non-JSON text; the parsed object is
                // discarded and PublicDef.getUpdateUrlList reads the raw content. A null content
                // skips the test and is still passed on.
                if(content != null){
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isOk = false;
                    }

                }

                if(isOk){
                    ArrayList urlAry = PublicDef.getUpdateUrlList(content);
                    // Under this combination of ApkUpdate flags the list is emptied, so the
                    // request succeeds with nothing to install.
                    if(ApkUpdate.getIsShenHeVer() && !ApkUpdate.getShenHeIsHot()){
                        urlAry.clear();
                    }
                    reqUrlListComplete(urlAry, true);
                } else {
                    reqUrlListComplete(null, false);
                }
            }
            @Override
            public void onDownloading(float p) {}
            @Override
            public void onDownloadFailed() {
                isReqUrlList = false;
                reqUrlListComplete(null, false);
            }
        });
    }
    /**
     * Each listener field is cleared before its callback runs, so a callback can register a new
     * listener without it being dropped. A failed request stores null, which forces a new request
     * the next time.
     */
    private void reqUrlListComplete(ArrayList downList, boolean isReqOK){
        this.downList = downList;
        OnUpdateUrlListListener l = _downGetUrlLinstener;
        _downGetUrlLinstener = null;
        if(l != null) l.callback(downList, isReqOK);
        l = _checkUpdateGetUrlListener;
        _checkUpdateGetUrlListener = null;
        if(l != null) l.callback(this.downList, isReqOK);
    }
    /**
     * The listener is stored in a field and read when the callback runs, so a later call changes
     * where events go. The internal list listener is created only if none is already pending.
     */
    public void updateGame(OnGameUpdateListener listener){
        _updateGameListener = listener;
        if(_downGetUrlLinstener == null){
            _downGetUrlLinstener = new OnUpdateUrlListListener() {
                public void callback(ArrayList downList, boolean isReqOK) {
                    if(isReqOK){
                        if(downList.size() == 0){
                            _updateGameListener.onUpdateSuccess(false);
                        } else {
                            startDownload();
                        }
                    } else {
                        _updateGameListener.onUpdateFailed(null, 0);
                    }
                }
            };
        }
        getUpdateUrlList();
    }
    private void startDownload(){
        if(isStartDownload){
            return;
        }
        isStartDownload = true;
        downloadToatalCount = downList.size();
        curDownloadCount = 0;
        downOneFile();
    }
    /**
     * Processes the head of downList. The target file is deleted beforehand so that each download
     * starts with no file at that path.
     */
    private void downOneFile(){
        if(downList.size() == 0){
            isStartDownload = false;
            _updateGameListener.onUpdateSuccess(true);
            return;
        }
        // Indices are zero-based at download time. With three entries, the first reports
        // onDownloadStart(0, 3); curDownloadCount is incremented when the download succeeds, so
        // that file's extraction reports onUnZipStart(1, 3).
        _updateGameListener.onDownloadStart(curDownloadCount, downloadToatalCount);
        File file = new File(localDownloadFilePath);
        if(file.exists()){
            file.delete();
        }
        String sDownUrl = ApkUpdate.getUpdateZipDir() + (String) ((Object[])downList.get(0))[0];
        curDownVer = (String) ((Object[])downList.get(0))[1];
        DownloadUtil.get().download(sDownUrl, localDownloadFilePath, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                curDownloadCount++;
                unZip(file);
            }
            @Override
            public void onDownloading(float p, long curCount, long toatalCount) {
                _updateGameListener.onDownloadProgress(p, curDownloadCount, downloadToatalCount, curCount, toatalCount);
            }
            @Override
            public void onDownloadFailed() {
                isStartDownload = false;
                _updateGameListener.onUpdateFailed(null, 1);
            }
        });
    }
    private void unZip(final File file){
        String localGamePath = PublicDef.getLocalPreloadGamePath();
        _updateGameListener.onUnZipStart(curDownloadCount, downloadToatalCount);
        ZipUtils.uncompress(file, localGamePath, null, new ZipUtils.ZipCallback() {
            @Override
            public void onProgress(int p) {
                _updateGameListener.onUnZipProgress(p, curDownloadCount, downloadToatalCount);
            }
            @Override
            public void onSuccess() {
                // The entry is removed only after extraction and version recording succeed, so
                // after a failure the same entry is tried first on the next updateGame.
                file.delete();
                PublicDef.updateGameVer(curDownVer, context);
                downList.remove(0);
                downOneFile();
            }
            @Override
            public void onFail(String errStr) {
                file.delete();
                isStartDownload = false;
                _updateGameListener.onUpdateFailed(errStr, 2);
            }
        });
    }
}
