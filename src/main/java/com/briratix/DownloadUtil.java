/*
 * Downloads a URL with OkHttp into a directory and reports progress, success or failure through
 * OnDownloadListener. get lazily creates one shared instance whose OkHttpClient serves every
 * download. download enqueues the call, so all listener methods run on an OkHttp background thread
 * rather than the caller's. The saved file is named after the last path segment of the URL.
 */
package com.briratix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private final OkHttpClient okHttpClient;
    private static DownloadUtil downloadUtil;
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }
    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);
        void onDownloading(float progress,long downloadedSize,long totalSize);
        void onDownloadFailed();
    }
    public void download(final String url,final String saveDir,final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                try {
                    createDir(saveDir);
                    String savePath = getNameFromUrl(url);

                    is = response.body().byteStream();
                    // A non-2xx status becomes an IOException, so it ends in onDownloadFailed just
                    // like a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    //获取文件总大小
                    long total = response.body().contentLength();
                    File file = new File(saveDir, savePath);
                    fos = new FileOutputStream(file);
                    //下载进度
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress is a percentage from 0 to 100; for example, 1024 of 4096 bytes
                        // gives 25.0.
                        float progress = total > 0 ? sum * 1.0f / total * 100 : 0;
                        listener.onDownloading(progress,sum,total);
                    }
                    fos.flush();
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    listener.onDownloadFailed();
                } finally {
                    // Both streams are closed whatever happened, and close errors are ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }

                }
            }
        });

    }


    /**
     * 创建下载目录
     */
    private boolean  createDir(String saveDir) throws IOException {
        File file = new File(saveDir);
        // mkdirs returns false when the directory already exists or cannot be made. createNewFile
        // then returns false for an existing path and throws IOException if it cannot create one.
        if(!file.mkdirs()){
            file.createNewFile();
        }
        return true;
    }

    /**
     * 从下载连接中解析出文件名
     */
    private String getNameFromUrl(String url) {
        // Takes everything after the last slash, so a URL ending in game.apk?v=2 yields the name
        // game.apk?v=2.
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
