/*
 * Walks Self Evaluation end to end against a stub server. It covers the paper cards in the main
 * screen's list, downloading an attempt through the confirm dialog, and taking the attempt in
 * AssessmentActivity, which is built from the intent the play icon starts. It then checks the
 * attempt the app uploads into the server's paper_attempts. Most tests call open, which logs in
 * and syncs so that papers exist, and then call download and play. next, choose, match and edits
 * drive the question fragment shown in fragment_container, and attempt looks up what was uploaded.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assess;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AssessmentActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions.AssessmentSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;
import com.nhaarman.listviewanimations.util.Swappable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Self Evaluation: the paper cards, downloading an attempt, taking it and the server's score.
 * Answer texts the fragments send (the stand-in server scores exactly these): type 1 "12,14"
 * (ids ascending), types 2 and 7 the answer id, type 3 {"leftId":"rightId",...}, type 4 an object
 * whose "foo" holds the JSON array text of the blanks ({"foo":"[\"Paris\",\"Rome\"]"}), type 5
 * the typed text.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfEvaluationTest {

    private static final String ALL_TYPES = "All Types Quiz";
    private static final String SAFETY = "Safety Check";
    /**
     * This is the toast shown once the upload of an attempt succeeds; several tests wait for it.
     */
    private static final String UPDATED = "Your Assessment Data updated successfully.";
    private StubServer server;

    @Before
    public void start() {
        server = AppFlow.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void withoutPapersTheHintIsShown() {
        // No sync runs here, so the app has no papers to list.
        MainActivity main = AppFlow.setupAndLogin(server);
        AppFlow.openDrawerItem(main, "Self Evaluation");
        AppFlow.idle(100);
        // The toast is compared with the fragment's own constant rather than with a copied string.
        assertEquals(AssessmentSessionsFragment.mError, ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    @Test
    public void cardsShowPapersAndADownloadedAttemptIsReady() {
        MainActivity main = open();
        View card = card(main, ALL_TYPES);
        // Before the download, no attempts have been used out of the session's 5, and there is no
        // result yet.
        assertEquals("20 min.", AppFlow.text(card, R.id.duration));
        assertEquals("0", AppFlow.text(card, R.id.attempt));
        assertEquals("5", AppFlow.text(card, R.id.totalAttemptsPaper));
        assertEquals("Not Started", AppFlow.text(card, R.id.bestStatus));
        assertEquals("Not Started", AppFlow.text(card, R.id.result));
        assertEquals("Download Attempt", AppFlow.text(card, R.id.start));
        assertEquals("3", AppFlow.text(card(main, SAFETY), R.id.totalAttemptsPaper));

        download(main, ALL_TYPES);
        card = card(main, ALL_TYPES);
        // Once the attempt is downloaded the start label is empty and the play icon takes its
        // place; download waits for that icon.
        assertEquals("", AppFlow.text(card, R.id.start));
        assertEquals("10", AppFlow.text(card, R.id.highestScore));
    }

    @Test
    public void paperWithEveryQuestionTypeIsTakenAndScored() throws Exception {
        MainActivity main = open();
        download(main, ALL_TYPES);
        AssessmentActivity test = play(main, ALL_TYPES).get();
        // proceed leaves the first screen for the section's instructions, and proceed1 starts that
        // section's questions.
        AppFlow.click(test.findViewById(R.id.proceed));
        assertTrue(AppFlow.screenText(test).contains("Choose one or more answers."));
        AppFlow.click(test.findViewById(R.id.proceed1));

        assertEquals("Which number is prime?", text(test, R.id.question));
        choose(test, "7");
        next(test);
        // The counter counts within the section, which has 3 questions in this case.
        assertEquals("Question 2/3", text(test, R.id.questionNumber));
        choose(test, "Apple");
        choose(test, "Pear");
        next(test);
        choose(test, "True");
        // On the last question of a section, the next button reads Next Section.
        assertEquals("Next Section", text(test, R.id.next));
        // Going back must keep the marks already made, and this is checked on both questions.
        AppFlow.click(test.findViewById(R.id.previous));
        assertEquals("Which of these are fruits?", text(test, R.id.question));
        assertTrue(checked(test, "Apple") && checked(test, "Pear") && !checked(test, "Carrot"));
        next(test);
        assertTrue(checked(test, "True"));
        next(test);

        AppFlow.click(test.findViewById(R.id.proceed1));
        assertEquals("Match each animal with its sound.", text(test, R.id.question));
        // Barks, Meows and Moos are the rights in order against the lefts. The upload below
        // records them as left-id to right-id pairs.
        match(test, "Barks", "Meows", "Moos");
        next(test);
        assertEquals("The capital of France is (1)____ and of Italy is (2)____.", text(test, R.id.question));
        // edits walks the view tree depth-first, so indexes 0 and 1 are the first and second
        // blanks.
        List<EditText> blanks = edits(answerView(test));
        blanks.get(0).setText("Paris");
        blanks.get(1).setText("Rome");
        next(test);
        edits(answerView(test)).get(0).setText("I met my team.");
        // On the last question the label reads Submit. The next click ends the attempt and starts
        // the upload.
        assertEquals("Submit", text(test, R.id.next));
        next(test);

        String done = test.getString(R.string.sync_completed);
        // Waits first for the status line to report that the sync is done, and then for the
        // success toast. Both must happen before the server data is read.
        AppFlow.waitFor(() -> done.equals(text(test, R.id.status)), 15000);
        AppFlow.waitFor(() -> UPDATED.equals(ShadowToast.getTextOfLatestToast()), 15000);
        // 2102 is the training object id that the uploaded attempt carries; attempt returns the
        // newest such record.
        JSONObject attempt = attempt(2102);
        JSONArray upa = attempt.getJSONArray("upa");
        // marked_answers holds one entry per question in order. For example, the two fruits are
        // sent as one comma-joined string.
        assertEquals("4112", upa.getJSONObject(0).getString("marked_answers"));
        assertEquals("4121,4123", upa.getJSONObject(1).getString("marked_answers"));
        assertEquals("4131", upa.getJSONObject(2).getString("marked_answers"));
        assertEquals("{\"41411\":\"41412\",\"41421\":\"41422\",\"41431\":\"41432\"}", upa.getJSONObject(3).getString("marked_answers"));
        assertEquals("{\"foo\":\"[\\\"Paris\\\",\\\"Rome\\\"]\"}", upa.getJSONObject(4).getString("marked_answers"));
        assertEquals(8, attempt.getInt("score"));
        AppFlow.click(test.findViewById(R.id.back));
        assertTrue(test.isFinishing());

        // Reopening the drawer item reloads the cards, which now show the scored attempt.
        AppFlow.openDrawerItem(main, "Self Evaluation");
        View card = card(main, ALL_TYPES);
        assertEquals("1", AppFlow.text(card, R.id.attempt));
        assertEquals("8", AppFlow.text(card, R.id.last_attempt_score));
        assertEquals("8", AppFlow.text(card, R.id.previous_score));
        assertEquals("Passed", AppFlow.text(card, R.id.result));
        assertEquals("Passed", AppFlow.text(card, R.id.bestStatus));
    }

    @Test
    public void mandatoryPaperRefusesAnEmptyAnswerAndTheCountdownEndsIt() throws Exception {
        // This makes papers[0] mandatory. The empty-answer refusal below shows that this is the
        // Safety Check paper.
        server.data().getJSONArray("papers").getJSONObject(0).put("mandatory_mode", 1);
        MainActivity main = open();
        download(main, SAFETY);
        AssessmentActivity test = play(main, SAFETY).get();
        AppFlow.click(test.findViewById(R.id.proceed));
        AppFlow.click(test.findViewById(R.id.proceed1));
        // Pressing next with nothing marked is refused with a toast, and the question stays on
        // screen.
        next(test);
        assertEquals("You must mark an Answer first", ShadowToast.getTextOfLatestToast());
        choose(test, "Green");
        next(test);
        assertEquals("Lifts may be used during a fire.", text(test, R.id.question));
        // Runs the main looper ten minutes ahead, past the countdown, so the attempt ends with the
        // second question unanswered.
        shadowOf(test.getMainLooper()).idleFor(Duration.ofMinutes(10));
        String done = test.getString(R.string.sync_completed);
        AppFlow.waitFor(() -> done.equals(text(test, R.id.status)), 15000);
        AppFlow.waitFor(() -> UPDATED.equals(ShadowToast.getTextOfLatestToast()), 15000);
        // After another second of idle, the latest toast must still be the success toast.
        AppFlow.idle(1000);
        assertEquals("one upload, no second one for a lost record", UPDATED, ShadowToast.getTextOfLatestToast());
        JSONObject attempt = attempt(2101);
        // With only Green answered, the score is 1 and the result is Failed. Status 4 is the same
        // value as in the finished attempt seeded in expiredAndUsedUpPapersAreRefused.
        assertEquals(4, attempt.getInt("status"));
        assertEquals("4011", attempt.getJSONArray("upa").getJSONObject(0).getString("marked_answers"));
        assertEquals(1, attempt.getInt("score"));
        assertEquals("Failed", attempt.getString("result"));
    }

    /** Time away from a running attempt counts against it, hours included. */
    @Test
    public void anHourAwayEndsTheAttempt() {
        MainActivity main = open();
        download(main, SAFETY);
        ActivityController<AssessmentActivity> playing = play(main, SAFETY);
        AssessmentActivity test = playing.get();
        AppFlow.click(test.findViewById(R.id.proceed));
        AppFlow.click(test.findViewById(R.id.proceed1));
        // Pausing, moving the system clock ahead 61 minutes and resuming is how the app comes to
        // measure time away from the attempt.
        playing.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        playing.resume();
        String done = test.getString(R.string.sync_completed);
        // The attempt ends and uploads on resume. The test's only check is that the status line
        // reaches sync completed.
        AppFlow.waitFor(() -> done.equals(text(test, R.id.status)), 15000);
    }

    @Test
    public void attemptNotSentIsKeptForALaterSync() {
        MainActivity main = open();
        download(main, SAFETY);
        ActivityController<AssessmentActivity> playing = play(main, SAFETY);
        AssessmentActivity test = playing.get();
        AppFlow.click(test.findViewById(R.id.proceed));
        AppFlow.click(test.findViewById(R.id.proceed1));
        choose(test, "Green");
        // The screen is turned, and the same activity instance must survive with its mark intact.
        RuntimeEnvironment.setQualifiers("+land");
        playing.configurationChange();
        assertTrue("the turned screen keeps the attempt", playing.get() == test && checked(test, "Green"));
        next(test);
        choose(test, "False");
        // The server is stopped before the last next, so the upload fails and the sync-later
        // button gets its text.
        server.stop();
        next(test);
        AppFlow.waitFor(() -> !text(test, R.id.syncLater).isEmpty(), 15000);
        AppFlow.click(test.findViewById(R.id.syncLater));
        assertTrue(test.isFinishing());

        AppFlow.openDrawerItem(main, "Self Evaluation");
        View card = card(main, SAFETY);
        assertEquals("1", AppFlow.text(card, R.id.attempt));
        // One attempt is counted, but the server gave no score, so the previous score shows a
        // dash.
        assertEquals("-", AppFlow.text(card, R.id.previous_score));
    }

    /** The third refusal, an unmet prerequisite, is in train.TrainingObjectsTest: the stand-in gives
     *  prerequisites only to papers inside a training. */
    @Test
    public void expiredAndUsedUpPapersAreRefused() throws Exception {
        JSONArray sessions = server.data().getJSONArray("paper_sessions");
        // Limits the first session to one attempt and gives the second session an end time that
        // the app treats as passed, as the expired toast below shows. The first session belongs to
        // Safety Check and the second to All Types Quiz.
        sessions.getJSONObject(0).put("max_attempts", 1);
        sessions.getJSONObject(1).put("end_time", 1704153600L);
        // Seeds a finished attempt by user 7 on training object 2101, paper 201, which uses up the
        // one allowed attempt.
        server.data().getJSONArray("paper_attempts").put(new JSONObject("{\"upr_id\":5001,\"mobile_id\":5001,"
                + "\"user_id\":7,\"training_object_id\":2101,\"paper_id\":201,\"attempt\":1,\"status\":4,"
                + "\"start_time\":1704200000,\"end_time\":1704200300,\"score\":2,\"max_score\":2,\"passing_score\":2,"
                + "\"result\":\"Passed\",\"created\":1704200000,\"updated\":1704200300,\"upa\":[]}"));
        MainActivity main = open();

        View used = card(main, SAFETY);
        assertEquals("1", AppFlow.text(used, R.id.attempt));
        assertEquals("2", AppFlow.text(used, R.id.last_attempt_score));
        AppFlow.click(used.findViewById(R.id.start));
        assertEquals("Maximum attempts crossed!", ShadowToast.getTextOfLatestToast());

        AppFlow.click(card(main, ALL_TYPES).findViewById(R.id.start));
        assertEquals("This assessment has expired.", ShadowToast.getTextOfLatestToast());
        // Only the seeded attempt remains, so neither refusal created or uploaded an attempt.
        assertEquals(1, server.data().getJSONArray("paper_attempts").length());
    }

    // ------------------------------------------------------------------ steps

    /** Set-up, login, a sync as the Sync screen runs it, then the "Self Evaluation" drawer item. */
    private MainActivity open() {
        MainActivity main = AppFlow.setupAndLogin(server);
        SyncFlow.sync(main);
        AppFlow.openDrawerItem(main, "Self Evaluation");
        // A short idle lets the fragment load its cards before callers look them up.
        AppFlow.idle(100);
        return main;
    }

    /** "Download Attempt" on the card, "Yes" in the dialog, then waits for the play icon. */
    private static void download(MainActivity main, String paper) {
        AppFlow.click(card(main, paper).findViewById(R.id.start));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Allows up to 15 seconds for the play icon, which appears once the attempt is downloaded.
        AppFlow.waitFor(() -> card(main, paper).findViewById(R.id.playIcon).getVisibility() == View.VISIBLE, 15000);
    }

    /** Taps the play icon and opens the attempt it starts. */
    private static ActivityController<AssessmentActivity> play(MainActivity main, String paper) {
        AppFlow.click(card(main, paper).findViewById(R.id.playIcon));
        Intent intent = AppFlow.nextStarted(main);
        // setup() runs create, start and resume. The controller is returned so that tests can
        // pause, resume or rotate the activity.
        return Robolectric.buildActivity(AssessmentActivity.class, intent).setup();
    }

    /**
     * On a match-the-following question, whose rights follow the lefts in one list: checks that
     * the untouched rights are not in the key's order, then drags them into the order given.
     */
    private static void match(AssessmentActivity test, String... rights) {
        ListView list = (ListView) answerView(test).findViewById(R.id.dynamic_listview);
        Swappable rows = (Swappable) list.getAdapter();
        // The rights fill the last rights.length rows, so first is the index of the first right.
        int first = list.getCount() - rights.length;
        assertNotEquals(Arrays.asList(rights), rowTexts(list).subList(first, list.getCount()));
        for (int i = 0; i < rights.length; i++) {
            // This is a selection sort over the rights: each step finds the wanted text and swaps
            // it into position first+i. For example, if the rights read Moos, Barks, Meows and
            // Barks, Meows, Moos is wanted, Barks at 1 swaps to 0, giving Barks, Moos, Meows.
            // Meows at 2 then swaps to 1, and Moos is already last. The texts must be distinct, or
            // indexOf could pick a row that has already been placed.
            rows.swapItems(first + i, first + rowTexts(list).subList(first, list.getCount()).indexOf(rights[i]));
        }
        assertEquals(Arrays.asList(rights), rowTexts(list).subList(first, list.getCount()));
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) texts.add(AppFlow.text(list.getAdapter().getView(i, null, list), R.id.mtf_text));
        return texts;
    }

    private static void next(AssessmentActivity test) {
        AppFlow.click(test.findViewById(R.id.next));
        // A short idle lets the next question's fragment appear before it is read.
        AppFlow.idle(60);
    }

    private static void choose(AssessmentActivity test, String option) {
        AppFlow.click(option(test, option));
    }

    private static boolean checked(AssessmentActivity test, String option) {
        return option(test, option).isChecked();
    }

    private JSONObject attempt(long trainingObjectId) throws Exception {
        JSONArray all = server.data().getJSONArray("paper_attempts");
        // The search runs from the end, so the newest attempt for that training object wins. If
        // none is found, the test fails.
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getLong("training_object_id") == trainingObjectId) return all.getJSONObject(i);
        }
        throw new AssertionError("no attempt of " + trainingObjectId);
    }

    // ------------------------------------------------------------------ views

    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) AppFlow.shown(main).getView().findViewById(R.id.recyclerViewPapers);
    }

    /** The card of the paper with that name, scrolled into view. */
    private static View card(MainActivity main, String name) {
        return AppFlow.row(main, R.id.recyclerViewPapers, name, R.id.name);
    }

    private static View answerView(AssessmentActivity test) {
        // This is the current question's fragment in fragment_container; its root is the answer
        // area.
        return test.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static CompoundButton option(AssessmentActivity test, String text) {
        // Every child of the answer view is assumed to be a CompoundButton, and any other child
        // fails the cast.
        ViewGroup options = (ViewGroup) answerView(test);
        for (int i = 0; i < options.getChildCount(); i++) {
            CompoundButton b = (CompoundButton) options.getChildAt(i);
            // contentEquals still matches when the button holds a styled CharSequence.
            if (text.contentEquals(b.getText())) return b;
        }
        throw new AssertionError("no option " + text + " in " + AppFlow.screenText(test));
    }

    private static List<EditText> edits(View v) {
        List<EditText> out = new ArrayList<>();
        // The search is depth-first in child order, so the EditTexts come back in the order they
        // sit in the tree.
        if (v instanceof EditText) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(edits(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static String text(AssessmentActivity a, int id) {
        // Reading from the decor view finds views outside the fragment too, such as the question
        // and the status line.
        return AppFlow.text(a.getWindow().getDecorView(), id);
    }
}
