package com.dorrilor.android.utill;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson的用法，JSON对象转具体实体类，集合类
 */
public class GsonUtill {
    /**
     * Builds a new Gson for each call and returns null when eJson is null.
     */
    public static <T> T fromJson2(String eJson, Class<T> e) {
        Gson gson = new Gson();
        T act = gson.fromJson(eJson, e);
        return act;
    }

    /**
     * 返回一个集合
     *
     * @param e     传一个类型TypeToken的集合
     */
    public static List fromJsonList(String eJson, TypeToken e) {
        Gson gson = new Gson();
        List act = gson.fromJson(eJson, e.getType());
        return act;
    }
}
