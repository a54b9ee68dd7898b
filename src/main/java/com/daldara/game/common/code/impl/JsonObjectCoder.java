/*
 * Decodes JSON object text into a map of its top-level members. It returns the caller's fallback
 * for null input or for text that does not parse as an object.
 */
package com.daldara.game.common.code.impl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON 对象文本转 Map：只展开顶层，嵌套的值保持 JSONObject / JSONArray。
 */
public class JsonObjectCoder {

    /**
     * @param fallback 文本不是 JSON 对象时返回的值
     */
    public Map<String, Object> decode(String json, Map<String, Object> fallback) {
        if (json == null) {
            return fallback;
        }
        JSONObject object;
        try {
            object = new JSONObject(json.trim());
        } catch (JSONException e) {
            return fallback;
        }
        // LinkedHashMap keeps the order that keys() yields; a JSON null is stored as
        // JSONObject.NULL, not as Java null.
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            map.put(name, object.opt(name));
        }
        return map;
    }
}
