/*
 * Computes MD5 digests as 32-character lowercase hex strings, either of a string's bytes or of a
 * file's contents. Empty or unusable input returns an empty string.
 */
package com.briratix;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * Hashes str.getBytes() in the platform default charset. Each digest byte is masked with 0xFF
     * to avoid sign extension and padded to two hex digits, e.g. byte 0x0A gives "a" and then
     * "0a".
     */
    public static String md5Str(String str) {
        if (TextUtils.isEmpty(str)){
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] b = md5.digest(str.getBytes());
            String ret = "";
            for (byte bimg : b) {
                String tempstr = Integer.toHexString(bimg & 0xFF);
                if (tempstr.length() == 1) {
                    ret += "0" + tempstr;
                } else {
                    ret += tempstr;
                }
            }
            return ret;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Streams the file through the digest in 8192-byte chunks so the whole file is never held in
     * memory. A null, missing or non-regular file returns "", as does a read failure, and the
     * stream is closed in finally.
     */
    public static String md5File(File file){
        if(file == null || !file.isFile() || !file.exists()){
            return "";
        }
        String value = "";
        FileInputStream in = null;
        byte [] buffer = new byte[8192];
        try{
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            int len = 0;
            while((len = in.read(buffer)) != -1) {
                md5.update(buffer,0,len);
            }
            byte[] b = md5.digest();
            for (byte bimg : b) {
                String tempstr = Integer.toHexString(bimg & 0xFF);
                if (tempstr.length() == 1) {
                    value += "0" + tempstr;
                } else {
                    value += tempstr;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(null != in){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
