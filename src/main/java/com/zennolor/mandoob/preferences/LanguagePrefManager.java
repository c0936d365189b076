package com.zennolor.mandoob.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app language ("ar" or "en"), in a file of its own so that logging out keeps it. Java, so
 * that callers may use both appLanguage and getAppLanguage().
 */
public class LanguagePrefManager {
    private static final String PREF_NAME = "mandoob_language";
    private static final String APP_LANGUAGE = "app_language";
    private final SharedPreferences mSharedPreferences;

    public LanguagePrefManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** "ar" when no language is stored. */
    public String getAppLanguage() {
        // Any stored string comes back unchecked and is handed to setConfig as a locale.
        return mSharedPreferences.getString(APP_LANGUAGE, "ar");
    }

    public void setAppLanguage(String language) {
        // apply() writes to disk later, but a read right after already sees the new value.
        mSharedPreferences.edit().putString(APP_LANGUAGE, language).apply();
    }
}
