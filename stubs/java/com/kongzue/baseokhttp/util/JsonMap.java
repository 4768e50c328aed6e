// Stand-in for BaseOkHttpX's JsonMap (no registry serves that library): a JSON object as an ordered map.
package com.kongzue.baseokhttp.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonMap extends LinkedHashMap<String, Object> {

    public JsonMap() {
    }

    /** Parses a JSON object text; nested objects and arrays become JsonMap and JsonList. */
    public JsonMap(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, fromJson(object.get(key)));
        }
    }

    static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return new JsonMap(value.toString());
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JsonList list = new JsonList();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public JsonMap set(String key, Object value) {
        put(key, value);
        return this;
    }

    /** Null for an absent or null value. */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /** 0 for an absent value or one that is no number. */
    public int getInt(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : value != null && "true".equalsIgnoreCase(value.toString().trim());
    }

    /** Null when the key holds no object. */
    public JsonMap getJsonMap(String key) {
        Object value = get(key);
        return value instanceof JsonMap ? (JsonMap) value : null;
    }

    /** Null when the key holds no array. */
    public JsonList getList(String key) {
        Object value = get(key);
        return value instanceof JsonList ? (JsonList) value : null;
    }

    @Override
    public String toString() {
        return toJson(this);
    }

    static String toJson(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (out.length() > 1) {
                    out.append(',');
                }
                out.append(JSONObject.quote(String.valueOf(entry.getKey()))).append(':').append(toJson(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                if (out.length() > 1) {
                    out.append(',');
                }
                out.append(toJson(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return JSONObject.quote(value.toString());
    }
}
