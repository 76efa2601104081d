/*
 * Builds the fastjson reply for each bridge call. Success and both failure forms end in one
 * private builder that sets the same three keys, so every reply has the same shape whatever its
 * outcome.
 */
package com.sylelix.uni.umeng.uapp.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The reply of every bridge call: {code, message, data}, code 0 on success.
 */
public class ResultJsonObject {

    public JSONObject returnSuccess(Map<String, Object> data, String message) {
        return result(0, data, message);
    }

    /**
     * A failure with no specific reason gets code -1 and an empty, non-null data map.
     */
    public JSONObject returnFailed(String message) {
        return returnFailed(ErrorEnum.DEFAULT_ERROR, new HashMap<>(), message);
    }

    public JSONObject returnFailed(ErrorEnum code, Map<String, Object> data, String message) {
        return result(code.getCode(), data, message);
    }

    /**
     * A new object is built on each call, so no two replies share state.
     */
    private JSONObject result(int code, Map<String, Object> data, String message) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("message", message);
        json.put("data", data);
        return json;
    }
}
