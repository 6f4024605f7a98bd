/*
 * Boots the app against a stub server and launches the set-up screen. It prints the server address
 * and the text on screen, then checks that the organisation-name field and the send button are
 * visible.
 */
package com.drametro.mobile.mobius_enterprise.app_lms;

import android.view.View;

import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * The start command: starts the stand-in server and the launcher (the set-up screen) and prints
 * what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnSetupScreen() {
        StubServer server = AppFlow.startServer();
        try {
            SetupActivity setup = AppFlow.launch();
            System.out.println("Stand-in LMS server: " + server.baseUrl()
                    + " (organisation \"" + AppFlow.ORG_NAME + "\", code " + AppFlow.ORG_CODE + ")");
            // The printed output is only for reading; the assertions below decide pass or fail.
            System.out.println("Screen " + setup.getClass().getSimpleName() + ":\n" + AppFlow.screenText(setup));
            assertEquals(View.VISIBLE, setup.findViewById(R.id.organization_name).getVisibility());
            assertEquals(View.VISIBLE, setup.findViewById(R.id.send).getVisibility());
        } finally {
            // Stopping the server in finally releases it even when the launch or an assertion
            // fails.
            server.stop();
        }
    }
}
