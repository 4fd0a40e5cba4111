package com.ixlaren.xumingyu.util;

/**
 * Number parsing for the values that MyData reads.
 */
public class F {
    public static Integer getInt(String str) {
        return Integer.valueOf(str);
    }

    public static Double getDouble(String str) {
        return Double.valueOf(str);
    }
}
