// Stand-in for BaseOkHttpX's JsonList (no registry serves that library): a JSON array as a list.
package com.kongzue.baseokhttp.util;

import java.util.ArrayList;

public class JsonList extends ArrayList<Object> {

    public String getString(int index) {
        Object value = get(index);
        return value == null ? null : value.toString();
    }

    /** Null when the element is no object. */
    public JsonMap getJsonMap(int index) {
        Object value = get(index);
        return value instanceof JsonMap ? (JsonMap) value : null;
    }

    @Override
    public String toString() {
        return JsonMap.toJson(this);
    }
}
