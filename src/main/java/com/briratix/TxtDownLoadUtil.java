/*
 * Wraps one shared OkHttpClient for asynchronous text transfers. post and get send a request and
 * read the body into a string that is then dropped, so their callers receive nothing. download
 * streams a text body and reports progress, then the full text or a failure, through
 * OnTxtDownloadListener. Every callback runs on OkHttp's worker threads, not on the caller's
 * thread.
 */
package com.briratix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TxtDownLoadUtil {
    /**
     * Created on the first get() call; that same instance, and so one OkHttpClient with its
     * connection pool, serves every later call.
     */
    private static TxtDownLoadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static TxtDownLoadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new TxtDownLoadUtil();
        }
        return downloadUtil;
    }

    public void post(String url, String param) {
        // Sends param unchanged as the body with a JSON content type; nothing checks that the
        // string is JSON.
        RequestBody body = RequestBody.create(JSON, param);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);//回调
        // getResponseString reads and closes the body and its string is discarded; HTTP error
        // statuses are read like successes, and network failures are ignored.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                getResponseString(response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });

    }

    public void get(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        // Same handling as post: the body is read and dropped, and failures are ignored.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                getResponseString(response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * 读取响应内容为字符串，失败时返回空字符串
     *
     * @param response
     */
    private String getResponseString(Response response) {
        InputStream is = null;
        try {
            is = response.body().byteStream();
            StringBuilder sb = new StringBuilder();
            BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
            //读取
            String str;
            // readLine drops line terminators, so a multi-line body comes back joined into one
            // line.
            while ((str = buffer.readLine()) != null) {
                sb.append(str);
            }
            return sb.toString();
        } catch (Exception e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only after an exception, which gives the documented empty result.
        return "";
    }

    /**
     * listener must be non-null; its methods are called on an OkHttp thread, so any Android UI
     * work must be posted to the main thread.
     */
    public void download(String url ,final OnTxtDownloadListener listener){
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                try {
                    is = response.body().byteStream();
                    // Non-2xx statuses become an exception so that they reach onDownloadFailed
                    // through the catch below, and finally still closes the stream.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = 0;
                    long sum = 0;//sum代表当前下载的总体大小，total代表文件总大小。
                    StringBuilder sb = new StringBuilder();
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
                    //读取
                    total = response.body().contentLength();
                    char[] chars = new char[2048];
                    int len;
                    while ((len = buffer.read(chars)) != -1) {
                        String str = new String(chars, 0, len);
                        sb.append(str);
                        // Bytes are counted by re-encoding each decoded chunk with the platform
                        // default charset, the same one the reader decodes with. Example: a
                        // 4096-byte ASCII body reports 50 after the first 2048 chars and 100 after
                        // the second.
                        sum += str.getBytes().length;
                        float progress = total > 0 ? sum * 1.0f / total * 100 : 0;
                        listener.onDownloading(progress);
                    }
                    // Unlike getResponseString, read(char[]) keeps line breaks, so the text comes
                    // back with its lines intact.
                    String txt = sb.toString();
                    //成功回调
                    listener.onDownloadSuccess(txt);
                } catch (Exception e) {
                    // Any failure while reading, including the HTTP status check, ends here;
                    // onDownloading may already have been called for part of the body.
                    listener.onDownloadFailed();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    public interface OnTxtDownloadListener {
        void onDownloadSuccess(String txt);
        void onDownloading(float f);
        void onDownloadFailed();
    }
}
