/*
 * Stores and reads arbitrary objects in a named SharedPreferences file by turning them into Gson
 * JSON strings. putObject only stages a string in the instance's single editor, so commit must be
 * called before getObject on any instance sees the value.
 */
package com.drabeza.hermes.sdk.impl.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences that hold objects as Gson JSON. Changes are kept in an editor until commit.
 */
public class ComplexPreferences {

    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object object) {
        editor.putString(key, GSON.toJson(object));
    }

    public void commit() {
        editor.commit();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        // A stored value is turned back by Gson into the requested class; text that isn't valid
        // JSON for that class makes fromJson throw.
        return json == null ? null : GSON.fromJson(json, type);
    }
}
