/*
 * Checks the main screen's navigation drawer. It covers the item list as filtered by an
 * organisation flag, the count in the engagements title, the toolbar's theme colour, the first
 * screen shown, a start without login, and the last chosen screen coming back when MainActivity is
 * built again. title and titles read the action bar and the drawer adapter; title is also used by
 * other tests in the package.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.dashboard.DashboardFragment2;
import com.drametro.mobile.mobius_enterprise.app_lms.reports.CourseMaxScoreReport;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Training;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Package-private so that DashboardTest and DiscussionTest can compare action bar titles.
     */
    static String title(MainActivity main) {
        return main.getSupportActionBar().getTitle().toString();
    }

    /**
     * Reads items through the adapter rather than the views, so items that are not laid out are
     * counted too.
     */
    private static List<String> titles(MainActivity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.list_view)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((DrawerItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void drawerShowsFlaggedItemsWithCounts() throws Exception {
        // The INBOX flag is set to "false" before login, so the expected list below has no Inbox
        // item. Every other item and its order is fixed.
        server.data().getJSONArray("organisations").getJSONObject(0)
                .getJSONObject("preference_settings").put("INBOX", "false");
        MainActivity main = AppFlow.setupAndLogin(server);
        assertEquals(Arrays.asList("Dashboard", "Sync", "My Digital Engagements", "Most Popular Courses",
                "Self Evaluation", "Course Overview Report", "Course Max Score Report", "My Calendar",
                "Discussion Forum", "Ask Expert", "Public Digital Library", "My Announcements",
                "Logout (Alice Adams)"), titles(main));

        // Two Training rows are saved after login. Reopening Dashboard must rebuild the drawer so
        // that the third item shows the count 2.
        new Training("Induction", "", 1, 0L, 0L).save();
        new Training("Service", "", 1, 0L, 0L).save();
        AppFlow.openDrawerItem(main, "Dashboard");
        assertEquals("My Digital Engagements (2)", titles(main).get(2));
    }

    @Test
    public void themeColoursToolbarAndFirstItemShows() {
        MainActivity main = AppFlow.setupAndLogin(server);

        GradientDrawable background = (GradientDrawable) ((Toolbar) main.findViewById(R.id.toolbar)).getBackground();
        // The toolbar background is a GradientDrawable. Its first colour must be the theme colour.
        assertEquals(Color.parseColor("#1565C0"), background.getColors()[0]);
        assertTrue(AppFlow.shown(main) instanceof DashboardFragment2);
    }

    @Test
    public void mainWithoutLoginOpensTurnsAndGoesBack() {
        // MainActivity is built with no logged-in user, turned and sent back. The test passes as
        // long as none of these steps throws.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.configurationChange(new Configuration());
        main.get().onBackPressed();
    }

    @Test
    public void itemOpensItsScreenWhichComesBackOnRestart() {
        MainActivity main = AppFlow.setupAndLogin(server);
        AppFlow.openDrawerItem(main, "Course Max Score Report");
        assertTrue(AppFlow.shown(main) instanceof CourseMaxScoreReport);
        assertEquals("Course Max Score Report", title(main));

        // The second MainActivity gets no intent, so the shown report can only come from state
        // kept by the first one.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppFlow.idle(100);
        assertTrue(AppFlow.shown(restarted) instanceof CourseMaxScoreReport);
        assertEquals("Course Max Score Report", title(restarted));
    }
}
