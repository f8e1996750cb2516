/*
 * Static helpers for the app's local storage: reading streams and files into strings or JSON
 * objects, writing UTF-8 text, copying bundled assets onto disk, and storing string values in
 * SharedPreferences. Assets are copied in two passes: getAssetsAllFileList walks the asset tree
 * and fills a list of source/destination pairs, then copyAssets hands each pair to copyAsset. Most
 * readers swallow I/O and JSON errors, print the stack trace and return null, an empty string or
 * zero, so callers must check the result rather than catch an exception.
 */
package com.briratix;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    /**
     * Turns backslash separators into forward slashes by splitting on a single backslash and
     * rejoining the pieces with '/', e.g. "a\b\c" becomes "a/b/c"; split drops trailing empty
     * pieces, so a trailing backslash is lost.
     */
    public static String escapePath(String str){
        String [] ary = str.split("\\\\");
        String s = "";
        for (String word: ary) {
            if( s != ""){
                s += "/";
            }
            s += word;
        }
        return s;
    }

    /**
     * Only a file that cannot be opened is caught here, and it yields null; an IOException raised
     * while closing the stream goes to the caller. Reading and parsing are done by
     * readJson(InputStream).
     */
    public static JSONObject readJson(File file) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(file)){
            return readJson(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Reads the whole stream in 1024-byte chunks, decodes it with the platform default charset and
     * parses it. Returns null if either reading or parsing fails. The stream is left open for the
     * caller to close.
     */
    public static JSONObject readJson(InputStream inputStream){
        JSONObject jsonObject = null;
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            byte[] b2 = result.toByteArray();
            String jsonStr = new String(b2);
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Uses the same chunked read as readJson but decodes the bytes as UTF-8 and returns the raw
     * text, or null on a read error; the caller owns and closes the stream.
     */
    public static String readStr(InputStream inputStream) {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                data.write(buffer, 0, len);
            }
            byte[] b2 = data.toByteArray();
            return new String(b2, "UTF-8");
        } catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes it as UTF-8.
     * Any failure returns null after the stream has been closed.
     */
    public static String readFile(File file){
        FileInputStream inputStream = null;
        String str = null;
        try {
            inputStream = new FileInputStream(file);
            int size = inputStream.available();
            byte[] data = new byte[size];
            inputStream.read(data);
            inputStream.close();
            str = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return str;
    }
    /**
     * Writes str as UTF-8, appending when append is true and truncating otherwise. Parent
     * directories are created first, so path must include a parent component or getParentFile()
     * yields null. Write errors are printed, not thrown.
     */
    public static void writeFile(String str, String path, boolean append) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, append);
             OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8")) {
            writer.write(str);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Behaves like writeFile(str, path, false): any existing content is replaced.
     */
    public static void writeFile(String str, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file);
             OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8")) {
            writer.write(str);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams one asset into exportPath, overwriting that file and creating its parent
     * directories; an empty argument returns without copying. I/O errors are wrapped in a plain
     * Exception and thrown only after try-with-resources has closed both streams.
     */
    public static void copyAsset(Context context, String assetFileName, String exportPath) throws Exception {
        if(TextUtils.isEmpty(assetFileName)){
            return;
        }
        if(TextUtils.isEmpty(exportPath)){
            return;
        }
        File desFile = new File(exportPath);
        Exception exception = null;
        desFile.getParentFile().mkdirs();
        try (InputStream inputStream = new BufferedInputStream(context.getAssets().open(assetFileName));
             OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(desFile))) {
            byte[] buffer = new byte[2048];
            int lenght;
            while ((lenght = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, lenght);
            }
        } catch (FileNotFoundException e) {
            exception = new Exception(e);
        } catch (IOException e) {
            exception = new Exception(e);
        }
        if( exception != null){
            throw exception;
        }
    }
    /**
     * Recursively collects [assetPath, destPath] pairs into fileList. An asset path that lists
     * children is handled as a directory: its destination folder is created (the whole subtree is
     * skipped if that fails), and each child is visited with File.separator appended to both
     * paths. A path with no children is a leaf and is added unless its last segment is in
     * floderNoChildList; e.g. with the list ["empty"], "game/res/empty" is skipped.
     */
    private static void getAssetsAllFileList(Context context, String filePath, String desPath, ArrayList<String> floderNoChildList, ArrayList<String[]> fileList) throws Exception{
        final String Separator = File.separator;
        String[] child = context.getResources().getAssets().list(filePath);
        if (child.length > 0) {
            File folder = new File(desPath);
            if (!folder.exists() && !folder.mkdirs()) {
                return;
            }
            for (String name : child) {
                getAssetsAllFileList(context,filePath + Separator + name, desPath + Separator + name,floderNoChildList,fileList);
            }
        } else {
            if(floderNoChildList != null && floderNoChildList.size() > 0){
                // Backslashes are normalised first so the last segment can be found by splitting
                // on '/'.
                String validStr = FileUtils.escapePath(filePath);
                String[] strAry = validStr.split("/");
                String folderName = strAry[strAry.length - 1];
                if(floderNoChildList.contains(folderName)){
                    return;
                }
            }
            fileList.add(new String[]{ filePath, desPath });
        }

    }
    /**
     * Gathers every pair before copying anything, then copies them in list order. The first
     * copyAsset exception stops the loop and leaves later files uncopied. Passing null for
     * floderNoChildList copies every leaf.
     */
    public static void copyAssets(Context context, String file, String desPath, ArrayList<String> floderNoChildList) throws Exception {
        if(TextUtils.isEmpty(file) || TextUtils.isEmpty(desPath)){
            return;
        }
        ArrayList<String[]> fileList = new ArrayList<String[]>();
        getAssetsAllFileList(context, file, desPath, floderNoChildList, fileList);
        int count = fileList.size();
        for(int i = 0; i < count; i++){
            String[] info = fileList.get(i);
            copyAsset(context, info[0], info[1]);
        }
    }

    /**
     * Stores data under key in the named private preferences file. A null or empty key is ignored,
     * and commit() writes synchronously before returning.
     */
    public static void saveShareData(Context context, String name, String key, String data){
        if ((key == null) || ("".equals(key))) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, data);
        editor.commit();
    }
    /**
     * Returns an empty string when key has no stored value.
     */
    public static String getShareData(Context context, String name, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }
    public static String getFileDirByUrl(String url){
        String str = url.substring(0, url.lastIndexOf('/') + 1);
        str = str.replaceFirst("://", "/");
        str = str.replace(":", "#0A");
        return str;
    }
    //获取文件版本号
    public static String getGameVer(String filePath){
        // Returns the "gamever" string from the JSON file at filePath, or "" when the file is
        // missing, cannot be read or parsed, or lacks the key. readJson returns null on a parse
        // failure, and null fails the instanceof test, so that case also yields "".
        File file = new File(filePath);
        String gameVer = "";
        if(file.exists()){
            try {
                JSONObject jsonObject = FileUtils.readJson(file);
                if(jsonObject instanceof JSONObject){
                    if(jsonObject == null){
                        return gameVer;
                    }
                    try {
                        gameVer = jsonObject.getString("gamever");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        gameVer = "";
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return gameVer;
    }
    public static int getFileSize(String path){
        return getFileSize(new File(path));
    }
	/**
	 * Returns the byte count that available() reports on a fresh stream, which for a regular file
	 * is its length; a missing file or an I/O error gives 0.
	 */
	public static int getFileSize(File file){
        int nFileSize = 0;
        try {
            if(file.exists()){
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    return inputStream.available();
                }
            }
        } catch (IOException e) {}
        return nFileSize;
    }
}
