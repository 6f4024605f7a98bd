/*
 * Downloads courses from the list and plays them. A SCORM course opens in ScormActivity, where the
 * test calls the page's LMSBridge interface as the lesson script would. The stored
 * CourseScormRecord and its tracks are then checked, and later sent to the stub server on the next
 * sync. The static helpers chain in order: downloadAndOpen returns the intent that playLesson
 * starts the player with. Other tests check that the listed score ignores a comma locale, and that
 * the image course opens in ImageActivity with a passed record already stored.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.courses;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.commonactivities.ImageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Locale;

import lmsstub.StubServer;

import static com.drametro.mobile.mobius_enterprise.app_lms.courses.CoursesFlow.row;
import static com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A SCORM course plays in ScormActivity, whose bridge stores what the page reports; an
 * image course opens in ImageActivity. The recorded attempt goes back on the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursePlayTest {
    private StubServer s;

    @Before
    public void start() {
        s = AppFlow.startServer();
    }

    @After
    public void stop() {
        s.stop();
    }

    /** Downloads a course from the list; returns the screen the finished download opened. */
    static Intent downloadAndOpen(MainActivity a, String title) throws Exception {
        // Taps the row, confirms and runs the whole download through CoursesFlow.runDownload, then
        // returns the intent the finished download started.
        AppFlow.tap(row(a, R.id.recyclerViewCourses, title), R.id.operationButton);
        AppFlow.answerYes();
        CoursesFlow.runDownload();
        return AppFlow.nextStarted(a);
    }

    /** Opens the SCORM player and lets the lesson report as its scormAPI.js does. */
    static ScormActivity playLesson(Intent opened) throws Exception {
        // Built from the download's intent, so the player receives the csr_id extra and the course
        // to load.
        ScormActivity player = Robolectric.buildActivity(ScormActivity.class, opened).setup().get();
        WebView web = (WebView) player.findViewById(R.id.scormWebView);
        // getDir prefixes its folder with app_, so the page loaded is index.html inside the
        // app_alice/101 course folder the download unzipped.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/app_alice/101/index.html"));
        ScormActivity.ScormBridge bridge = (ScormActivity.ScormBridge) shadowOf(web).getJavascriptInterface("LMSBridge");
        // Two commits stand for a lesson that first saves its progress and then finishes. The
        // first carries status incomplete with location page1; the second carries a full score and
        // passed, and that later status is the one the record keeps.
        bridge.setValue("cmi.core.lesson_status", "incomplete");
        bridge.setValue("cmi.core.lesson_location", "page1");
        bridge.commit();
        bridge.setValue("cmi.core.score.raw", "100");
        bridge.setValue("cmi.core.score.max", "100");
        bridge.setValue("cmi.core.lesson_status", "passed");
        bridge.commit();
        // finish ends the player, which the calling test confirms through isFinishing.
        bridge.finish();
        return player;
    }

    @Test
    public void scormCourseStoresWhatTheLessonReports() throws Exception {
        MainActivity a = CoursesFlow.loginSyncAndOpen(s, CoursesFlow.COURSES);
        Intent opened = downloadAndOpen(a, "Workplace Safety");
        // getLongExtra returns -1 when the extra is missing, so a missing id would make the record
        // lookup below fail.
        long csrId = opened.getLongExtra("csr_id", -1);
        ScormActivity player = playLesson(opened);

        assertTrue(player.isFinishing());
        CourseScormRecord record = CourseScormRecord.findById(CourseScormRecord.class, csrId);
        assertEquals("passed", record.status);
        assertEquals("100", record.score);
        assertEquals("100", record.maxScore);
        // endTime is only checked to be positive, set once the lesson has finished.
        assertTrue(record.endTime > 0);
        List<CourseScormTrack> tracks = CourseScormTrack.find(CourseScormTrack.class, "csr_id = ?", String.valueOf(csrId));
        assertEquals(4, tracks.size());
    }

    @Test
    public void recordedAttemptGoesBackOnNextSync() throws Exception {
        MainActivity a = CoursesFlow.loginSyncAndOpen(s, CoursesFlow.COURSES);
        playLesson(downloadAndOpen(a, "Workplace Safety"));

        // The sync uploads the attempt, and the server stores it in course_results. The test
        // expects training object 1101 for the Workplace Safety course, whose files sit in folder
        // 101.
        SyncFlow.sync(a);
        JSONObject result;
        synchronized (s.data()) {
            result = s.data().getJSONArray("course_results").getJSONObject(0);
        }
        assertEquals(1101, result.getInt("training_object_id"));
        assertEquals("passed", result.getString("status"));
        assertEquals("100", result.getString("score"));
        assertEquals(4, result.getJSONArray("trackingData").length());
        // Reopened after the sync, the row shows Completed for the course that was played.
        AppFlow.openDrawerItem(a, CoursesFlow.COURSES);
        AppFlow.idle(200);
        assertEquals("Completed", text(row(a, R.id.recyclerViewCourses, "Workplace Safety"), R.id.status));
    }

    @Test
    public void decimalScoreIsListedUnderACommaLocale() throws Exception {
        MainActivity a = CoursesFlow.loginSyncAndOpen(s, CoursesFlow.COURSES);
        ScormActivity player = Robolectric.buildActivity(ScormActivity.class, downloadAndOpen(a, "Workplace Safety")).setup().get();
        ScormActivity.ScormBridge bridge = (ScormActivity.ScormBridge) shadowOf((WebView) player.findViewById(R.id.scormWebView)).getJavascriptInterface("LMSBridge");
        // Under a German format 87.6543 would print as 87,65, so expecting 87.65 shows the score
        // is rounded to two places without using the default locale's separator.
        bridge.setValue("cmi.core.score.raw", "87.6543");
        bridge.setValue("cmi.core.lesson_status", "passed");
        bridge.commit();
        bridge.finish();
        Locale locale = Locale.getDefault();
        // The locale is changed only around rendering the list, after the score was stored, and is
        // restored in finally so later tests keep their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            AppFlow.openDrawerItem(a, CoursesFlow.COURSES);
            AppFlow.idle(200);
            assertEquals("87.65", text(row(a, R.id.recyclerViewCourses, "Workplace Safety"), R.id.last_attempt_score_course));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void imageCourseOpensInTheImageViewer() throws Exception {
        MainActivity a = CoursesFlow.loginSyncAndOpen(s, CoursesFlow.COURSES);
        Intent opened = downloadAndOpen(a, "Fire Exit Map");

        assertEquals(ImageActivity.class.getName(), opened.getComponent().getClassName());
        String path = opened.getStringExtra("imagePath");
        // Unlike the SCORM course, the image is saved on external storage under Download/alice/102
        // and named by its course id.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/alice/102/102.png").getAbsolutePath(), path);
        assertTrue(new File(path).isFile());
        // The record already exists, with status passed, right after the course opens, before any
        // viewing or sync.
        assertEquals("passed", CourseOtherRecord.find(CourseOtherRecord.class, "training_object_id = ?", "1102").get(0).status);
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, opened).setup().get();
        // A drawable on the image view shows the viewer actually loaded the file given by
        // imagePath.
        assertNotNull(((ImageView) viewer.findViewById(R.id.courseImage)).getDrawable());
    }
}
