/*
 * Parses the &-separated token stream written by SData back into Java values. Each value is a type
 * tag token followed by its payload tokens. read() walks strList recursively through the shared
 * position cursor and appends each top-level value to content.
 */
package com.ixlaren.xumingyu.util;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyData {
    private static  String  SEPARATOR = "&";
    private static String REPLACEMENT = "?";

    private ArrayList<String> strList = new ArrayList<>();
    private int position = 0;
    public ArrayList<Object> content = new ArrayList<>();

    public MyData(){

    }

    public MyData(String data) {

        String[] strs;
        if(data == null || data.isEmpty()){
            strs = new String[0];
        } else {
            strs = data.split(SEPARATOR);  //按照 & 分割
        }
        strList = new ArrayList<String>(Arrays.asList(strs)); //把split的字符串转成arraylist 然后每个元素为字符串

        // Every read() advances position by at least one token, so the loop ends. A stream that is
        // cut short throws IndexOutOfBoundsException from strList.get.
        while (position < strList.size()) {
            Object obj = read();
            content.add(obj);//能添加各种类型的
        }
    }

    private Object read() {
        Object value = null;
        // Tags other than those listed give null and consume only the tag token, which is also how
        // "null" is read.
        String type = strList.get(position++);
        if (type.equals("int")) {
            value = F.getInt(strList.get(position++));
        } else if (type.equals("utf")) {
            // Strings come back with '$' wherever the writer replaced '&', since nothing here
            // reverses that substitution.
            value = strList.get(position++);
        } else if (type.equals("double")) {
            value = F.getDouble(strList.get(position ++));
        } else if (type.equals("array")) {
            value = readArray();
        } else if (type.equals("bool")) {
            value = strList.get(position++).equals("1");
        } else if (type.equals("null")) {
            // null 类型没有值
        } else if (type.equals("dict")) {
            value = readDict();
        } else if (type.equals("bytes")) {
            value = readBytes();
        }
        return value;
    }

    private List<Object> readArray() {
        List<Object> list = new ArrayList<>();
        // The count is itself a tagged value. For example, "array&int&2&utf&a&bool&1" gives size 2
        // and the list [a, true]. A count with any other tag throws ClassCastException.
        int size = (Integer)read();
        for (int i = 0; i < size; i++) {
            list.add(read());
        }
        return list;
    }

    private Map<Object, Object> readDict() {
        Map<Object,Object> map = new HashMap<>();
        int size = (Integer) read();
        for (int i = 0; i < size; i++) {
            map.put(read(), read());
        }
        return map;
    }

    private byte[] readBytes() {

        return Base64.decode(strList.get(position++), Base64.DEFAULT);
    }
}
