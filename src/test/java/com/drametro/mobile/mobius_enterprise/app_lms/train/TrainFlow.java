package com.drametro.mobile.mobius_enterprise.app_lms.train;

import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;

import lmsstub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The steps of the training screens as a user takes them, from the app's start.
 */
final class TrainFlow {

    static final String TRAININGS = "My Digital Engagements";
    static final String INDUCTION = "New Starter Induction";

    private TrainFlow() {
    }

    /** Set-up, login, a sync as the Sync screen does it, then the drawer item. */
    static MainActivity open(StubServer s, String drawerItem) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        MainActivity a = AppFlow.setupAndLogin(s);
        SyncFlow.sync(a);
        AppFlow.openDrawerItem(a, drawerItem);
        AppFlow.idle(200);
        return a;
    }

    /** Opens a training of the trainings list with its Open icon. */
    static MainActivity openTraining(StubServer s, String name) {
        MainActivity a = open(s, TRAININGS);
        AppFlow.click(row(a, R.id.recyclerViewTrainings, R.id.trainingTitle, name).findViewById(R.id.playIcon));
        AppFlow.idle(200);
        return a;
    }

    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list row whose view titleId shows title; fails when there is none. */
    static View row(MainActivity a, int listId, int titleId, String title) {
        RecyclerView list = (RecyclerView) shown(a).getView().findViewById(listId);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            AppFlow.idle(40);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = (TextView) list.getChildAt(i).findViewById(titleId);
                if (t != null && title.contentEquals(t.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A course card of the shown training. */
    static View course(MainActivity a, String name) {
        return row(a, R.id.recyclerViewTrainingObjects, R.id.courseTitle, name);
    }

    /** A paper card of the shown training. */
    static View paper(MainActivity a, String name) {
        return row(a, R.id.recyclerViewTrainingObjects, R.id.name, name);
    }

    /** The text of a row's view, "" when it is not shown. */
    static String text(View row, int id) {
        View v = row.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    static void tap(View row, int id) {
        AppFlow.click(row.findViewById(id));
    }

    /** Answers the shown dialog with "Yes"; returns its message. */
    static String answerYes() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(60);
        return message;
    }

    /** Runs the service the screen (or the previous service) started, as the system would. */
    static void runStarted(Class<? extends IntentService> cls) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("not started: " + cls.getSimpleName() + ", but " + intent);
        }
        IntentService service = Robolectric.buildIntentService(cls, intent).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        AppFlow.idle(150);
    }

    /** The server's training with this name, to change before the sync. */
    static JSONObject training(StubServer s, String name) throws JSONException {
        JSONArray trainings = s.data().getJSONArray("trainings");
        for (int i = 0; i < trainings.length(); i++) {
            if (trainings.getJSONObject(i).getString("name").equals(name)) {
                return trainings.getJSONObject(i);
            }
        }
        throw new AssertionError("no training " + name);
    }
}
