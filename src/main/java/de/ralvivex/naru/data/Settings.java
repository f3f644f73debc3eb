/*
 * Reads and writes the sound on/off preference in a private shared-preferences file, storing the
 * boolean as the text "true" or "false".
 */
package de.ralvivex.naru.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

    /**
     * Reassigned on every load or save, so it only holds the handle from the last lookup.
     */
    private SharedPreferences preferences;

    private final String playSoundOption = "PLAY_SOUND_OPTION";

    private final String prefsName = "naruPrefs";

    private String loadUserSettings(Context context, String key, String defaultValue) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    private void saveUserSettings(Context context, String key, String value) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a getPlaySound call right after sees the new value.
        editor.commit();
    }

    public void setPlaySound(Context context, boolean isPlaySound) {
        if (isPlaySound) {
            saveUserSettings(context, playSoundOption, "true");
        } else {
            saveUserSettings(context, playSoundOption, "false");
        }
    }

    public boolean getPlaySound(Context context) {
        // Defaults to on: a missing key yields "true", and any stored text other than "false", in
        // any case, also counts as on.
        return !loadUserSettings(context, playSoundOption, "true").equalsIgnoreCase("false");
    }
}
