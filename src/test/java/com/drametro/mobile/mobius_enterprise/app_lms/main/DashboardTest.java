/*
 * Checks the dashboard on a logged-in main screen. The last entry of the dashboard list must be
 * "Sync" and must open the sync screen with a matching action bar title. DashboardFragment, placed
 * in content_frame by the test itself, must show totals and completion computed from rows saved
 * straight into the local tables. The action bar title is read through DrawerTest.title.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.widget.ListView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.dashboard.DashboardFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void dashboardListOpensItemScreen() {
        MainActivity main = AppFlow.setupAndLogin(server);
        ListView list = (ListView) main.findViewById(R.id.recycler_view_dashboard);
        // The test treats "Sync" as the last entry, so its index is count minus 1.
        int sync = list.getAdapter().getCount() - 1;
        assertEquals("Sync", list.getAdapter().getItem(sync));

        // performItemClick needs a row view, so the adapter makes one without a recycled view. The
        // position and the id passed are both the index.
        list.performItemClick(list.getAdapter().getView(sync, null, list), sync, sync);
        AppFlow.idle(100);
        assertTrue(AppFlow.shown(main) instanceof SyncFragment);
        assertEquals("Sync", DrawerTest.title(main));
    }

    /** Nothing in the app opens DashboardFragment; the test shows it in the main screen. */
    @Test
    public void totalsAndCompletionShow() {
        MainActivity main = AppFlow.setupAndLogin(server);
        // Course 1101 is allocated to user 7 and has one passed record. One passed course out of
        // one gives "100 %".
        TrainingObject course = new TrainingObject(1, -1, 0, 0L, 0L);
        course.setId(1101L);
        course.save();
        new UserTrainingObject(7, 1101, 0L, 0L).save();
        new CourseScormRecord(7, 1101, 1, 0L, 0L, "passed", "90", "100", 0, 0L, 0L).save();

        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, DashboardFragment.newInstance()).commit();
        // The progress view does not exist until the fragment has made its view, so null is
        // checked before its text is read.
        AppFlow.waitFor(() -> main.findViewById(R.id.progressCourse) != null
                && ((TextView) main.findViewById(R.id.progressCourse)).getText().toString().equals("100 %"), 10000);
        // One allocated course and no assessment rows give totals of "1" and "0".
        assertEquals("1", ((TextView) main.findViewById(R.id.totalCourses)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.totalAssessments)).getText().toString());
    }
}
