/*
 * Decodes a Base64 string four characters at a time into bytes. Each character is replaced by its
 * index in BASE64_CHARS, where '=' sits at index 64 and marks padding.
 */
package com.ixlaren.xumingyu.util;

import java.util.ArrayList;

public class MyBase64 {
    private static String BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    public static byte[] decodeToByteArray(String decodeString) {
        ArrayList<Byte> b = new ArrayList<Byte>();
        ArrayList<Integer> charIndexes = new ArrayList<Integer>();
        charIndexes.add(0);
        charIndexes.add(0);
        charIndexes.add(0);
        charIndexes.add(0);
        ArrayList<Integer> decodedBytes = new ArrayList<Integer>();
        decodedBytes.add(0);
        decodedBytes.add(0);
        decodedBytes.add(0);
        int i;
        for (i = 0; i < decodeString.length(); i += 4) {
            for (int i2 = 0; i2 < 4 && i + i2 < decodeString.length(); i2++) {
                // A final group shorter than four characters keeps the indexes left from the
                // previous group in its missing slots. Characters outside the table give -1 from
                // indexOf.
                charIndexes.set(i2, BASE64_CHARS.indexOf(decodeString.charAt(i + i2)));
            }
            decodedBytes.set(0, (charIndexes.get(0) << 2) + ((charIndexes.get(1) & 0x30) >> 4));
            decodedBytes.set(1, ((charIndexes.get(1) & 0xf) << 4) + ((charIndexes.get(2) & 0x3c) >> 2));
            decodedBytes.set(2, ((charIndexes.get(2) & 0x3) << 6) + charIndexes.get(3));
            // Byte i2 is emitted only while character i2+1 is not '='. For "QQ==" the indexes are
            // 16, 16, 64, 64, which gives byte 65, and the loop then stops at the first '='.
            for (int i2 = 0; i2 < decodedBytes.size() && charIndexes.get(i2 + 1) != 64; i2++) {
                int tmp = decodedBytes.get(i2);
                b.add((byte) tmp);
            }
        }
        byte[] bytes = new byte[b.size()];
        for (i = 0; i < bytes.length; i++) {
            bytes[i] = b.get(i);
        }
        return bytes;
    }

}
