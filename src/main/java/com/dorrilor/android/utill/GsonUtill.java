package com.dorrilor.android.utill;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson的用法，JSON对象转具体实体类，集合类
 */
public class GsonUtill {
    /**
     * Builds a new Gson for each call and returns null when json is null.
     */
    public static <T> T fromJson2(String json, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    /**
     * 返回一个集合
     *
     * @param typeToken 传一个类型TypeToken的集合
     */
    public static List fromJsonList(String json, TypeToken typeToken) {
        Gson gson = new Gson();
        return gson.fromJson(json, typeToken.getType());
    }
}
