/*
 * Serializes a MyObj tree into the &-joined token stream that MyData parses. Each value becomes a
 * type tag token followed by its payload. Arrays and dicts write a count and then their elements
 * or key/value pairs recursively. Tokens accumulate in strList across addObject calls, and each
 * call returns everything written so far.
 */
package com.ixlaren.xumingyu.util;

import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SData {
    private List<String> strList = new ArrayList<>();

    public SData() {
    }

    public String addObject(MyObj obj) {
        write(obj);
        return toString();
    }

    private void write(Object data) {  //写数据函数
        if (data instanceof MyObj) {
            MyObj obj = (MyObj) data;
            // Tags without a branch, such as "long", write no tokens at all.
            if (obj.类型.equals("int")) {

                writeInt(obj.getInt());
            } else if (obj.类型.equals("double")) {
                writeDouble(obj.getDouble());
            } else if (obj.类型.equals("boo")) {
                writeBoolean(obj.getBoolean());
            } else if (obj.类型.equals("str")) {
                writeUTF(obj.getString());
            } else if (obj.类型.equals("arr")) {
                writeArray(obj.getList());
            } else if (obj.类型.equals("map")) {
                writeDict(obj.getMap());
            } else if (obj.类型.equals("null")) {
                writeNull();
            } else if (obj.类型.equals("bytes")) {
                writeBytes(obj.getBytes());
            }
        } else {
            if (data instanceof Integer) {
                writeInt((Integer) data);
            } else if (data instanceof String) {
                writeUTF((String) data);
            }
        }
    }

    private void writeInt(int i) {
        strList.add("int");
        strList.add(i + "");
    }

    private void writeDouble(double d) {
        strList.add("double");
        strList.add(d + "");
    }

    private void writeUTF(String str) {
        strList.add("utf");
        // Replacing '&' keeps a string from splitting into extra tokens when it is read back.
        strList.add(str.replace("&", "$"));
    }

    private void writeBoolean(Boolean b) {
        strList.add("bool");
        strList.add(b ? "1" : "0");
    }

    private void writeArray(List list) {
        strList.add("array");
        // For example, a list node holding "a" and 1 writes "array&int&2&utf&a&int&1".
        writeInt(list.size());
        for (int i = 0; i < list.size(); i++) {
            write(list.get(i));
        }
    }

    private void writeDict(HashMap dict) {
        strList.add("dict");
        write(dict.size());
        for (Object key : dict.keySet()) {
            if (key instanceof String) {
                writeUTF(key.toString());
            } else {
                // Non-string keys are written as ints parsed from their text, so a key whose text
                // is not an integer throws NumberFormatException.
                writeInt(Integer.parseInt(key.toString()));
            }
            write(dict.get(key));
        }
    }

    private void writeNull() {

        strList.add("null");
    }

    private void writeBytes(byte[] bytes) {
        strList.add("bytes");
        // Encoded with the same DEFAULT flag that MyData.readBytes decodes with.
        strList.add(Base64.encodeToString(bytes, Base64.DEFAULT));
    }

    @Override
    public String toString() {  //用 & 把各段连接成一个字符串
        String retValue = "";

        for (int i = 0; i < strList.size(); i++) {

            // Only the first token is added without a leading '&'. Tags are never empty, so this
            // check matches the first token alone.
            if("".equals(retValue)){
                retValue +=strList.get(i);
            }else{
                retValue +="&"+strList.get(i);
            }
        }
        return retValue;
    }
}
