package com.ixlaren.xumingyu.util;

import java.util.ArrayList;

public class MyBase64 {
    private static String BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    public static byte[] decodeToByteArray(String decodeString) {
        ArrayList<Byte> b = new ArrayList<Byte>();
        ArrayList<Integer> bytes3 = new ArrayList<Integer>();
        bytes3.add(0);
        bytes3.add(0);
        bytes3.add(0);
        bytes3.add(0);
        ArrayList<Integer> bytes4 = new ArrayList<Integer>();
        bytes4.add(0);
        bytes4.add(0);
        bytes4.add(0);
        int i;
        for (i = 0; i < decodeString.length(); i += 4) {
            for (int i2 = 0; i2 < 4 && i + i2 < decodeString.length(); i2++) {
                bytes3.set(i2, BASE64_CHARS.indexOf(decodeString.charAt(i + i2)));
            }
            bytes4.set(0, (bytes3.get(0) << 2) + ((bytes3.get(1) & 0x30) >> 4));
            bytes4.set(1, ((bytes3.get(1) & 0xf) << 4) + ((bytes3.get(2) & 0x3c) >> 2));
            bytes4.set(2, ((bytes3.get(2) & 0x3) << 6) + bytes3.get(3));
            for (int i2 = 0; i2 < bytes4.size() && bytes3.get(i2 + 1) != 64; i2++) {
                int tmp = bytes4.get(i2);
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
