/*
 * Shared test steps for the course screens. device sets the data partition's free space, makes the
 * Download folder and clears FileProvider's static path cache. loginSyncAndOpen calls device
 * before logging in and then opens a drawer screen. row finds a list row by title, and runDownload
 * runs the two started services in order. device must run before any code that checks free space
 * or resolves FileProvider paths. runDownload only has work to do after a download has been
 * confirmed.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.courses;

import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.services.UnzipCourseService;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import lmsstub.StubServer;

/**
 * Steps of the course screens as a user takes them; the download services are run as the system
 * would run them (Robolectric does not run started services by itself).
 */
public final class CoursesFlow {

    /**
     * Holds only static steps, so it is never instantiated.
     */
    private CoursesFlow() {
    }

    /**
     * The device: free blocks of 4 KB on the data partition and the usual Download folder. Also
     * drops the FileProvider's static path cache, which would keep an earlier test's storage root.
     */
    public static void device(int freeBlocks) throws Exception {
        // The arguments are path, total blocks, free blocks and available blocks. The total stays
        // at 100000, and free and available are both freeBlocks, so passing 0 leaves no room at
        // all. That is the case the library test uses for a download that cannot start.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, freeBlocks, freeBlocks);
        // The result of mkdirs is ignored, so calling device again when the folder already exists
        // is harmless.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        // This reads a private static field by reflection. If FileProvider has no field of that
        // name, getDeclaredField throws and the test fails here, before any screen is built.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * These strings are drawer item titles. loginSyncAndOpen compares its argument with LIBRARY by
     * value.
     */
    static final String COURSES = "Most Popular Courses";
    static final String LIBRARY = "Public Digital Library";

    /** Set-up and login, a sync (the library needs none), then the drawer item. */
    static MainActivity loginSyncAndOpen(StubServer s, String drawerItem) throws Exception {
        // Starts with 50000 free blocks, so downloads see free space unless a test calls device
        // again afterwards.
        device(50000);
        MainActivity a = AppFlow.setupAndLogin(s);
        // Every drawer item except the library title gets a sync before it is opened.
        if (!drawerItem.equals(LIBRARY)) {
            SyncFlow.sync(a);
        }
        // The screen is opened by its visible title, so drawerItem must match a drawer title
        // exactly.
        AppFlow.openDrawerItem(a, drawerItem);
        AppFlow.idle(200);
        return a;
    }

    /** The list row whose course or category title is title; fails when there is none. */
    static View row(MainActivity a, int listId, String title) {
        // Both title ids are passed, so a single lookup matches course rows and category rows in
        // the same list.
        return AppFlow.row(a, listId, title, R.id.courseTitle, R.id.categoryTitle);
    }

    /** The whole download: the download service, then the unzip service it hands over to. */
    static void runDownload() throws Exception {
        // The order matters: the unzip service is started by the download service. Running the
        // unzip service first would find nothing started for it.
        AppFlow.runStarted(DownloadContent.class);
        AppFlow.runStarted(UnzipCourseService.class);
    }
}
