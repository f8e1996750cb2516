/*
 * Extracts a zip archive into a target folder on a background thread and reports progress, success
 * or failure through a ZipCallback. Both uncompress overloads start a thread that ends in unzip.
 * The stream overload first copies the stream into a temporary file, because ZipFile opens a File.
 * unzip walks every entry, skips those whose last path part is in the given name list, and writes
 * the rest through copy, which closes both streams.
 */
package com.briratix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip into a folder on a new thread; the callback is called from that thread.
 */
public class ZipUtils {
    /**
     * Once the zip opens, unzip reports 0 and then a percentage after each entry; it ends with
     * onFail when an IOException is thrown and with onSuccess when the loop completes.
     */
    public interface ZipCallback {
        void onProgress(int percent);
        void onSuccess();
        void onFail(String message);
    }

    //floderNoChildList: 不解压的文件名，同FileUtils.copyAssets
    public static void uncompress(final File zip, final String targetDir, final ArrayList<String> floderNoChildList, final ZipCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                unzip(zip, targetDir, floderNoChildList, callback);
            }
        }).start();
    }

    public static void uncompress(final InputStream inputStream, final String targetDir, final ArrayList<String> floderNoChildList, final ZipCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //先写到临时文件
                    File temp = File.createTempFile("unzip", ".zip");
                    copy(inputStream, new FileOutputStream(temp));
                    unzip(temp, targetDir, floderNoChildList, callback);
                    // Reached only when copy succeeds; unzip reports its own errors through the
                    // callback rather than throwing.
                    temp.delete();
                } catch (IOException e) {
                    callback.onFail(e.getMessage());
                }
            }
        }).start();
    }

    private static void unzip(File zip, String targetDir, ArrayList<String> floderNoChildList, ZipCallback callback) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            int count = zipFile.size();
            int done = 0;
            callback.onProgress(0);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(targetDir, entry.getName());
                // file.getName() is the last path part, so a listed name such as ball.txt is
                // skipped at any depth; skipped entries still count toward progress.
                if (floderNoChildList == null || !floderNoChildList.contains(file.getName())) {
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // A zip need not hold a directory entry for every folder, so the parent is
                        // created before each file is written.
                        file.getParentFile().mkdirs();
                        copy(zipFile.getInputStream(entry), new FileOutputStream(file));
                    }
                }
                done++;
                // Integer division: with 3 entries the reports are 33, 66, then 100.
                callback.onProgress(done * 100 / count);
            }
        } catch (IOException e) {
            callback.onFail(e.getMessage());
            return;
        }
        callback.onSuccess();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
    }
}
