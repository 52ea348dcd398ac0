/*
 * Stores app data in SharedPreferences. Typed get and set methods read and write single keys in
 * one private preference file, opened in the constructor. The place history is kept apart, as one
 * JSON list under a single key in its own file. Each setter commits synchronously, so the value is
 * written once the call returns, and readers give false, 0 or an empty string for a key that is
 * absent. clearAllSP wipes only the main file and leaves the place history.
 */
package com.milador.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milador.bean.PlaceHistoryBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private static final String PREF_NAME = "holandTaxiApp";

    /**
     * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    private int PRIVATE_MODE = 0;

    private Context objContext;
    private SharedPreferences objPreferences;
    private SharedPreferences.Editor objEditor;

    public SessionManager(Context context) {
        this.objContext = context;
        objPreferences = objContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
    }

    public void clearAllSP() {
        objEditor = objPreferences.edit();
        objEditor.clear();
        objEditor.commit();
    }

    public boolean getBooleanDetail(String key) {
        boolean val = false;
        objEditor = objPreferences.edit();
        val = objPreferences.getBoolean(key, false);
        objEditor.commit();
        return val;
    }

    public int getIntDetail(String key) {
        int val = 0;
        objEditor = objPreferences.edit();
        val = objPreferences.getInt(key, 0);
        objEditor.commit();
        return val;
    }

    //place history
    public List<PlaceHistoryBean> getStringArrayPref(Context context) {
        List<PlaceHistoryBean> arrayData = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("place_history",
                Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("myJson", "");
        // No saved history reads as an empty list; otherwise Gson rebuilds it through a TypeToken,
        // since a plain List class would lose the element type.
        if (json.isEmpty()) {
            arrayData = new ArrayList<>();
        } else {
            Type type = new TypeToken<List<PlaceHistoryBean>>() {
            }.getType();
            arrayData = gson.fromJson(json, type);
        }
        return arrayData;
    }

    public String getStringDetail(String key) {
        String val = "";
        objEditor = objPreferences.edit();
        val = objPreferences.getString(key, "");
        objEditor.commit();
        return val;
    }

    public void setBooleanDetail(String key, Boolean val) {
        objEditor = objPreferences.edit();
        objEditor.putBoolean(key, val);
        objEditor.commit();
    }

    public void setIntDetail(String key, int val) {
        objEditor = objPreferences.edit();
        objEditor.putInt(key, val);
        objEditor.commit();
    }

    public void setStringArrayPref(Context context, List<PlaceHistoryBean> listData) {
        SharedPreferences prefs = context.getSharedPreferences("place_history",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // The whole list is serialised and replaces the earlier value, so callers must pass the
        // full history each time.
        String json = gson.toJson(listData);
        editor.putString("myJson", json);
        editor.commit();
    }

    public void setStringDetail(String key, String val) {
        objEditor = objPreferences.edit();
        objEditor.putString(key, val);
        objEditor.commit();
    }
}
