/*
 * Wraps two private preference files: the one named by Tag.USER for login data and settings, and a
 * separate one named by Tag.ENCRYPTED_PREFERENCE_KEY that holds only the content key. Getters
 * return fixed defaults when a key is absent: null, -1 or -9999. Writes to the user file use
 * apply, which returns before the disk write, while the key write uses commit, which writes
 * synchronously.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.content.Context;
import android.content.SharedPreferences;

import com.drametro.mobile.mobius_enterprise.app_lms.Tag;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.EncryptionUtils;

/**
 * Reads and writes the "user" preferences that LoginModel fills (loginID, token, id,
 * full_name, isLoggedIn), plus the content encryption key.
 */
public class SharedPreferenceManager {

    private final SharedPreferences mPreferences;
    /**
     * A separate file, so edits to the user file or clearing it leave the content key in place.
     */
    private final SharedPreferences mKeyPreferences;

    public SharedPreferenceManager(Context context) {
        mPreferences = context.getSharedPreferences(Tag.USER, Context.MODE_PRIVATE);
        mKeyPreferences = context.getSharedPreferences(Tag.ENCRYPTED_PREFERENCE_KEY,
                Context.MODE_PRIVATE);
    }

    public String getToken() {
        return mPreferences.getString("token", null);
    }

    /**
     * The logged-in user's id, -1 when nobody has logged in.
     */
    public int getUserID() {
        return mPreferences.getInt("id", -1);
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    /**
     * -9999 (MainActivity.NO_FRAGMENT) when the key is absent.
     */
    public int getInt(String key) {
        return mPreferences.getInt(key, -9999);
    }

    public void setInt(String key, int value) {
        // apply updates the in-memory values at once, so a read right after sees the new value
        // even before it reaches disk.
        mPreferences.edit().putInt(key, value).apply();
    }

    public void setBool(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Makes sure a content encryption key exists (see getEncryptionString).
     */
    public void setEncryptedPreferences(Context context, String token) {
        try {
            // The returned key is discarded; only the side effect of creating and storing it on
            // first use matters.
            getEncryptionString();
        } catch (Exception e) {
            // A failure to generate the key is only logged, so the caller cannot tell. Because
            // nothing was stored, the next getEncryptionString call tries again.
            e.printStackTrace();
        }
    }

    /**
     * The Base64 AES key for downloaded content. It is generated on the first call and kept, so
     * files that DownloadContent encrypts can be decrypted later by UnzipCourseService.
     */
    public String getEncryptionString() throws Exception {
        String key = mKeyPreferences.getString(Tag.ENCRYPTON_KEY, null);
        if (key == null) {
            key = EncryptionUtils.generateKey();
            // commit writes synchronously, so the key is on disk when this method returns.
            mKeyPreferences.edit().putString(Tag.ENCRYPTON_KEY, key).commit();
        }
        return key;
    }
}
