/*
 * Persists small app flags and values in the default shared preferences of the given Context. Each
 * typed put overload opens an editor, writes one key and commits synchronously. Each typed getter
 * reads a key and returns the caller's fallback when the key is missing. The show-once checks read
 * a flag that defaults to true and then store false, so each returns true on its first call only,
 * until the preferences are cleared. The session count and notification history use the same
 * store, and every call takes a Context, since the class keeps no reference to the store between
 * calls.
 */
package com.dordatix.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class Preferences {

    /*
    * Keys */


    public static class Keys {
        /**
         * Nested private constants are still visible to the enclosing class, so the wrappers here
         * can use them. Outside code passes raw key strings instead, as User does with
         * "SessionToken".
         */
        private static final String UserWallpaperPathKey = "UserWallpaperPathKey";

        private static final String FreshInstallation = "FreshInstallation";
        private static final String ShowSuggestShare = "ShowSuggestShare";
        private static final String ShowSetDefaultWallpaper ="ShowSetDefaultWallpaper";

        private static final String SessionCount ="SessionCount";

        private static final String NotificationsHistory = "NotificationsHistory";
    }

    /**
     * A missing key reads as true. When it is true, false is written before returning, so the
     * first call after install returns true and every later call returns false.
     */
    public static boolean isFreshInstall(Context c){
        boolean toShow = getBoolean(c,Keys.FreshInstallation,true);
        if(toShow) {
            put(c,Keys.FreshInstallation,false);
        }

        return toShow;
    }

    public static boolean isToShowSuggestShare(Context c){
        boolean toShow = getBoolean(c,Keys.ShowSuggestShare,true);
        if(toShow) {
            put(c,Keys.ShowSuggestShare,false);
        }

        return toShow;
    }

    public static boolean isToShowSetDefaultWallpaper(Context c){
        boolean toShow = getBoolean(c,Keys.ShowSetDefaultWallpaper,true);
        if(toShow) {
            put(c,Keys.ShowSetDefaultWallpaper,false);
        }

        return toShow;
    }

    public static int getSessionCount(Context c){
        return getInt(c,Keys.SessionCount,0);
    }
    /**
     * Read, add one, write back. On an empty store the default 0 becomes 1, so the first call
     * saves 1.
     */
    public static void inclementSessionCount(Context c){

        int currentCount = getInt(c,Keys.SessionCount,0) ;
        currentCount ++;

        put(c,Keys.SessionCount,currentCount);
    }



    public static Set<String> getNotificationHistory(Context c){
        // An empty default means callers get an empty, modifiable set rather than null when
        // nothing is stored yet.
        return getSet(c,Keys.NotificationsHistory,new HashSet<String>());
    }

    public static void SaveNotificationHistory(Context c,Set<String> value) {
        put(c, Keys.NotificationsHistory, value);
    }








    /*
    *
    *  Static methods
    *
    * */

    public static void put(Context c,String key, int value) {
        SharedPreferences.Editor e = getEditor(c);
        e.putInt(key, value);
        // commit blocks the calling thread until the write is on disk, and its boolean result is
        // not checked.
        e.commit();
    }

    public static void put(Context c,String key, boolean val) {
        SharedPreferences.Editor e = getEditor(c);
        e.putBoolean(key, val);
        e.commit();
    }

    public static void put(Context c,String key, String val) {
        SharedPreferences.Editor e =  getEditor(c);
        e.putString(key, val);
        e.commit();
    }

    public static void put(Context c,String key, float val) {
        SharedPreferences.Editor e =  getEditor(c);
        e.putFloat(key, val);
        e.commit();
    }

    public static void put(Context c,String key, long val) {
        SharedPreferences.Editor e =  getEditor(c);
        e.putLong(key, val);
        e.commit();
    }

    public static void put(Context c,String key, Set<String> val) {
        SharedPreferences.Editor e =  getEditor(c);
        // The set is copied before it is handed to the editor, so later changes to the caller's
        // set do not alter what gets written.
        e.putStringSet(key, new HashSet<>(val));
        e.commit();
    }

    public static long getLong(Context c,String key, long _default) {
        return getSharedPreferences(c).getLong(key, _default);
    }

    public static float getFloat(Context c,String key, float _default) {
        return getSharedPreferences(c).getFloat(key, _default);
    }

    public static String getString(Context c,String key, String _default) {
        return getSharedPreferences(c).getString(key, _default);
    }

    public static int getInt(Context c,String key, int _default) {
        return getSharedPreferences(c).getInt(key, _default);
    }

    public static Set getSet(Context c,String key, Set<String> _default) {
        // The set from getStringSet is wrapped in a new HashSet, giving the caller an independent
        // copy they can modify. If the key is missing and the default is null, the HashSet
        // constructor throws NullPointerException.
        return new HashSet<>(getSharedPreferences(c).getStringSet(key, _default));
    }


    public static boolean getBoolean(Context c,String key, boolean _default) {
        return getSharedPreferences(c).getBoolean(key, _default);
    }



    public static void deleteWithKey(Context c,String key) {
        SharedPreferences settings = getSharedPreferences(c);
        // The editor is opened and committed only when the key exists, so deleting a missing key
        // writes nothing.
        if (settings.contains(key)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public static SharedPreferences.Editor getEditor(Context c) {
        return getSharedPreferences(c).edit();
    }

    public static SharedPreferences getSharedPreferences(Context c) {
        // Every read and write here uses the app-wide default preferences file, so these keys
        // share one namespace with any other PreferenceManager user.
        return PreferenceManager.getDefaultSharedPreferences(c);
    }
}
