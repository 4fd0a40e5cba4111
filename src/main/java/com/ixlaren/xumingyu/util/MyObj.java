/*
 * Wraps a value in a tagged node: 类型 holds a short type tag and 值 holds the payload, both set by
 * initF. initF turns Lists into "arr" nodes and Maps into "map" nodes whose entries are themselves
 * MyObj. The getF overloads walk such trees by key and return a "null"-tagged node where a key is
 * missing or the node is a scalar, so chained lookups continue instead of throwing. The typed
 * getters convert the payload or fall back to defaults, and SData reads the tags when serializing.
 */
package com.ixlaren.xumingyu.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MyObj {
    public String 类型;
    public Object 值;

    public MyObj() {
    }

    /**
     * A MyData is unwrapped to its first parsed top-level value, so an empty MyData throws from
     * content.get(0).
     */
    public MyObj(Object obj) {
        if (obj instanceof MyData) {
            MyData myData= (MyData) obj;
            initF(myData.content.get(0));
        } else {
            initF(obj);
        }
    }

    /**
     * Any tag outside the scalar list counts as complex; initF sets only "arr" and "map" beyond
     * these, and both keep a map of MyObj in 值. A null 类型 throws here.
     */
    private boolean is复杂类型() {
        if (类型.equals("str") ||
                类型.equals("int") ||
                类型.equals("long") ||
                类型.equals("double") ||
                类型.equals("boo") ||
                类型.equals("null") ||
                类型.equals("bytes")) {
            return false;
        } else {
            return true;
        }
    }

    public MyObj getF(Object param) {
        Object obj;
        if (is复杂类型()) {
            // For "arr" nodes the keys are Integer indexes plus "长度", so getF(0) finds the first
            // element but getF("0") does not.
            obj = ((Map<Object, Object>) 值).get(param);
            if (obj == null) {
                obj = new MyObj(null);
            }
        } else {
            obj = new MyObj();
            ((MyObj) obj).initF((Object) null);
        }
        return (MyObj) obj;
    }

    /**
     * Each extra argument descends one level, so getF("a", 0) on {a: [x]} returns the x node. A
     * missing step yields a "null" node, and that node answers every further lookup with another
     * "null" node.
     */
    public MyObj getF(Object param1, Object param2) {
        if (is复杂类型()) {
            MyObj obj;
            obj = getF(param1);
            obj = obj.getF(param2);
            return obj;
        }
        MyObj obj = new MyObj();
        obj.initF((Object) null);
        return obj;
    }

    public MyObj getF(Object param1, Object param2, Object param3)  //  获取map对应的里面的key值
    {
        if (is复杂类型()) {
            MyObj obj = getF(param1);                          //获取第一个值map 的值

            obj = obj.getF(param2, param3);

            return obj;
        } else {
            return new MyObj(null);
        }
    }

    public MyObj getF(Object param1, Object param2, Object param3, Object param4) {
        if (is复杂类型()) {
            MyObj obj = getF(param1);

            obj = obj.getF(param2, param3, param4);

            return obj;
        } else {
            return new MyObj(null);
        }
    }

    public void setF(Object param, MyObj obj) {
        // 值 must already be a map, which holds for "arr" and "map" nodes. Putting an index into an
        // "arr" leaves the "长度" entry unchanged, so getLength and getList keep the old count.
        is复杂类型();
        ((Map<Object, MyObj>) 值).put(param, obj);
    }

    public int getLength() {
        // Reads the count that initF stored under "长度". "map" and scalar nodes report 0.
        if (类型.equals("arr")) return getF("长度").getInt();
        else return 0;
    }

    public boolean isNULL() {
        if (类型.equals("null")) {
            return true;
        } else {
            return false;
        }
    }

    public void initF(Object param) {


        // The tag is chosen by runtime class. An unmatched class keeps 值 but leaves 类型 as it was,
        // which is null on a fresh MyObj.
        if (param instanceof Long) {
            类型 = "long";
            值 = param;
        } else if (param instanceof Integer) {
            类型 = "int";
            值 = param;
        } else if (param instanceof Double) {
            类型 = "double";
            值 = param;
        } else if (param instanceof Boolean) {
            类型 = "boo";
            值 = param;
        } else if (param instanceof String) {
            类型 = "str";
            值 = param;
        } else if (param instanceof List || param instanceof ArrayList) {
            // A list becomes an index map, so [a, b] becomes {0: str a, 1: str b, "长度": int 2}.
            类型 = "arr";
            Map<Object, Object> dic = new HashMap<>();
            List<Object> params = (List<Object>) param;
            for (int i = 0; i < params.size(); i++) {
                Object item = params.get(i);
                MyObj temp = new MyObj();
                temp.initF(item);
                dic.put(i, temp);
            }
            dic.put("长度", new MyObj(params.size()));
            值 = dic;
        } else if (param == null) {
            类型 = "null";
            值 = param;
        } else if (param instanceof Map) {
            // Keys are kept as given, and only the values are wrapped, recursing through the
            // constructor.
            类型 = "map";
            Map<Object, Object> dic = new HashMap<>();
            Map<Object, Object> temp = (Map<Object, Object>) param;
            for (Object key : temp.keySet()) {
                Object item = temp.get(key);
                MyObj obj = new MyObj(item);
                dic.put(key, obj);
            }
            值 = dic;
        } else if (param instanceof byte[]) {
            类型 = "bytes";
            值 = param;
        } else {
            值 = param;  //未知类型只保存值，类型不变
        }


    }

    /**
     * Java picks this overload over initF(Object) when the argument's static type is byte[]. It
     * sets the same tag that the Object overload gives.
     */
    public void initF(byte[] bytes) {
        类型 = "bytes";
        值 = bytes;
    }

    @Override
    public boolean equals(Object other) {
        // Two nodes are equal only when their tags are the same and Objects.deepEquals holds for
        // the payloads, so byte arrays compare by content.
        if (other instanceof MyObj) {
            MyObj my = (MyObj) other;
            if(my.类型 != 类型){

                return  false;
            }
            else
            {
                return  Objects.deepEquals(值, my.值);
            }
        } else if (other instanceof Double) {
            if (类型.equals("double")) {
                if(other.equals(值))
                {
                    return  true;
                }
                else
                {
                    return  false;
                }
            }
            else
            {
                return false;
            }
        } else if (other instanceof Integer) {
            if (类型.equals("int")) {
                if(other.equals(值))
                {
                    return  true;
                }
                else
                {
                    return  false;
                }
            }
            else
            {
                return false;
            }
        } else if (other instanceof Boolean) {
            if (类型.equals("boo")) {
                if(other.equals(值))
                {
                    return  true;
                }
                else
                {
                    return  false;
                }
            }
            else
            {
                return false;
            }
        } else if (other instanceof String) {
            if (类型.equals("str")) {

                if(other.equals(值))
                {
                    return  true;
                }
                else
                {
                    return  false;
                }
            }
            else
            {
                return false;
            }
        }
        else if (other instanceof List) {
            return false;
        }
        else if(other==null)
        {
            if (类型.equals("null")) {
                return  true;
            }
            else
            {
                return false;
            }
        }
        else if(other instanceof  Map)
        {
        }

        return false;
    }

    public int getInt() {
        if (类型.equals("int")) {
            return (Integer) 值;
        } else if (类型.equals("double")) {
            // The cast truncates toward zero, so 3.9 gives 3 and -3.9 gives -3. "long" and all
            // other tags give 0.
            double v= (Double) 值;
            return (int) v;
        } else {
            return 0;
        }
    }

    public Double getDouble() {
        if (类型.equals("double")) {
            return  (Double) 值;
        } else if (类型.equals("int")) {
                return (0.0+(Integer) 值);
        } else {
            return 0.0;
        }
    }

    public String getString() {
        return 类型.equals("str")?(String) 值:类型.equals("int")?Integer.toString((int) 值):类型.equals("double")?Double.toString((double) 值):null;   //获取字符串
    }

    public Boolean getBoolean() {
        if (类型.equals("boo")) {
            return (Boolean) 值;
        } else {
            return false;
        }
    }

    public HashMap<Object, Object> getMap() {
        // The cast holds because initF builds the payload of every "map" node as a HashMap.
        return 类型.equals("map")?(HashMap<Object, Object>) 值:null;  //获取字典类型
    }

    public ArrayList<MyObj> getList() {
       if (类型.equals("arr")) {
            ArrayList<MyObj> tempList = new ArrayList<MyObj>();
            // Each element is fetched by its Integer index, so the result holds one MyObj for each
            // index from 0 to 长度 minus one.
            int len = getLength();
            for (int i = 0; i < len; i++) {
                tempList.add(getF(i));
            }
            return tempList;
        } else {
            return null;
        }
    }

    public byte[] getBytes() {
        if (类型.equals("bytes")) {
            return (byte[]) 值;
        } else {
            return new byte[0];
        }
    }
}
