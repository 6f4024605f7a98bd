/*
 * Starts a course download from the courses list against a stub server and checks how each failure
 * ends. A size check refuses the download before any service starts, and a connectivity check
 * fires on the tap itself. Failures inside DownloadContent leave the row offering Download again
 * with the stored status at 0. Each test gets a fresh StubServer in the Before method and stops it
 * in After. Server data is edited under the data object's lock before the sync that reads it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.courses;

import android.content.Context;
import android.net.ConnectivityManager;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.Tag;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lmsstub.StubServer;

import static com.drametro.mobile.mobius_enterprise.app_lms.courses.CoursesFlow.row;
import static com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Download failures: not enough space, no network, and a server error each end with their message. */
@RunWith(RobolectricTestRunner.class)
public class CourseDownloadErrorTest {
    /**
     * Created anew for every test, so edits to its data never carry over from one test to the
     * next.
     */
    private StubServer s;

    @Before
    public void start() {
        s = AppFlow.startServer();
    }

    @After
    public void stop() {
        s.stop();
    }

    /**
     * Logs in, syncs and opens the courses screen, then taps the row's operation button. The
     * confirmation this raises is left for the caller to answer, so a test can change the device
     * or the key in between.
     */
    private MainActivity tapDownload(String title) throws Exception {
        MainActivity a = CoursesFlow.loginSyncAndOpen(s, CoursesFlow.COURSES);
        AppFlow.tap(row(a, R.id.recyclerViewCourses, title), R.id.operationButton);
        return a;
    }

    @Test
    public void notEnoughSpace() throws Exception {
        // Edits hold the data object's lock because the stub server serves from this same object.
        synchronized (s.data()) {
            s.data().getJSONArray("courses").getJSONObject(0).put("size", "5");
        }
        tapDownload("Workplace Safety");
        // Applied after the tap and before the answer, so the space check made on confirming sees
        // this device. The toast names the shortfall, and no download service is started.
        CoursesFlow.device(512);
        AppFlow.answerYes();
        assertEquals("3.0 MB more memory is needed to download this course.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void noNetwork() throws Exception {
        MainActivity a = CoursesFlow.loginSyncAndOpen(s, CoursesFlow.COURSES);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap itself shows the toast, which is why no confirmation is
        // answered in this test.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppFlow.tap(row(a, R.id.recyclerViewCourses, "Workplace Safety"), R.id.operationButton);
        assertEquals("Please Check Your Internet Connectivity", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void serverError() throws Exception {
        synchronized (s.data()) {
            // An empty contents array leaves the download with nothing to fetch, and the app
            // reports this with the file_not_found_exception string.
            s.data().put("contents", new JSONArray());
        }
        MainActivity a = tapDownload("Workplace Safety");
        AppFlow.answerYes();
        AppFlow.runStarted(DownloadContent.class);
        // the service goes on with any download queued behind the failed one
        assertFalse(shadowOf(AppFlow.lastService).isStoppedBySelf());
        assertEquals(a.getString(R.string.file_not_found_exception), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The row and the stored status are both back to not downloaded, so the user can start the
        // download again.
        assertEquals("Download", text(row(a, R.id.recyclerViewCourses, "Workplace Safety"), R.id.operationButton));
        assertEquals(0, CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", "101").get(0).downloadStatus);
    }

    @Test
    public void unusableKeyEndsTheDownloadOnScreen() throws Exception {
        MainActivity a = tapDownload("Workplace Safety");
        // Replaces the stored key after the tap and before confirming, so DownloadContent runs
        // with this value. The test expects the row and the status to be reset just as after a
        // server error.
        a.getSharedPreferences(Tag.ENCRYPTED_PREFERENCE_KEY, Context.MODE_PRIVATE).edit().putString(Tag.ENCRYPTON_KEY, "").commit();
        AppFlow.answerYes();
        AppFlow.runStarted(DownloadContent.class);
        assertEquals("Download", text(row(a, R.id.recyclerViewCourses, "Workplace Safety"), R.id.operationButton));
        assertEquals(0, CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", "101").get(0).downloadStatus);
    }
}
