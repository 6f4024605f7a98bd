/*
 * Checks the "Most Popular Courses" screen before and after a sync. Opened first, it has no synced
 * courses and shows CourseSessionsFragment.mError as a toast. After SyncFlow.sync, the list holds
 * the stub server's courses, and the Workplace Safety row is checked field by field.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.courses;

import android.view.View;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.course_sessions.CourseSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lmsstub.StubServer;

import static com.drametro.mobile.mobius_enterprise.app_lms.courses.CoursesFlow.row;
import static com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow.text;
import static org.junit.Assert.assertEquals;

/** "Most Popular Courses" lists the user's synced courses; before a sync it asks for one. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {
    private StubServer s;

    @Before
    public void start() {
        s = AppFlow.startServer();
    }

    @After
    public void stop() {
        s.stop();
    }

    @Test
    public void listsTheUsersCoursesAfterSync() throws Exception {
        CoursesFlow.device(50000);
        MainActivity a = AppFlow.setupAndLogin(s);
        AppFlow.openDrawerItem(a, CoursesFlow.COURSES);
        AppFlow.idle(200);
        // The list was opened before any sync took place, so it shows the error toast.
        assertEquals(CourseSessionsFragment.mError, ShadowToast.getTextOfLatestToast());

        // The drawer item is opened again after the sync so the fragment reads the courses the
        // sync stored.
        SyncFlow.sync(a);
        AppFlow.openDrawerItem(a, CoursesFlow.COURSES);
        AppFlow.idle(200);
        View safety = row(a, R.id.recyclerViewCourses, "Workplace Safety");
        assertEquals("Safety basics for every employee.", text(safety, R.id.courseDescription));
        assertEquals("Not Started", text(safety, R.id.status));
        assertEquals("0", text(safety, R.id.attempts));
        assertEquals("3", text(safety, R.id.totalAttempts));
        // The expected dates go through the same TimeUtils.getDate the row uses, so the check
        // holds whatever format or time zone that method produces.
        assertEquals(TimeUtils.getDate(1704067200L), text(safety, R.id.startDate));
        assertEquals(TimeUtils.getDate(2145916800L), text(safety, R.id.endDate));
        // The course is not yet downloaded, so the button offers Download and the play label is
        // empty.
        assertEquals("Download", text(safety, R.id.operationButton));
        assertEquals("", text(safety, R.id.play_icon_course));
        // The results are unused: these calls only look up rows with these titles, to show that
        // all three synced courses are listed.
        row(a, R.id.recyclerViewCourses, "Fire Exit Map");
        row(a, R.id.recyclerViewCourses, "Customer Care");
    }
}
