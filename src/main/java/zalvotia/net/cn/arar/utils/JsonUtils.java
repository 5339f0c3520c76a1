/*
 * Converts between JSON text and nested HashMap/ArrayList structures using org.json, and
 * pretty-prints JSON through that same map form. Parsing recurses through object and array
 * helpers, and building recurses back through getJSONObject/getJSONArray. The public methods catch
 * every Throwable and return an empty map or "" instead of throwing.
 */
package zalvotia.net.cn.arar.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {


    /**
     * 将json字符串转成 HashMap
     *
     * @param jsonStr
     * @return
     */
    public HashMap<String, Object> fromJson(String jsonStr) {
        // A null string or invalid JSON lands in the catch and yields an empty map.
        try {
            // A top-level array cannot go into JSONObject, so it is wrapped under the key
            // "fakelist"; "[1,2]" comes back as {fakelist=[1,2]}.
            if (jsonStr.startsWith("[") && jsonStr.endsWith("]")) {
                jsonStr = "{\"fakelist\"" + ":" + jsonStr + "}";
            }
            JSONObject json = new JSONObject(jsonStr);
            return fromJson(json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new HashMap<String, Object>();
    }

    /**
     * Copies every key, turning nested objects into HashMaps and arrays into ArrayLists. Keys
     * whose value is JSONObject.NULL are left out of the map entirely.
     */
    private HashMap<String, Object> fromJson(JSONObject jsonObject) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.opt(key);
            if (JSONObject.NULL.equals(value)) {
                value = null;
            }
            if (value != null) {
                if (value instanceof JSONObject) {
                    value = fromJson((JSONObject) value);
                } else if (value instanceof JSONArray) {
                    value = fromJson((JSONArray) value);
                }
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Unlike the object version, elements equal to JSONObject.NULL are added unchanged, so a list
     * can contain that marker object.
     */
    private ArrayList<Object> fromJson(JSONArray jsonArray) throws JSONException {
        ArrayList<Object> list = new ArrayList<Object>();
        Object object;
        int j = jsonArray.length();
        for (int i = 0; i < j; i++) {
            Object value = jsonArray.opt(i);
            if (value instanceof JSONObject) {
                object = fromJson((JSONObject) value);
                list.add(object);
            } else if (value instanceof JSONArray) {
                object = fromJson((JSONArray) value);
                list.add(object);
            } else {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * 将HashMap生成json字符串
     *
     * @param hM
     * @return
     */
    public String fromHashMap(HashMap<String, Object> hM) {

        // Returns "" if building the JSONObject throws.
        try {
            JSONObject obj = getJSONObject(hM);
            return obj.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only HashMap and ArrayList values are converted recursively; other Map or List types are
     * handed to put unchanged. With Android's org.json, putting a null value removes that key, so
     * null entries do not appear in the output.
     */
    private JSONObject getJSONObject(HashMap<String, Object> hM) throws
            JSONException {
        JSONObject object = new JSONObject();
        Iterator<Map.Entry<String, Object>> iterator =
                hM.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            Object value = entry.getValue();
            if (value instanceof HashMap) {
                value = getJSONObject((HashMap<String, Object>) value);
            } else if (value instanceof ArrayList) {
                value = getJSONArray((ArrayList<Object>) value);
            }
            object.put(entry.getKey(), value);
        }
        return object;
    }

    private JSONArray getJSONArray(ArrayList<Object> arrayList) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        Object object;
        Iterator<Object> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            Object value = iterator.next();
            if (value instanceof HashMap) {
                object = getJSONObject((HashMap<String, Object>) value);
                jsonArray.put(object);
            } else if (value instanceof ArrayList) {
                object = getJSONArray((ArrayList<Object>) value);
                jsonArray.put(object);
            } else {
                jsonArray.put(value);
            }
        }
        return jsonArray;
    }


    /**
     * 将json 字符串格式化
     *
     * @param str
     * @return
     */
    public String format(String str) {
        // Parses str with fromJson, so key order follows HashMap iteration rather than the input,
        // and a top-level array prints as an object with a "fakelist" key.
        try {
            HashMap<String, Object> jsonMap = fromJson(str);
            return format("", jsonMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private String format(String tabStr, HashMap<String, Object> jsonMap) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{\n");
        // Each nesting level indents its entries by one more tab, and the closing brace goes back
        // to the caller's indentation.
        String tabStr_ = tabStr + "\t";
        Iterator<Map.Entry<String, Object>> iterator =
                jsonMap.entrySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            // The comma goes before every entry except the first, so no trailing comma appears.
            if (i > 0) {
                stringBuffer.append(",\n");
            }
            stringBuffer.append(tabStr_);
            Map.Entry<String, Object> item = iterator.next();
            stringBuffer.append('\"');
            stringBuffer.append(item.getKey());
            stringBuffer.append("\":");
            Object value = item.getValue();
            if (value instanceof HashMap) {
                stringBuffer.append(format(tabStr_, (HashMap<String, Object>) value));
            } else if (value instanceof ArrayList) {
                stringBuffer.append(format(tabStr_, (ArrayList<Object>) value));
            } else if (value instanceof String) {
                stringBuffer.append('\"');
                stringBuffer.append(value);
                stringBuffer.append('\"');
            } else {
                stringBuffer.append(value);
            }
            i++;
        }
        // An empty map still gets the newline, so a top-level empty map prints as "{\n\n}".
        stringBuffer.append('\n');
        stringBuffer.append(tabStr);
        stringBuffer.append('}');
        return stringBuffer.toString();
    }

    /**
     * Same layout as the map version, with brackets instead of braces and no keys.
     */
    private String format(String tabStr, ArrayList<Object> jsonList) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[\n");
        String tabStr_ = tabStr + "\t";
        Iterator<Object> iterator = jsonList.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            if (i > 0) {
                stringBuffer.append(",\n");
            }
            stringBuffer.append(tabStr_);
            Object value = iterator.next();
            if (value instanceof HashMap) {
                stringBuffer.append(format(tabStr_, (HashMap<String, Object>) value));
            } else if (value instanceof ArrayList) {
                stringBuffer.append(format(tabStr_, (ArrayList<Object>) value));
            } else if (value instanceof String) {
                stringBuffer.append('\"');
                stringBuffer.append(value);
                stringBuffer.append('\"');
            } else {
                stringBuffer.append(value);
            }
            i++;
        }
        stringBuffer.append('\n');
        stringBuffer.append(tabStr);
        stringBuffer.append(']');
        return stringBuffer.toString();
    }

}
