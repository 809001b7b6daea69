package android.support.b.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences helper, under the name that the track screen calls. Values are Floats.
 */
public final class g {

  public static void a(Context context, String file, String key, Object value) {
    context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putFloat(key, (Float) value)
        .apply();
  }

  public static Object b(Context context, String file, String key, Object defaultValue) {
    SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    return preferences.contains(key) ? Float.valueOf(preferences.getFloat(key, 0f)) : defaultValue;
  }
}
