/*
 * Shared steps for the training tests, taken as a user would. open installs, logs in against the
 * stub server, syncs and picks a drawer item, and openTraining builds on it to open one training
 * from the trainings list. row, course and paper find list rows by the text of a title view.
 * training returns a training from the server's live data, so a test can change it before open
 * runs the sync that fetches it. The helpers are static, and the private constructor keeps the
 * class from being instantiated.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.train;

import android.view.View;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.courses.CoursesFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lmsstub.StubServer;

/**
 * The steps of the training screens as a user takes them, from the app's start.
 */
final class TrainFlow {

    /**
     * Both the drawer item and the action bar title of the trainings list, as TrainingsTest
     * checks.
     */
    static final String TRAININGS = "My Digital Engagements";
    static final String INDUCTION = "New Starter Induction";

    private TrainFlow() {
    }

    /** Set-up, login, a sync as the Sync screen does it, then the drawer item. */
    static MainActivity open(StubServer s, String drawerItem) throws Exception {
        CoursesFlow.device(50000);
        MainActivity a = AppFlow.setupAndLogin(s);
        // The sync runs before the drawer item is opened, so the list reads data already fetched
        // from the server.
        SyncFlow.sync(a);
        AppFlow.openDrawerItem(a, drawerItem);
        AppFlow.idle(200);
        return a;
    }

    /** Opens a training of the trainings list with its Open icon. */
    static MainActivity openTraining(StubServer s, String name) throws Exception {
        MainActivity a = open(s, TRAININGS);
        // The row's playIcon is the Open icon; clicking it shows that training's objects.
        AppFlow.click(row(a, R.id.recyclerViewTrainings, R.id.trainingTitle, name).findViewById(R.id.playIcon));
        AppFlow.idle(200);
        return a;
    }

    /** The list row whose view titleId shows title; fails when there is none. */
    static View row(MainActivity a, int listId, int titleId, String title) {
        // AppFlow.row takes the title before the title view id, the reverse of this method's
        // order.
        return AppFlow.row(a, listId, title, titleId);
    }

    /** A course card of the shown training. */
    static View course(MainActivity a, String name) {
        return row(a, R.id.recyclerViewTrainingObjects, R.id.courseTitle, name);
    }

    /** A paper card of the shown training. */
    static View paper(MainActivity a, String name) {
        return row(a, R.id.recyclerViewTrainingObjects, R.id.name, name);
    }

    /** The server's training with this name, to change before the sync. */
    static JSONObject training(StubServer s, String name) throws JSONException {
        // Returns the live object, not a copy, so put or remove on it changes what the server
        // sends at the next sync. Callers should hold the lock on s.data(). The first training
        // with the name wins, and no match fails the test with an AssertionError.
        JSONArray trainings = s.data().getJSONArray("trainings");
        for (int i = 0; i < trainings.length(); i++) {
            if (trainings.getJSONObject(i).getString("name").equals(name)) {
                return trainings.getJSONObject(i);
            }
        }
        throw new AssertionError("no training " + name);
    }
}
