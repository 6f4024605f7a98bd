/*
 * Checks registration end to end against the test server. After set-up, the register screen is
 * built directly, filled in and sent twice. The first send uses a login the server already holds
 * and must be refused: a toast appears, no new screen opens and the Register button is usable
 * again. The second send uses a fresh login and must open the login screen pre-filled and leave
 * the account stored on the server. Each send hands its HTTP request to a service, which the send
 * helper runs by hand.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.start;

import android.content.Intent;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.register.RegisterActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.HttpIntentService;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nothing in the app opens the register screen; the test opens it on a set-up app. Register goes
 * through HttpIntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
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
    public void registerRefusesAnExistingLoginThenSendsFormAndOpensLoginFilledIn() throws Exception {
        // Set-up must run first so the app knows the server's address; only that side effect
        // matters here, so the login screen it returns is dropped.
        AppFlow.setup(AppFlow.launch(), AppFlow.ORG_NAME, AppFlow.ORG_CODE);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        AppFlow.type(register, R.id.fullName, "Carol Cole");
        AppFlow.type(register, R.id.mobileno, "5550109");
        AppFlow.type(register, R.id.password, "secret3");
        AppFlow.type(register, R.id.confirmpassword, "secret3");

        send(register, "alice@acme.example");
        AppFlow.waitFor(() -> "A user with this login already exists".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A refused login must not navigate anywhere, and the button must be enabled again so the
        // user can retry with another email.
        assertNull(AppFlow.peekStarted(register));
        assertTrue(register.findViewById(R.id.register).isEnabled());

        send(register, "carol@acme.example");
        LogInPageActivity login = AppFlow.follow(register, LogInPageActivity.class, 5000);
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("carol@acme.example", ((TextView) login.findViewById(R.id.login_page_light_login_text)).getText().toString());
        assertEquals("secret3", ((TextView) login.findViewById(R.id.login_page_light_login_password)).getText().toString());
        // The new account is expected as the third entry of the server's users array.
        assertEquals("carol@acme.example", server.data().getJSONArray("users").getJSONObject(2).getString("login"));
    }

    /** Types the email, taps Register and runs the service the screen starts. */
    private static void send(RegisterActivity register, String email) {
        AppFlow.type(register, R.id.email, email);
        AppFlow.click(register.findViewById(R.id.register));
        // The screen starts a service rather than calling the server itself, so the test takes
        // that intent, checks its target and runs it; without this step the request would never be
        // made.
        Intent http = shadowOf(register).getNextStartedService();
        assertEquals(HttpIntentService.class.getName(), http.getComponent().getClassName());
        Robolectric.buildIntentService(HttpIntentService.class, http).create().startCommand(0, 1);
    }
}
