/*
 * Helpers that drive the app's screens in Robolectric as a user would, shared by the tests of
 * every area. A test starts the server, then chains launch, setup, login and follow (or calls
 * setupAndLogin) to reach the main screen. From there it opens drawer items, finds list rows and
 * taps views. The waiting helpers alternate idling the main looper with real sleeps, because
 * background work needs real time while screen updates need the looper to run. The service helpers
 * take started intents from Robolectric's queues and run them by hand.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.testsupport;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.DrawerItem;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import lmsstub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app from its launcher the way a user does: set-up, login, then the drawer.
 * Fixed test data: organisation "Acme Learning"/"ACME01", user "alice"/"secret1".
 */
public final class AppFlow {
    public static final String ORG_NAME = "Acme Learning";
    public static final String ORG_CODE = "ACME01";
    public static final String LOGIN = "alice";
    public static final String PASSWORD = "secret1";

    private AppFlow() {
    }

    /** Starts the stand-in server and points the set-up screen at it (System property lms.setup.url). */
    public static StubServer startServer() {
        StubServer s;
        try {
            s = StubServer.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The property is set only after the server has started, because the set-up URL comes from
        // the running instance.
        System.setProperty("lms.setup.url", s.setupUrl());
        return s;
    }

    /**
     * Idles the main looper (advancing its clock 20 ms a step) and sleeps 20 ms in a loop until
     * cond is true. Fails with AssertionError after timeoutMs.
     */
    public static void waitFor(BooleanSupplier cond, long timeoutMs) {
        // The deadline is wall-clock time, not looper time. Each pass advances the looper clock 20
        // ms and then really sleeps 20 ms, so a 5000 ms timeout gives at most about 250 checks.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked after idling, so work already posted runs before the first
            // check, and a met condition returns without sleeping.
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets the main looper (and background answers) run for about ms milliseconds. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The do-while runs at least one step, so idle(0) still runs the looper once.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Taps a view and lets the main looper run (so ButterKnife's one-click guard is released). */
    public static void click(View v) {
        // Idling first runs anything still posted from earlier steps, so the click lands on a
        // settled screen; idling afterwards runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts (or hints of empty fields) of the shown text views, one a line. */
    public static String screenText(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Views that are not VISIBLE, whether invisible or gone, are skipped together with all
        // their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so they are listed. An empty field shows its
        // hint, and a view with neither text nor hint adds no line.
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                sb.append(s).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            // Children are visited in order, so the lines follow the layout tree depth first.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Types text into an EditText-like view. */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The next activity intent fired by the app (or null), without consuming it. */
    public static Intent peekStarted(Activity a) {
        // Peeking leaves the intent queued, so a later nextStarted or follow still gets it.
        return shadowOf(a).peekNextStartedActivity();
    }

    /** The next activity intent fired by the app (consumed); fails if none. */
    public static Intent nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null) {
            throw new AssertionError("no activity was started");
        }
        return i;
    }

    /** Launches the launcher activity home.SetupActivity (the user has granted the permissions it asks for). */
    public static SetupActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        // setup() takes the activity through create, start and resume to a visible state, so the
        // form is ready for typing.
        return Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    /** On the set-up screen: fills organisation name and code, taps send, returns the login screen it opens. */
    public static ActivityController<LogInPageActivity> setup(SetupActivity setup, String name, String code) {
        type(setup, R.id.organization_name, name);
        type(setup, R.id.organization_code, code);
        click(setup.findViewById(R.id.send));
        // The set-up reply arrives later, so this waits up to 10 seconds for a started activity.
        // The intent is then consumed and used to build the login screen without checking its
        // class.
        waitFor(() -> peekStarted(setup) != null, 10000);
        return Robolectric.buildActivity(LogInPageActivity.class, nextStarted(setup)).setup();
    }

    /** On the login screen: fills login and password, taps login. */
    public static void login(LogInPageActivity login, String user, String password) {
        type(login, R.id.login_page_light_login_text, user);
        type(login, R.id.login_page_light_login_password, password);
        click(login.findViewById(R.id.login));
    }

    /** Builds the activity the given one fired, after waiting for it (class checked). */
    public static <T extends Activity> T follow(Activity from, Class<T> cls, long timeoutMs) {
        // The intent is only peeked while waiting and is consumed once it exists, so a timeout
        // leaves the queue untouched.
        waitFor(() -> peekStarted(from) != null, timeoutMs);
        Intent i = nextStarted(from);
        if (!cls.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("started " + i.getComponent().getClassName() + " not " + cls.getName());
        }
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Launcher -> set-up with the test organisation -> login as alice -> the MainActivity login started. */
    public static MainActivity setupAndLogin(StubServer s) {
        // The property is set again from s, so set-up targets this server even if the property was
        // changed after startServer.
        System.setProperty("lms.setup.url", s.setupUrl());
        LogInPageActivity login = setup(launch(), ORG_NAME, ORG_CODE).get();
        login(login, LOGIN, PASSWORD);
        return follow(login, MainActivity.class, 10000);
    }

    /** Opens the drawer and taps the item whose title is title (a count suffix " (n)" is allowed). */
    public static void openDrawerItem(MainActivity a, String title) {
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        ListView list = (ListView) a.findViewById(R.id.list_view);
        // The drawer is opened without animation and the looper idled, so the drawer's pending
        // work runs before the list is searched.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            String t = ((DrawerItem) adapter.getItem(i)).getTitle();
            // The first title that matches exactly or is followed by a count wins; for example
            // "Sync" matches "Sync" and "Sync (2)" but not "Syncing".
            if (t.equals(title) || t.startsWith(title + " (")) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** The fragment the main screen shows. */
    public static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list row in which one of the views titleIds shows title, scrolled into view; fails when there is none. */
    public static View row(MainActivity a, int listId, String title, int... titleIds) {
        RecyclerView list = (RecyclerView) shown(a).getView().findViewById(listId);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            // Each position is scrolled to and given 40 ms so the RecyclerView lays out its rows.
            // All attached children are then searched, not only position p, so a match is often
            // found before its own position is reached.
            list.scrollToPosition(p);
            idle(40);
            for (int i = 0; i < list.getChildCount(); i++) {
                for (int titleId : titleIds) {
                    TextView t = (TextView) list.getChildAt(i).findViewById(titleId);
                    // A row matches when any of the given view ids shows exactly this title;
                    // contentEquals compares against the view's CharSequence directly.
                    if (t != null && title.contentEquals(t.getText())) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The text of a view inside parent, "" when it is not there or not shown. */
    public static String text(View row, int id) {
        View v = row.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    /** Taps a view of a row and lets the screen react. */
    public static void tap(View row, int id) {
        click(row.findViewById(id));
    }

    /** Answers the shown dialog with "Yes"; returns its message. */
    public static String answerYes() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the positive button is pressed, since pressing it dismisses
        // the dialog.
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(60);
        return message;
    }

    /** The service instance the last runStarted ran. */
    public static IntentService lastService;

    /** Runs the service the screen (or the previous service) started, as the system would; returns its intent. */
    public static Intent runStarted(Class<? extends IntentService> cls) throws Exception {
        // Taken from the application's queue, which also holds services started by an earlier
        // service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("not started: " + cls.getSimpleName() + ", but " + intent);
        }
        // Only create() is run, and onHandleIntent is then called directly through reflection
        // because it is protected. The work therefore runs on the test thread and has finished
        // when invoke returns.
        IntentService service = Robolectric.buildIntentService(cls, intent).create().get();
        lastService = service;
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        // Idling afterwards lets the screen handle whatever the service posted or broadcast back.
        idle(150);
        return intent;
    }
}
