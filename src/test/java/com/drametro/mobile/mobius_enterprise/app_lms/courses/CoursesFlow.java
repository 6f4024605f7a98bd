package com.drametro.mobile.mobius_enterprise.app_lms.courses;

import android.app.Dialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.services.UnzipCourseService;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import lmsstub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the course screens as a user takes them; the download services are run as the system
 * would run them (Robolectric does not run started services by itself).
 */
final class CoursesFlow {

    private CoursesFlow() {
    }

    /**
     * The device: free blocks of 4 KB on the data partition and the usual Download folder. Also
     * drops the FileProvider's static path cache, which would keep an earlier test's storage root.
     */
    static void device(int freeBlocks) throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, freeBlocks, freeBlocks);
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static final String COURSES = "Most Popular Courses";
    static final String LIBRARY = "Public Digital Library";

    /** Set-up and login, a sync (the library needs none), then the drawer item. */
    static MainActivity loginSyncAndOpen(StubServer s, String drawerItem) throws Exception {
        device(50000);
        MainActivity a = AppFlow.setupAndLogin(s);
        if (!drawerItem.equals(LIBRARY)) {
            SyncFlow.sync(a);
        }
        AppFlow.openDrawerItem(a, drawerItem);
        AppFlow.idle(200);
        return a;
    }

    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list row whose title is title, scrolled into view; fails when there is none. */
    static View row(MainActivity a, int listId, String title) {
        RecyclerView list = (RecyclerView) shown(a).getView().findViewById(listId);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            AppFlow.idle(40);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                TextView t = (TextView) child.findViewById(R.id.courseTitle);
                if (t == null) {
                    t = (TextView) child.findViewById(R.id.categoryTitle);
                }
                if (t != null && title.contentEquals(t.getText())) {
                    return child;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    static String text(View row, int id) {
        View v = row.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    /** Taps a view of a row and lets the screen react. */
    static void tap(View row, int id) {
        AppFlow.click(row.findViewById(id));
    }

    /** Answers the shown dialog with its "Yes" button; returns the dialog. */
    static Dialog answerYes() {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(60);
        return d;
    }

    /** Runs the service the screen (or the previous service) started, as the system would. */
    static Intent runStarted(Class<? extends IntentService> cls) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("not started: " + cls.getSimpleName() + ", but " + intent);
        }
        run(cls, intent);
        AppFlow.idle(150);
        return intent;
    }

    /** The whole download: the download service, then the unzip service it hands over to. */
    static void runDownload() throws Exception {
        runStarted(DownloadContent.class);
        runStarted(UnzipCourseService.class);
    }

    private static void run(Class<? extends IntentService> cls, Intent intent) throws Exception {
        IntentService service = Robolectric.buildIntentService(cls, intent).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }
}
