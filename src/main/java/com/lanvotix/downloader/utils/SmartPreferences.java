/*
 * Typed access to default SharedPreferences, one key per value. Writes use apply, so they are
 * visible to later reads right away while the disk write happens in the background. When a key is
 * unset, the tokens read as null, hd_thumb as false, saf_tutorial as true, and save_path as the
 * public Music folder. tree_uri and copy_file have setters only here.
 */
package com.lanvotix.downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class SmartPreferences {

    private SharedPreferences prefs;

    public SmartPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String get_oauth_token() {
        return prefs.getString("oauth_token", null);
    }

    public void update_oauth_token(String oauth_token) {
        prefs.edit().putString("oauth_token", oauth_token).apply();
    }

    public String get_oauth_token_secret() {
        return prefs.getString("oauth_token_secret", null);
    }

    public void update_oauth_token_secret(String oauth_token_secret) {
        prefs.edit().putString("oauth_token_secret", oauth_token_secret).apply();
    }

    public boolean getHDThumb() {
        return prefs.getBoolean("hd_thumb", false);
    }

    public void updateHDThumb(boolean hdThumb) {
        prefs.edit().putBoolean("hd_thumb", hdThumb).apply();
    }

    public String getSavePath() {
        // The default path is worked out on each call while save_path is unset, rather than
        // stored.
        return prefs.getString("save_path", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
    }

    public void updateSavePath(String savePath) {
        prefs.edit().putString("save_path", savePath).apply();
    }

    public boolean getSAFtutorial() {
        return prefs.getBoolean("saf_tutorial", true);
    }

    public void updateTreeUri(String treeUri) {
        prefs.edit().putString("tree_uri", treeUri).apply();
    }

    public void updateCopyFile(boolean copyFile) {
        prefs.edit().putBoolean("copy_file", copyFile).apply();
    }

}//end class
