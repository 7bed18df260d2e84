/*
 * Stores single string values in the "DATAHELPER_REPO" preferences store, keyed either by a Key
 * constant's name or by a free string. Both kinds of key share one namespace, so
 * loadFromString("FORCE_FETCH") reads the same entry as load(Key.FORCE_FETCH).
 */
package com.drabeza.android.maisapps.helper;

import android.content.Context;

import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;

public class DataHelper {

  private static final String DATAHELPER_REPO = "DATAHELPER_REPO";

  /**
   * Each constant's name() is its storage key, so renaming a constant loses the values saved under
   * it.
   */
  public static enum Key {
    HIGHLIGHTS_DATA,
    PROFILE_SELECTED,
    APP_LOADED_MILLIS,
    FORCE_FETCH,
    HERMES_TOKEN,
    PACK_INSTALLED,
    PACK_UNINSTALLED,
    TIME_INSTALLED,
    TIME_UNINSTALLED,
  }

  public static String load(Key key, Context context) {
    ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context,
        DATAHELPER_REPO, Context.MODE_PRIVATE);
    String data = null;
    // Null is returned when the store could not be obtained.
    if (complexPreferences != null) {
      data = complexPreferences.getObject(key.name(), String.class);
    }
    return data;
  }

  public static void save(Key key, String data, Context context) {
    ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context,
        DATAHELPER_REPO, Context.MODE_PRIVATE);
    complexPreferences.putObject(key.name(), data);
    complexPreferences.commit();
  }

    public static void remove(Key key, Context context) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context,
                DATAHELPER_REPO, Context.MODE_PRIVATE);
        // Stores an empty string rather than deleting the entry, so afterwards load returns ""
        // instead of null.
        complexPreferences.putObject(key.name(), "");
        complexPreferences.commit();
    }

    public static String loadFromString(String key, Context context) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context,
                DATAHELPER_REPO, Context.MODE_PRIVATE);
        String data = null;
        if (complexPreferences != null) {
            data = complexPreferences.getObject(key, String.class);
        }
        return data;
    }

    public static void saveFromString(String key, String data, Context context) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context,
                DATAHELPER_REPO, Context.MODE_PRIVATE);
        complexPreferences.putObject(key, data);
        complexPreferences.commit();
    }

}
