/*
 * Typed access to a single private SharedPreferences file named "shared", which holds general keys
 * and a few fixed flags. Every setter writes through commit(), which writes synchronously, so the
 * value is stored before the call returns. When a key is unset, the getters return "" for strings,
 * 0 for longs and the font, true for generic booleans and the how-to and auto-sound flags, and
 * false for terms acceptance.
 */
package com.cydavo.qr.code.creator.grdp;

import android.content.Context;
import android.content.SharedPreferences;

public class PakPreferenceManager {
    SharedPreferences preferences;

    String preferName = "shared";
    private static String SHOW_HOW_TO_LESSON = "SHOW_HOW_TO_LESSON";
    private static String SHOW_HOW_TO_EXAM = "SHOW_HOW_TO_EXAM";
    private static String AUTO_SOUND = "AUTO_SOUND";
    /**
     * Used as preference keys by saveTheme and saveFont rather than holding the values themselves.
     */
    public static String theme = "theme";
    public static String font = "font";
    private static final String ACCEPTED = "ACCEPTED";

    public PakPreferenceManager(Context context) {
        // The file name is fixed, so every instance, whatever context it was built from, reads and
        // writes the same store.
        preferences = context.getSharedPreferences(preferName, Context.MODE_PRIVATE);
    }

    public String getPreference(String key) {
        return preferences.getString(key, "");
    }

    public long getLongPreference(String key) {
        return preferences.getLong(key, 0);
    }

    /**
     * The default is true, so a flag that was never saved reads as enabled.
     */
    public boolean getBooleanPreference(String key) {
        return preferences.getBoolean(key, true);
    }

    public void savePreference(String key, boolean value) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public void saveTheme(int key) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(theme, key);
        edit.commit();
    }

    public void saveFont(int key) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(font, key);
        edit.commit();
    }

    public int getFont() {
        return preferences.getInt(font, 0);
    }

    public void savePreference(String key, String value) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Overloads are chosen by the argument's static type: savePreference("k", 5) widens the int to
     * long and lands here, so it must be read back with getLongPreference.
     */
    public void savePreference(String key, long value) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public boolean showHowToLession() {
        return preferences.getBoolean(SHOW_HOW_TO_LESSON, true);
    }

    public void setHowToLession(boolean show) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(SHOW_HOW_TO_LESSON, show);
        edit.commit();
    }

    public boolean showHowToExam() {
        return preferences.getBoolean(SHOW_HOW_TO_EXAM, true);
    }

    public void setHowToExam(boolean show) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(SHOW_HOW_TO_EXAM, show);
        edit.commit();
    }

    public boolean getAutoSound() {
        return preferences.getBoolean(AUTO_SOUND, true);
    }

    public void setAutoSound(boolean show) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(AUTO_SOUND, show);
        edit.commit();
    }


    /**
     * The default is false, so terms count as not accepted until setTermsAccepted(true) has been
     * called.
     */
    public boolean isTermsAccepted() {
        return preferences.getBoolean(ACCEPTED, false);
    }

    public void setTermsAccepted(boolean show) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(ACCEPTED, show);
        edit.commit();
    }

}
