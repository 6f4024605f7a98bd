/*
 * Tests the sync screen after a real set-up and login against the test server, mostly through
 * SyncFlow. Some tests change the server's data before a run or save local records that a second
 * run must upload. Each test then checks the screen's message, the local tables, the server's
 * stored data and that the sync button ends enabled. The network is switched by replacing the
 * active network info and, where the screen must react, by also sending a connectivity broadcast.
 * Server data is changed inside a block locked on that data object.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.DrawerItem;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Paper;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Training;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.User;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync screen: last-sync header, a full run, no network, uploading recorded results,
 * connectivity changes and a step the server answers with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncScreenTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void start() {
        server = AppFlow.startServer();
        // Every test starts on the main screen as the logged-in user, whose local record the tests
        // look up by id 7.
        main = AppFlow.setupAndLogin(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void headerShowsFirstSyncThenTheStoredLastSyncTime() {
        AppFlow.openDrawerItem(main, "Sync");
        assertEquals(main.getString(R.string.first_sync), SyncFlow.text(main, R.id.lastSync));

        SyncFlow.sync(main);
        // The item is opened again after the run before the header is read. The stored value must
        // have the shape of a two-two-four digit date followed by a two-digit hh:mm:ss time.
        AppFlow.openDrawerItem(main, "Sync");
        String stored = User.findById(User.class, 7L).lastSync;
        assertTrue(stored.matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // The header may carry more text after the stored time, so only its start is compared.
        assertTrue(SyncFlow.text(main, R.id.lastSync).startsWith("Last sync " + stored));
    }

    @Test
    public void fullSyncStoresEveryStepAndDrawerCountsFollow() {
        String message = SyncFlow.sync(main);

        // Each download step reports its own success line, and every one of them must appear in
        // the single final message.
        for (String step : new String[]{"Your Course List updated successfully.", "Your Assessment List updated successfully.",
                "Ask Expert Responses downloaded successfully", "Announcements downloaded successfully",
                "Your Training List updated successfully."}) {
            assertTrue(step, message.contains(step));
        }
        // These counts must match what the test server holds for the user; the drawer titles
        // checked below repeat the course and assessment counts in parentheses.
        assertEquals(3, Course.count(Course.class));
        assertEquals(2, Paper.count(Paper.class));
        assertTrue(com.drametro.mobile.mobius_enterprise.app_lms.sugar.Calendar.count(
                com.drametro.mobile.mobius_enterprise.app_lms.sugar.Calendar.class) > 0);
        assertEquals(2, UserQueryReply.count(UserQueryReply.class));
        assertEquals(2, Announcement.count(Announcement.class));
        assertEquals(2, Training.count(Training.class));
        assertNotNull(User.findById(User.class, 7L).lastSync);
        assertTrue(SyncFlow.view(main, R.id.sync).isEnabled());

        List<String> drawer = drawerTitles();
        assertTrue(drawer.toString(), drawer.contains("Most Popular Courses (3)"));
        assertTrue(drawer.toString(), drawer.contains("Self Evaluation (2)"));
    }

    @Test
    public void withoutNetworkSyncSaysSoAndDoesNothing() {
        AppFlow.openDrawerItem(main, "Sync");
        // The network is cut after the screen is open, so only the tap's own check can stop the
        // run; the user's last-sync time and the course table must stay empty.
        network(false);
        SyncFlow.tapSync(main);
        AppFlow.idle(300);

        assertEquals(SyncFragment.UNABLE_TO_SYNC_PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY,
                SyncFlow.text(main, R.id.message).trim());
        assertNull(User.findById(User.class, 7L).lastSync);
        assertEquals(0, Course.count(Course.class));
        assertTrue(SyncFlow.view(main, R.id.sync).isEnabled());
    }

    @Test
    public void secondSyncUploadsRecordedResultsAndServerKeepsThem() throws Exception {
        SyncFlow.sync(main);
        // a finished attempt of course session 1101, stored as the course player stores it
        long now = System.currentTimeMillis() / 1000;
        // Times are whole seconds: the attempt starts 60 seconds before now and ends now. User 7,
        // course session 1101, status completed and score 90 are what the server must end up
        // holding.
        new CourseScormRecord(7, 1101, 1, now - 60, now, "completed", "90", "100", 0, now, now).save();

        SyncFlow.sync(main);
        // Exactly one stored result shows the attempt was uploaded once and not repeated by the
        // second run's other steps.
        JSONArray results = server.data().getJSONArray("course_results");
        assertEquals(1, results.length());
        JSONObject kept = results.getJSONObject(0);
        assertEquals(7, kept.getInt("user_id"));
        assertEquals(1101, kept.getInt("training_object_id"));
        assertEquals("completed", kept.getString("status"));
        assertEquals("90", kept.getString("score"));
        // the device's copy now comes back from the server
        assertEquals("completed", CourseScormRecord.getRecordForUserByTrainingObject(7, 1101L).status);
    }

    @Test
    public void connectivityChangesShowOrClearTheMessage() {
        AppFlow.openDrawerItem(main, "Sync");
        network(false);
        // The screen learns of the change through the broadcast; the looper is then idled so its
        // receiver can update the message.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppFlow.idle(100);
        assertEquals(main.getString(R.string.connect_exception), SyncFlow.text(main, R.id.message));

        network(true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppFlow.idle(100);
        assertEquals("", SyncFlow.text(main, R.id.message));
    }

    @Test
    public void stepAnsweredWithErrorEndsRunWithItsMessageAndReEnablesSync() throws Exception {
        // An empty trainings list makes the server answer the trainings step with an error.
        synchronized (server.data()) {
            server.data().put("trainings", new JSONArray());
        }
        SyncFlow.sync(main);
        AppFlow.idle(300);

        String message = SyncFlow.text(main, R.id.message);
        // The error text must come from the run's last step, and the completion line must appear
        // only once, so the error does not end the run a second time.
        assertTrue(message, message.endsWith("Trainings: No training assigned\n\nSync Completed"));
        assertEquals(message.indexOf("Sync Completed"), message.lastIndexOf("Sync Completed"));
        assertEquals(0, Training.count(Training.class));
        assertTrue(SyncFlow.view(main, R.id.sync).isEnabled());
    }

    @Test
    public void uploadRefusedForAnAssessmentNoLongerAssignedStillCompletesTheRun() throws Exception {
        SyncFlow.sync(main);
        synchronized (server.data()) {
            // Moving the first paper session to user 8 makes the server refuse user 7's result for
            // it. The run must still end normally, which SyncFlow.sync checks by waiting for the
            // completion line.
            server.data().getJSONArray("paper_sessions").getJSONObject(0).put("users", new JSONArray().put(8));
        }
        long now = System.currentTimeMillis() / 1000;
        new UserPaperRecord(9001, 7, 9001, 2101, 1, now - 60, now, 0, 4, 0, 2, 2.0, 0, now, now, "N/A", "").save();

        String message = SyncFlow.sync(main);
        assertTrue(message, message.contains("Your Course List updated successfully."));
        assertTrue(SyncFlow.view(main, R.id.sync).isEnabled());
    }

    @Test
    public void courseNoLongerAssignedIsTheOneDeletedWhenTheUploadIsRefused() throws Exception {
        SyncFlow.sync(main);
        synchronized (server.data()) {
            // The third course session is moved to user 8. After the refused upload, only course
            // entry 1203 must be removed, while 1201 and 1202 are kept.
            server.data().getJSONArray("course_sessions").getJSONObject(2).put("users", new JSONArray().put(8));
        }
        // a result for the removed course, which the server refuses, so the device keeps its data
        long now = System.currentTimeMillis() / 1000;
        new CourseScormRecord(7, 1103, 1, now - 60, now, "completed", "90", "100", 0, now, now).save();

        SyncFlow.sync(main);
        assertNull(TrainingObjectCourse.findById(TrainingObjectCourse.class, 1203L));
        assertNotNull(TrainingObjectCourse.findById(TrainingObjectCourse.class, 1201L));
        assertNotNull(TrainingObjectCourse.findById(TrainingObjectCourse.class, 1202L));
    }

    @Test
    public void goingOfflineAfterAFailedStepReEnablesSyncAndTheRunEnds() throws Exception {
        synchronized (server.data()) {
            server.data().remove("paper_sessions");   // the server fails on the paper manifest
        }
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppFlow.openDrawerItem(main, "Sync");
        SyncFlow.tapSync(main);
        // Waiting for the assessments line ensures the run has reached the failing step before the
        // network is dropped.
        AppFlow.waitFor(() -> SyncFlow.text(main, R.id.message).contains("Assessments:"), 10000);

        network(false);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppFlow.waitFor(() -> SyncFlow.text(main, R.id.message).contains("Sync Completed"), 30000);
        assertTrue(SyncFlow.view(main, R.id.sync).isEnabled());
    }

    @Test
    public void interruptedPermissionRequestReEnablesSyncAndClosesTheDialog() {
        shadowOf(main.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppFlow.openDrawerItem(main, "Sync");
        SyncFlow.tapSync(main);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // An empty grant array is what the system delivers when a permission request is
        // interrupted; the screen must then re-enable sync and dismiss its dialog.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        AppFlow.idle(100);

        assertTrue(SyncFlow.view(main, R.id.sync).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void runGoesOnWhenTheScreenIsRecreatedMeanwhile() {
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppFlow.openDrawerItem(main, "Sync");
        SyncFlow.tapSync(main);
        // Recreating the activity mid-run must not stop the work: the stored last-sync time and
        // the three courses show that the run finished.
        main.recreate();
        AppFlow.waitFor(() -> User.findById(User.class, 7L).lastSync != null, 30000);
        AppFlow.idle(300);
        assertEquals(3, Course.count(Course.class));
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Up means a connected Wi-Fi network; down means no active network at all.
        NetworkInfo info = up ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private List<String> drawerTitles() {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer is closed and reopened without animation, then idled, so the titles are read
        // from a fresh opening of the drawer.
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        AppFlow.idle(100);
        ListAdapter adapter = ((ListView) main.findViewById(R.id.list_view)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((DrawerItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }
}
