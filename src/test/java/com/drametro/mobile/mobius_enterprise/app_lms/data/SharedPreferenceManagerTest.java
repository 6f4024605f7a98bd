package com.drametro.mobile.mobius_enterprise.app_lms.data;

import android.content.Context;

import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The keys and defaults the jobs rest on: the login's "user" file, and one encryption key shared
 * by the download and unzip services.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceManagerTest {

    @Test
    public void readsWhatLoginWritesAndKeepsOneEncryptionKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceManager before = new SharedPreferenceManager(context);
        assertEquals(-1, before.getUserID());
        assertEquals(-9999, before.getInt("fragment"));
        assertNull(before.getToken());

        // as LoginModel.saveUserPreference writes it
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("loginID", "alice").putString("token", "t1").putInt("id", 7).apply();
        SharedPreferenceManager after = new SharedPreferenceManager(context);
        assertEquals(7, after.getUserID());
        assertEquals("t1", after.getToken());
        assertEquals("alice", after.getString("loginID"));

        // DownloadContent and UnzipCourseService each build their own manager
        after.setEncryptedPreferences(context, after.getToken());
        SharedPreferenceManager other = new SharedPreferenceManager(context);
        other.setEncryptedPreferences(context, other.getToken());
        assertEquals(after.getEncryptionString(), other.getEncryptionString());
        assertEquals(32, android.util.Base64.decode(other.getEncryptionString(), android.util.Base64.DEFAULT).length);
    }
}
