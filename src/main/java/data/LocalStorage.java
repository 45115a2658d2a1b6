package data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept as one JSON text (see Store) under one key of the app's
 * SharedPreferences. Every Context of the app reads and writes the same record.
 */
public class LocalStorage {

    static final String PREFERENCES_NAME = "podcast_settings";
    static final String KEY_STORE = "store";

    SharedPreferences preferences;

    public LocalStorage(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "{}" when nothing has been written yet.
     */
    public String read() {
        return preferences.getString(KEY_STORE, "{}");
    }

    public void write(String json) {
        // commit writes synchronously on the caller's thread, so a read right after sees this
        // value.
        preferences.edit().putString(KEY_STORE, json).commit();
    }
}
