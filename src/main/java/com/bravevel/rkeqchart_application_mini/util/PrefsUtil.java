/*
 * Both calls open the same private file by name. apply() writes to disk in the background, but a
 * read right after it already returns the new value from memory.
 */
package com.bravevel.rkeqchart_application_mini.util;

import android.content.Context;

/**
 * Stores and reads float values in a named preferences file.
 */
public final class PrefsUtil {

  public static void putFloat(Context context, String file, String key, float value) {
    context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
  }

  public static float getFloat(Context context, String file, String key, float defaultValue) {
    return context.getSharedPreferences(file, Context.MODE_PRIVATE).getFloat(key, defaultValue);
  }
}
