/*
 * Runs a whole sync from the drawer and returns the sync screen's final message. The other helpers
 * read views of that screen only while it is the fragment shown in the main content frame.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

/**
 * Runs a full sync the way a user does: opens the "Sync" drawer item, taps the sync button and
 * waits for "Sync Completed". For use by any area's tests.
 */
public final class SyncFlow {

    private SyncFlow() {
    }

    /** Returns the sync screen's message text at the end of the run. */
    public static String sync(MainActivity a) {
        // Storage permission is granted up front so that tapping sync goes straight to the run
        // instead of stopping at a permission request.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppFlow.openDrawerItem(a, "Sync");
        AppFlow.waitFor(() -> view(a, R.id.sync) != null, 5000);
        tapSync(a);
        try {
            AppFlow.waitFor(() -> text(a, R.id.message).contains("Sync Completed"), 30000);
        } catch (AssertionError e) {
            throw new AssertionError("sync did not complete: " + text(a, R.id.message));
        }
        return text(a, R.id.message);
    }

    /** Taps the sync button of the shown sync screen. */
    static void tapSync(MainActivity a) {
        AppFlow.click(view(a, R.id.sync));
    }

    /** Text of a view of the shown sync screen, "" if absent. */
    static String text(MainActivity a, int id) {
        View v = view(a, id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    static View view(MainActivity a, int id) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Returns null while another fragment is shown or the sync fragment has no view yet, which
        // lets callers poll until the screen is ready.
        if (!(f instanceof SyncFragment) || f.getView() == null) return null;
        return f.getView().findViewById(id);
    }
}
