/*
 * Checks the My Digital Engagements list against the stub server. It covers the rows of two
 * trainings with their category, end date and the names of their courses and papers. It also
 * covers a training added with no courses or papers, which refuses to open, and a list that is
 * cleared when its trainings are deleted locally while the screen is paused. Server data is
 * changed under its lock before TrainFlow.open runs the sync that fetches it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.train;

import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTraining;
import com.drametro.mobile.mobius_enterprise.app_lms.training.TrainingsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.TimeUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lmsstub.StubServer;

import static com.drametro.mobile.mobius_enterprise.app_lms.train.TrainFlow.row;
import static com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * "My Digital Engagements" lists the user's trainings with their courses and papers; an
 * empty training says so when it is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingsTest {
    private StubServer s;

    @Before
    public void start() {
        s = AppFlow.startServer();
    }

    @After
    public void stop() {
        s.stop();
    }

    @Test
    public void listsTrainingsWithTheirCoursesAndPapers() throws Exception {
        MainActivity a = TrainFlow.open(s, TrainFlow.TRAININGS);
        assertTrue(AppFlow.shown(a) instanceof TrainingsFragment);
        assertEquals(TrainFlow.TRAININGS, a.getSupportActionBar().getTitle().toString());

        View induction = row(a, R.id.recyclerViewTrainings, R.id.trainingTitle, TrainFlow.INDUCTION);
        assertEquals("Everything for your first week.", text(induction, R.id.trainingDescription));
        assertEquals("Induction", text(induction, R.id.trainingCatgeory));
        // Formatted with the app's own TimeUtils.getDate, so the expectation follows the app's
        // date format and time zone rather than a fixed string.
        assertEquals(TimeUtils.getDate(2145916800L), text(induction, R.id.endDate));
        assertEquals("Workplace Safety", text(induction, R.id.courses));
        assertEquals("Safety Check", text(induction, R.id.assessments));

        View service = row(a, R.id.recyclerViewTrainings, R.id.trainingTitle, "Service Excellence");
        assertEquals("Customer Service", text(service, R.id.trainingCatgeory));
        // Several course names are joined with a comma and a space.
        assertEquals("Customer Care, Fire Exit Map", text(service, R.id.courses));
        // A training without papers leaves the papers label empty.
        assertEquals("", text(service, R.id.assessmentsText));
    }

    @Test
    public void emptyTrainingSaysSo() throws Exception {
        synchronized (s.data()) {
            // Id 603 with empty courses and assessments. Having no users list, the stub's assigned
            // check gives it to every user.
            s.data().getJSONArray("trainings").put(new JSONObject().put("id", 603).put("name", "Coming Soon")
                    .put("description", "Nothing yet.").put("training_category_id", 61)
                    .put("training_category_name", "Induction").put("created", 1704067200L).put("end_date", 2145916800L)
                    .put("courses", new JSONArray()).put("assessments", new JSONArray()));
        }
        MainActivity a = TrainFlow.open(s, TrainFlow.TRAININGS);
        View empty = row(a, R.id.recyclerViewTrainings, R.id.trainingTitle, "Coming Soon");
        // With no courses, the courses label stays empty.
        assertEquals("", text(empty, R.id.coursesText));

        // Tapping play on the empty training only shows a toast, and the trainings list stays on
        // screen.
        AppFlow.tap(empty, R.id.playIcon);
        assertEquals(TrainingsFragment.EMPTY_TRAINING_SELECT_ANOTHER_TRAINING, ShadowToast.getTextOfLatestToast());
        assertTrue(AppFlow.shown(a) instanceof TrainingsFragment);
    }

    /** Trainings gone when the screen comes back: the old rows, whose taps index the list, go too. */
    @Test
    public void listEmptiedWhileAwayIsClearedOnReturn() throws Exception {
        MainActivity a = TrainFlow.open(s, TrainFlow.TRAININGS);
        // Deletes every UserTraining row from the local store, while the rows already on screen
        // still point into the old list.
        UserTraining.deleteAll(UserTraining.class);
        Instrumentation away = InstrumentationRegistry.getInstrumentation();
        // A pause followed by a resume stands for leaving the screen and coming back, which makes
        // the list read the now-empty store.
        away.callActivityOnPause(a);
        away.callActivityOnResume(a);
        AppFlow.idle(200);
        assertEquals(TrainingsFragment.error, ShadowToast.getTextOfLatestToast());
        // No child views remain, so no stale row is left whose tap would index the emptied list.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recyclerViewTrainings)).getChildCount());
    }
}
