package com.ixlaren.xumingyu.util;

import java.security.MessageDigest;

public class Md5 {
    /**
     * The MD5 of the bytes as lowercase hex, or null when MD5 is not available.
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
