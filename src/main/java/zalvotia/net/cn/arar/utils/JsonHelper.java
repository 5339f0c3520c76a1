/*
 * Wraps Gson to turn objects into JSON text and back, including JSON arrays of objects into a
 * typed ArrayList.
 */
package zalvotia.net.cn.arar.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonHelper {

    /**
     * 将对象转换成json
     *
     * @param object
     * @return
     */
    public static String toJsonString(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * 将json转成object
     *
     * @param json
     * @param cls
     * @param <T>
     * @return
     */
    public static <T> T transToObject(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }

    /**
     * 将json数组转成list
     *
     * @param jsonstr
     * @param cls
     * @param <T>
     * @return
     */
    public static <T> ArrayList<T> jsonToArrayList(String jsonstr, Class<T> cls) {
        // The array is read as a list of JsonObject first, and each element is then converted to
        // cls separately. This avoids needing a generic type token for T. Every element must be a
        // JSON object for this step to succeed.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(jsonstr, type);

        ArrayList<T> arrayList = new ArrayList<>();
        for (JsonObject jsonObject : jsonObjects) {
            arrayList.add(new Gson().fromJson(jsonObject, cls));
        }
        return arrayList;
    }


}
