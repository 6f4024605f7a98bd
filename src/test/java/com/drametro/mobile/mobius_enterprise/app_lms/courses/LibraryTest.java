/*
 * Drives the public digital library screen against a fresh stub server in each test. The helper
 * openLibrary logs in without a sync, opens the library and waits until the recycler has items.
 * The tests then click category and course rows and check back-button visibility, the unzipped
 * files, the player's URL, the server's click count and toasts. Whenever a test reads or changes
 * the server's JSON it holds the lock on s.data(). In the tests that download, the confirmation
 * answer must come before the services are run, because the services have nothing started until
 * then.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.courses;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import lmsstub.StubServer;

import static com.drametro.mobile.mobius_enterprise.app_lms.courses.CoursesFlow.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The public digital library lists categories and courses from the server, opens a
 * category and goes back up; a library course downloads, opens untracked, and its open is counted.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * A new stub server per test, created in start and stopped in stop.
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

    private MainActivity openLibrary() throws Exception {
        return listed(CoursesFlow.loginSyncAndOpen(s, CoursesFlow.LIBRARY));
    }

    /**
     * Waits, with a limit of 10000, until the library adapter holds at least one item. The same
     * activity is returned so the call can wrap the others.
     */
    private static MainActivity listed(MainActivity a) {
        AppFlow.waitFor(() -> ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.recycler_view_library))
                .getAdapter().getItemCount() > 0, 10000);
        return a;
    }

    @Test
    public void browsesCategoriesAndGoesBackUp() throws Exception {
        MainActivity a = openLibrary();
        // row fails when no row has the title, so this line asserts that the course is listed at
        // the top level.
        row(a, R.id.recycler_view_library, "Safety Refresher");
        View back = a.findViewById(R.id.backLibrary);
        assertEquals(View.GONE, back.getVisibility());

        AppFlow.click(row(a, R.id.recycler_view_library, "Handbooks"));
        // Waits for exactly 2 items: the category's two children, which are checked by title next.
        AppFlow.waitFor(() -> ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.recycler_view_library))
                .getAdapter().getItemCount() == 2, 10000);
        row(a, R.id.recycler_view_library, "Safety Posters");
        row(a, R.id.recycler_view_library, "Employee Handbook");
        assertEquals(View.VISIBLE, back.getVisibility());

        // The back button returns to the top level. There the category and the course are both
        // listed again, and the button is hidden.
        AppFlow.click(back);
        AppFlow.idle(100);
        row(a, R.id.recycler_view_library, "Handbooks");
        row(a, R.id.recycler_view_library, "Safety Refresher");
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void libraryCourseDownloadsOpensAndIsCounted() throws Exception {
        MainActivity a = openLibrary();
        // The operation button asks for confirmation first. Only the yes answer starts the
        // download that runDownload then runs.
        AppFlow.tap(row(a, R.id.recycler_view_library, "Safety Refresher"), R.id.operationButton);
        AppFlow.answerYes();
        CoursesFlow.runDownload();

        // After the unzip, the course files are under the app's private directory for the login
        // id, in a folder named after course id 963.
        assertTrue(new File(a.getDir("alice", Context.MODE_PRIVATE), "963/index.html").isFile());
        Intent opened = AppFlow.nextStarted(a);
        assertEquals(ScormActivity.class.getName(), opened.getComponent().getClassName());
        // The count is checked again after more idling. This way a second count of the same open
        // would also fail the test.
        AppFlow.waitFor(() -> clicks(963) == 1, 10000);
        AppFlow.idle(300);
        assertEquals(1, clicks(963));

        ScormActivity player = Robolectric.buildActivity(ScormActivity.class, opened).setup().get();
        WebView web = (WebView) player.findViewById(R.id.scormWebView);
        // getDir puts an "app_" prefix on the folder name. The player therefore loads the same
        // index.html that was checked on disk.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/app_alice/963/index.html"));
        ((ScormActivity.ScormBridge) shadowOf(web).getJavascriptInterface("LMSBridge")).setValue("cmi.core.lesson_status", "passed");
        // A lesson status was set through the bridge, yet no track row is saved: the library
        // course opens untracked.
        assertEquals(0, CourseScormTrack.count(CourseScormTrack.class));
    }

    @Test
    public void downloadThatCannotStartLeavesTheScreenFree() throws Exception {
        MainActivity a = openLibrary();
        // Storage is set to zero free blocks after login, so the space check made on confirmation
        // fails.
        CoursesFlow.device(0);
        AppFlow.tap(row(a, R.id.recycler_view_library, "Safety Refresher"), R.id.operationButton);
        AppFlow.answerYes();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("MB more memory is needed to download this course."));
        // The confirmation dialog must be closed even though the download never started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadEndingOnALibraryOpenedAgainIsShown() throws Exception {
        // The server's contents are emptied before login. This makes the download service later
        // end with the "Network Error" toast.
        synchronized (s.data()) {
            s.data().put("contents", new JSONArray());
        }
        MainActivity a = openLibrary();
        AppFlow.tap(row(a, R.id.recycler_view_library, "Safety Refresher"), R.id.operationButton);
        AppFlow.answerYes();
        // the download's notification opens the main screen again, and the user goes back to the library
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(a, MainActivity.class)).setup().get();
        AppFlow.openDrawerItem(again, CoursesFlow.LIBRARY);
        listed(again);
        // Only the download service is run here, because it ends in an error and nothing is handed
        // to the unzip service.
        AppFlow.runStarted(DownloadContent.class);
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Scans library.courses on the server for courseId under the data lock. It returns that
     * course's clicks, or 0 when the field is missing, and -1 when no course has the id. A
     * JSONException becomes an AssertionError, so a malformed server document fails the waiting
     * test at once.
     */
    private int clicks(long courseId) {
        synchronized (s.data()) {
            try {
                for (int i = 0; i < s.data().getJSONObject("library").getJSONArray("courses").length(); i++) {
                    JSONObject c = s.data().getJSONObject("library").getJSONArray("courses").getJSONObject(i);
                    if (c.getLong("id") == courseId) {
                        return c.optInt("clicks");
                    }
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return -1;
    }
}
