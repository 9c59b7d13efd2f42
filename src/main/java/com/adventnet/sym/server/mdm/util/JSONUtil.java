/*
 * Converts between org.json values and Java collections through a lazily created shared instance;
 * none of the methods keep state between calls.
 */
package com.adventnet.sym.server.mdm.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

    private static JSONUtil jsonUtil = null;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized JSONUtil getInstance() {
        if (jsonUtil == null) {
            jsonUtil = new JSONUtil();
        }
        return jsonUtil;
    }

    /**
     * Top-level keys with their values as text; nested objects and arrays keep their JSON text.
     */
    public HashMap<String, String> ConvertJSONObjectToHash(JSONObject jsonObject) {
        HashMap<String, String> hashMap = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            // JSONObject.NULL becomes a real null; a number such as 5 becomes "5" through
            // String.valueOf.
            hashMap.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
        }
        return hashMap;
    }

    public List<Long> convertLongJSONArrayTOList(JSONArray jsonArray) {
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // getLong throws for an element that is not a number, so one bad entry fails the whole
            // conversion.
            list.add(jsonArray.getLong(i));
        }
        return list;
    }

    /**
     * Appends to the given array and returns that same array.
     */
    public JSONArray appendObjectToJSONArray(JSONArray jsonArray, JSONObject jsonObject) {
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    public JSONArray convertListToJSONArray(List list) {
        JSONArray jsonArray = new JSONArray();
        for (Object value : list) {
            // The list must not be null; elements are added unchanged, in list order.
            jsonArray.put(value);
        }
        return jsonArray;
    }
}
