/*
 * Changes the stub server's course sessions or results, downloads the affected course, and checks
 * that the finished download starts no screen and shows a toast with the reason instead. session
 * finds the entry to change, and downloadAndTryToOpen runs the sync, the download and the check.
 * The edits must come before that helper runs, because the sync inside it reads them.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.courses;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lmsstub.StubServer;

import static com.drametro.mobile.mobius_enterprise.app_lms.courses.CoursesFlow.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Refusals: a course past its end date, one whose attempts are used up, and one whose
 * prerequisite is unmet do not open; the finished download shows why instead.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseRefusalTest {
    private StubServer s;

    @Before
    public void start() {
        s = AppFlow.startServer();
    }

    @After
    public void stop() {
        s.stop();
    }

    /** The server's course session of a training object, to change before the sync. */
    private JSONObject session(long trainingObjectId) throws JSONException {
        for (int i = 0; i < s.data().getJSONArray("course_sessions").length(); i++) {
            JSONObject o = s.data().getJSONArray("course_sessions").getJSONObject(i);
            if (o.getLong("training_object_id") == trainingObjectId) {
                return o;
            }
        }
        throw new AssertionError("no session " + trainingObjectId);
    }

    /** Syncs, downloads the course and returns the message shown instead of opening it. */
    private String downloadAndTryToOpen(String title) throws Exception {
        MainActivity a = CoursesFlow.loginSyncAndOpen(s, CoursesFlow.COURSES);
        AppFlow.tap(row(a, R.id.recyclerViewCourses, title), R.id.operationButton);
        AppFlow.answerYes();
        CoursesFlow.runDownload();
        // No activity may have been started, which shows the course was not opened.
        assertNull(AppFlow.peekStarted(a));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void expiredCourse() throws Exception {
        synchronized (s.data()) {
            // The session's end_time is changed before the sync, and the test expects the expiry
            // message.
            session(1101).put("end_time", 1704153600L);
        }
        assertEquals("This course got expired.", downloadAndTryToOpen("Workplace Safety"));
    }

    @Test
    public void attemptsUsedUp() throws Exception {
        synchronized (s.data()) {
            // With a limit of 1 and one passed attempt for user 7 already on the server, the
            // attempts used equal the limit.
            session(1101).put("max_attempts", 1);
            s.data().getJSONArray("course_results").put(new JSONObject().put("user_id", 7).put("training_object_id", 1101)
                    .put("attempt", 1).put("kind", "scorm").put("status", "passed").put("score", "80")
                    .put("created", 1704153600L).put("updated", 1704153600L));
        }
        assertEquals("Maximum attempts reached", downloadAndTryToOpen("Workplace Safety"));
    }

    @Test
    public void prerequisiteNotMet() throws Exception {
        synchronized (s.data()) {
            // Makes Fire Exit Map (training object 1102) depend on 1101, which has no result yet,
            // so the message names Workplace Safety.
            session(1102).put("depends_on", 1101);
        }
        assertEquals("This course is dependent on Workplace Safety course. Please attempt it and sync again to attempt this course.",
                downloadAndTryToOpen("Fire Exit Map"));
    }
}
