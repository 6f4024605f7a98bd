/*
 * Checks logout from the drawer. Logout must upload results that were saved locally but not yet
 * sent, clear the login state and user rows, keep the server address, and show the login screen.
 * When the upload fails, a dialog must offer to log out anyway, and nothing is started until the
 * positive button is pressed.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.User;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        // The null check exists because the failure test stops the server itself and clears the
        // field.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Saves one local result for user 7 and course 1101, which logout is expected to upload.
     */
    private static void unsentResult() {
        new CourseScormRecord(7, 1101, 1, 10L, 20L, "passed", "90", "100", 0, 10L, 20L).save();
    }

    @Test
    public void logoutSendsResultsAndShowsLogin() throws Exception {
        MainActivity main = AppFlow.setupAndLogin(server);
        unsentResult();
        AppFlow.openDrawerItem(main, "Logout");

        LogInPageActivity login = AppFlow.follow(main, LogInPageActivity.class, 10000);
        assertEquals(AppFlow.LOGIN, ((TextView) login.findViewById(R.id.login_page_light_login_text)).getText().toString());
        // Exactly one result on the server shows that the local record was sent once.
        assertEquals(1, server.data().getJSONArray("course_results").length());
        assertFalse(main.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isLoggedIn", true));
        assertEquals(0, User.count(User.class));
        // The domain survives logout, so the next login goes to the same server.
        assertEquals(server.baseUrl(), LMP.getInstance().getDomainName());
    }

    @Test
    public void failedUploadOffersToLogOutAnyway() {
        MainActivity main = AppFlow.setupAndLogin(server);
        unsentResult();
        // With the server stopped, the upload fails. Clearing the field keeps stopServer from
        // stopping it a second time.
        server.stop();
        server = null;
        AppFlow.openDrawerItem(main, "Logout");

        AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        // Nothing has been started yet, because the screen waits for the user's answer.
        assertNull(AppFlow.peekStarted(main));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button logs out anyway. Afterwards the login screen follows and the user
        // rows are gone, just as after a successful upload.
        AppFlow.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppFlow.follow(main, LogInPageActivity.class, 1000);
        assertEquals(0, User.count(User.class));
    }
}
