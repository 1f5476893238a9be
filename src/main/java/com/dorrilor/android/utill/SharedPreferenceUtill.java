/*
 * Reads and writes string values in several named private preference files through one shared
 * instance, which keeps the context it was first created with. Village and user beans are split
 * into one key per field and rebuilt the same way, and a missing id makes the getters return null.
 * Location history is kept as a JSON list of village beans under one key, read back through
 * GsonUtill and rewritten whole on each addition.
 */
package com.dorrilor.android.utill;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrilor.android.bean.ActSetLocationVillageBean;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.constant.Constant;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceUtill {
    private static SharedPreferenceUtill instance;
    private Context context;
    private SharedPreferences prefs;
    private final String tag = "SharedPreferenceUtill";

    private SharedPreferenceUtill(Context pContext) {
        context = pContext;
    }

    /**
     * Later calls get the first instance whatever context they pass.
     */
    public static SharedPreferenceUtill getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceUtill(context);
        }
        return instance;
    }

    public void saveAppConfig(String key, String value) {
        // The prefs field is reopened on every call, so it only holds the last file used.
        prefs = context.getSharedPreferences("appConfig",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getAppConfig(String key) {
        prefs = context.getSharedPreferences("appConfig",
                Context.MODE_PRIVATE);
        // Null when the key was never saved.
        String value = prefs.getString(key, null);
        return value;
    }

    public void saveConfigValue(String key, String value, String configName) {
        prefs = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getConfigValue(String key, String configName) {
        prefs = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
        String value = prefs.getString(key, null);
        return value;
    }

    /** 保存社区信息 **/
    public void saveLocationVillage(ActSetLocationVillageBean locationVillage) {
        // Each field is committed on its own, giving four separate writes; getLocationVillage
        // reads the same four keys.
        saveConfigValue("location_id", locationVillage.getLocation_id(),
                "villageConfig");
        saveConfigValue("location_name", locationVillage.getLocation_name(),
                "villageConfig");
        saveConfigValue("city", locationVillage.getCity(),
                "villageConfig");
        saveConfigValue("city_name", locationVillage.getCity_name(), "villageConfig");
    }

    /** 获得社区信息 **/
    public ActSetLocationVillageBean getLocationVillage() {
        ActSetLocationVillageBean locationVillage = new ActSetLocationVillageBean();
        locationVillage.setLocation_name(getConfigValue("location_name",
                "villageConfig"));
        locationVillage.setLocation_id(getConfigValue("location_id",
                "villageConfig"));
        locationVillage.setCity(getConfigValue("city",
                "villageConfig"));
        locationVillage.setCity_name(getConfigValue("city_name", "villageConfig"));

        // The location id alone decides whether a village counts as saved, judged by
        // StringUtill.isEmpty.
        if (StringUtill.isEmpty(locationVillage.getLocation_id())) {
            return null;
        } else {
            return locationVillage;
        }
    }

    /** 保存用户信息 **/
    public void saveUser(UserBean user) {
        saveConfigValue("id", user.getId(), "userConfig");
        saveConfigValue("login_name", user.getLogin_name(), "userConfig");
        saveConfigValue("nick_name", user.getNick_name(), "userConfig");
        saveConfigValue("head_img_url", user.getHead_img_url(), "userConfig");
        saveConfigValue("mobile", user.getMobile(), "userConfig");
    }

    /** 获得用户信息 **/
    public UserBean getUser() {
        UserBean user = new UserBean();
        user.setId(getConfigValue("id", "userConfig"));
        user.setLogin_name(getConfigValue("login_name", "userConfig"));
        user.setNick_name(getConfigValue("nick_name", "userConfig"));
        user.setHead_img_url(getConfigValue("head_img_url", "userConfig"));
        user.setMobile(getConfigValue("mobile", "userConfig"));
        // A null or empty id means no saved user, even if other fields are present.
        if (user.getId() == null || user.getId().equals("")) {
            return null;
        } else {
            return user;
        }

    }

    /** 添加社区到本地 **/
    public void addLocationHistory(ActSetLocationVillageBean lv) {
        if (lv != null) {
            // Null when nothing is stored yet, in which case a new one-item list is made.
            List<ActSetLocationVillageBean> list = getLocationHistory();
            if (list == null) {
                list = new ArrayList<ActSetLocationVillageBean>();
                list.add(lv);
            } else {
                // Duplicates are skipped as judged by contains, which uses the bean's equals.
                if (!list.contains(lv)) {
                    list.add(lv);
                }

            }
            // The whole list is serialised and stored again, replacing the previous JSON.
            String contentValue = new Gson().toJson(list);
            Constant.printLog(tag, "要存到本地的位置历史记录", contentValue);
            saveConfigValue("historyLocation", contentValue,
                    "lastUploadTime");
        }

    }

    /** 获取社区本地位置的列表 **/
    public List<ActSetLocationVillageBean> getLocationHistory() {
        List<ActSetLocationVillageBean> list = new ArrayList<ActSetLocationVillageBean>();


        String contentValue = getConfigValue("historyLocation",
                "lastUploadTime");
        Constant.logInfo(tag, "getLocationHistory", contentValue);
        // No stored value returns null, not an empty list.
        if (!StringUtill.isEmpty(contentValue)) {
            // The anonymous TypeToken subclass carries the element type to Gson, so entries come
            // back as ActSetLocationVillageBean objects.
            list = GsonUtill.fromJsonList(contentValue,
                    new TypeToken<List<ActSetLocationVillageBean>>() {
                    });
        } else {
            Constant.logInfo(tag, "getLocationHistory", "返回空了");
            return null;
        }
        return list;
    }
}
