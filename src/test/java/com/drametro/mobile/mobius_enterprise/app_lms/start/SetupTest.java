/*
 * Exercises the set-up screen, the app's launcher, against the test server. A valid organisation
 * name and code must store the domain, logo, colour theme and logout flag, then open the login
 * screen. A missing field, an unknown organisation, a reply without a required field or no network
 * must leave the app unset and keep the user on the form. A server is started before and stopped
 * after every test. A second launch of an app that is already set up must forward to login at
 * once.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.start;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String pref(String variable) {
        // Reads the first stored preference row with this variable name; if none was stored,
        // get(0) throws and the test fails.
        return Preference.find(Preference.class, "variable=?", variable).get(0).value;
    }

    private static String text(SetupActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void setupStoresOrganisationAndOpensLogin() {
        // A network-detecting thread policy is installed first so that afterwards the test can
        // check that set-up leaves the main thread's policy exactly as it found it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
        StrictMode.setThreadPolicy(policy);
        File logo = new File(Environment.getExternalStorageDirectory(), "Download/LMSAPP/logo.png");
        // Only the parent of the LMSAPP folder is created here, so the app itself must make that
        // folder and write the logo into it.
        logo.getParentFile().getParentFile().mkdirs();
        LogInPageActivity login = AppFlow.setup(AppFlow.launch(), AppFlow.ORG_NAME, AppFlow.ORG_CODE).get();
        assertEquals(policy.toString(), StrictMode.getThreadPolicy().toString());
        assertTrue(logo.isFile());

        assertEquals(server.baseUrl(), LMP.getInstance().getDomainName());
        assertEquals(server.baseUrl() + "/logo.png", pref("logo_url"));
        assertEquals("#1565C0", pref("COLOR_THEME"));
        assertEquals("true", pref("LOGOUT"));
        assertEquals("Acme Learning", ((TextView) login.findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void emptyNameOrCodeShowsItsError() {
        SetupActivity setup = AppFlow.launch();
        // An empty form is checked for the name first; once a name is typed, it is checked for the
        // code. Neither case may start another screen.
        AppFlow.click(setup.findViewById(R.id.send));
        assertEquals(setup.getString(R.string.error_input_org_name), text(setup, R.id.message));

        AppFlow.type(setup, R.id.organization_name, AppFlow.ORG_NAME);
        AppFlow.click(setup.findViewById(R.id.send));
        assertEquals(setup.getString(R.string.error_input_org_code), text(setup, R.id.message));
        assertNull(AppFlow.peekStarted(setup));
    }

    @Test
    public void unknownOrganisationShowsServerMessageAndEnablesSend() {
        SetupActivity setup = AppFlow.launch();
        AppFlow.type(setup, R.id.organization_name, AppFlow.ORG_NAME);
        AppFlow.type(setup, R.id.organization_code, "WRONG9");
        AppFlow.click(setup.findViewById(R.id.send));

        // The message comes from the server's reply, so the test waits for it; the toast, the
        // enabled button and a null domain together show that nothing was stored and the user can
        // try again.
        AppFlow.waitFor(() -> text(setup, R.id.message).equals("Invalid organisation name or code"), 10000);
        assertTrue(setup.findViewById(R.id.send).isEnabled());
        assertEquals("Invalid organisation name or code", ShadowToast.getTextOfLatestToast());
        assertNull(AppFlow.peekStarted(setup));
        assertNull(LMP.getInstance().getDomainName());
    }

    @Test
    public void replyLackingAFieldShowsErrorAndLeavesAppUnset() throws Exception {
        // Dropping company_label from the first organisation makes the reply incomplete, which
        // must show the parse error rather than store part of the reply.
        server.data().getJSONArray("organisations").getJSONObject(0).remove("company_label");
        SetupActivity setup = AppFlow.launch();
        AppFlow.type(setup, R.id.organization_name, AppFlow.ORG_NAME);
        AppFlow.type(setup, R.id.organization_code, AppFlow.ORG_CODE);
        AppFlow.click(setup.findViewById(R.id.send));

        AppFlow.waitFor(() -> text(setup, R.id.message).equals(setup.getString(R.string.parse_exception)), 10000);
        assertTrue(setup.findViewById(R.id.send).isEnabled());
        assertNull(AppFlow.peekStarted(setup));
        assertNull(LMP.getInstance().getDomainName());
    }

    @Test
    public void noNetworkShowsToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The toast is read right after the click, so
        // the app must decide before making any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        SetupActivity setup = AppFlow.launch();
        AppFlow.type(setup, R.id.organization_name, AppFlow.ORG_NAME);
        AppFlow.type(setup, R.id.organization_code, AppFlow.ORG_CODE);
        AppFlow.click(setup.findViewById(R.id.send));

        assertEquals(SetupActivity.PLEASE_CHECK_THE_INTERNET_CONNECTIVITY, ShadowToast.getTextOfLatestToast());
        assertNull(AppFlow.peekStarted(setup));
    }

    @Test
    public void setUpAppGoesStraightToLogin() {
        AppFlow.setup(AppFlow.launch(), AppFlow.ORG_NAME, AppFlow.ORG_CODE);

        // Launching again after a completed set-up must start the login screen and finish itself
        // at once, without showing the form.
        SetupActivity again = AppFlow.launch();
        assertEquals(LogInPageActivity.class.getName(), AppFlow.nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
