/*
 * Checks the login screen against a stub server. It covers stored user data, input errors, server
 * error messages, skipping the form when already logged in, the password eye toggle, company
 * labels and the forgot-password flag, reset to setup, and the hidden server address editor.
 * toLogin runs setup with the organisation name and code and returns the login screen before
 * anyone logs in. Changes to server data must be made before the screen reads them.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.start;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.forgotpassword.ForgotPasswordActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.User;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
     * Setup runs anew on each call, so organisation settings changed on the server take effect on
     * the next call.
     */
    private LogInPageActivity toLogin() {
        return AppFlow.setup(AppFlow.launch(), AppFlow.ORG_NAME, AppFlow.ORG_CODE).get();
    }

    private static String text(LogInPageActivity a, int id) {
        TextView t = (TextView) a.findViewById(id);
        return t.getText().toString();
    }

    @Test
    public void loginStoresUserAndOpensMain() {
        MainActivity main = AppFlow.setupAndLogin(server);

        SharedPreferences user = main.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals("alice", user.getString("loginID", null));
        assertEquals(7, user.getInt("id", -1));
        assertEquals("Alice Adams", user.getString("full_name", null));
        assertTrue(user.getBoolean("isLoggedIn", false));
        assertNotNull(user.getString("token", null));
        // A token is stored but the password is not.
        assertNull(user.getString("password", null));
        assertEquals("alice", User.findById(User.class, 7L).loginId);
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        LogInPageActivity login = toLogin();
        // With both fields empty, the login id error shows first. Filling the id then gives the
        // password error, and no screen is started.
        AppFlow.login(login, "", "");
        assertEquals(login.getString(R.string.error_input_login_id), text(login, R.id.message));

        AppFlow.login(login, "alice", "");
        assertEquals(login.getString(R.string.error_input_password), text(login, R.id.message));
        assertNull(AppFlow.peekStarted(login));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LogInPageActivity login = toLogin();
        AppFlow.login(login, "alice", "nope");

        // The server's message is shown and the login button is enabled again for another try.
        AppFlow.waitFor(() -> text(login, R.id.message).equals("Incorrect username or password"), 10000);
        assertTrue(login.findViewById(R.id.login).isEnabled());
        assertNull(AppFlow.peekStarted(login));

        // The first user is given a "disabled" text on the server, and the next login must show
        // that text instead of opening the main screen.
        server.data().getJSONArray("users").getJSONObject(0).put("disabled", "Your account is disabled");
        AppFlow.login(login, "alice", "secret1");
        AppFlow.waitFor(() -> text(login, R.id.message).equals("Your account is disabled"), 10000);
        assertNull(AppFlow.peekStarted(login));
    }

    @Test
    public void loggedInUserSkipsTheForm() {
        AppFlow.setupAndLogin(server);

        // Only create runs, and a logged-in user is sent straight to MainActivity. The login
        // button is never inflated.
        LogInPageActivity again = Robolectric.buildActivity(LogInPageActivity.class).create().get();
        assertEquals(MainActivity.class.getName(), AppFlow.nextStarted(again).getComponent().getClassName());
        assertNull(again.findViewById(R.id.login));
    }

    @Test
    public void eyeIconShowsAndHidesPassword() {
        LogInPageActivity login = toLogin();
        TextView password = (TextView) login.findViewById(R.id.login_page_light_login_password);
        View eye = login.findViewById(R.id.show_password);

        AppFlow.click(eye);
        // Each click toggles between the visible-password and the password input variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        AppFlow.click(eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void companyLabelsBecomeHintsAndForgotPasswordFollowsItsFlag() throws Exception {
        // The labels are put on the organisation before toLogin, so setup receives them and shows
        // them as field hints.
        JSONObject org = server.data().getJSONArray("organisations").getJSONObject(0);
        org.put("company_username_label", "Employee ID");
        org.put("company_password_label", "PIN");
        LogInPageActivity login = toLogin();

        assertEquals("Employee ID", ((TextView) login.findViewById(R.id.login_page_light_login_text)).getHint().toString());
        assertEquals("PIN", ((TextView) login.findViewById(R.id.login_page_light_login_password)).getHint().toString());
        View forgot = login.findViewById(R.id.forgot_password);
        assertEquals(View.VISIBLE, forgot.getVisibility());

        AppFlow.click(forgot);
        ForgotPasswordActivity screen = AppFlow.follow(login, ForgotPasswordActivity.class, 1000);
        assertTrue(AppFlow.screenText(screen).contains(screen.getString(R.string.forgot_password_text)));

        // The flag is changed after the screen was built. Only a reset followed by a new setup
        // shows the link hidden.
        org.getJSONObject("preference_settings").put("FORGOT_PASSWORD", "false");
        AppFlow.click(login.findViewById(R.id.reset_button));
        assertEquals(View.GONE, toLogin().findViewById(R.id.forgot_password).getVisibility());
    }

    @Test
    public void resetClearsSetupAndShowsSetup() {
        LogInPageActivity login = toLogin();
        AppFlow.click(login.findViewById(R.id.reset_button));

        assertEquals(SetupActivity.class.getName(), AppFlow.nextStarted(login).getComponent().getClassName());
        // Reset clears the server address and every Preference row, and opens SetupActivity.
        assertNull(LMP.getInstance().getDomainName());
        assertEquals(0, Preference.count(Preference.class));
    }

    @Test
    public void logoTapsShowServerAddressEditorWhoseAddressTheNextLoginUses() {
        LogInPageActivity login = toLogin();
        View logo = login.findViewById(R.id.logo);
        TextView domain = (TextView) login.findViewById(R.id.domain);
        // Five taps on the logo reveal the address editor, which holds the current server's
        // address.
        for (int i = 0; i < 5; i++) {
            AppFlow.click(logo);
        }
        assertEquals(View.VISIBLE, domain.getVisibility());
        assertEquals(server.baseUrl(), domain.getText().toString());

        StubServer moved = AppFlow.startServer();
        domain.setText(moved.baseUrl());
        // Saving stores the new address in LMP and hides the editor.
        AppFlow.click(login.findViewById(R.id.save));
        assertEquals(moved.baseUrl(), LMP.getInstance().getDomainName());
        assertEquals(View.GONE, domain.getVisibility());

        // The first server is stopped and the field replaced, so that stopServer stops the moved
        // one. The login can then only succeed through the saved address.
        server.stop();
        server = moved;
        AppFlow.login(login, AppFlow.LOGIN, AppFlow.PASSWORD);
        AppFlow.follow(login, MainActivity.class, 10000);
    }
}
