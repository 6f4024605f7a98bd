/*
 * Tests the opened-training screen against the stub server, always starting from the New Starter
 * Induction training opened through TrainFlow. It drives the Workplace Safety course card through
 * download, unzip, play and delete, and the Safety Check paper card through downloading and
 * starting an attempt. It also checks that the paper is refused when its time runs short or its
 * prerequisite course is unmet. Background services are run by hand with AppFlow.runStarted, and
 * started activities are read back as intents rather than launched. Two tests remove the paper's
 * depends_on from the server data before the sync, so the dependency does not block the attempt.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.train;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AssessmentActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.services.UnzipCourseService;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2.TrainingObjectsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import lmsstub.StubServer;

import static com.drametro.mobile.mobius_enterprise.app_lms.train.TrainFlow.course;
import static com.drametro.mobile.mobius_enterprise.app_lms.train.TrainFlow.paper;
import static com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * An opened training shows its course and paper cards; a course is downloaded, played
 * and deleted and a paper attempt downloaded and started from there; a prerequisite blocks.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingObjectsTest {
    private StubServer s;

    @Before
    public void start() {
        s = AppFlow.startServer();
    }

    @After
    public void stop() {
        s.stop();
    }

    /** Downloads the course of the Induction training; the finished download opens it. */
    private MainActivity downloadSafety() throws Exception {
        MainActivity a = TrainFlow.openTraining(s, TrainFlow.INDUCTION);
        // Tapping the operation button asks first; answerYes answers the dialog, and its returned
        // text must be the download question.
        AppFlow.tap(course(a, "Workplace Safety"), R.id.operationButton);
        assertEquals(TrainingObjectsFragment.PROCEED_WITH_DOWNLOAD, AppFlow.answerYes());
        // Runs the download service the tap started, then the unzip service, in that order; the
        // test expects the course to be unpacked and opened afterwards.
        AppFlow.runStarted(DownloadContent.class);
        AppFlow.runStarted(UnzipCourseService.class);
        return a;
    }

    @Test
    public void openedTrainingShowsCourseAndPaperCards() throws Exception {
        MainActivity a = TrainFlow.openTraining(s, TrainFlow.INDUCTION);
        assertTrue(AppFlow.shown(a) instanceof TrainingObjectsFragment);
        assertEquals(TrainFlow.INDUCTION, a.getSupportActionBar().getTitle().toString());
        View safety = course(a, "Workplace Safety");
        assertEquals("Download", text(safety, R.id.operationButton));
        assertEquals("0", text(safety, R.id.attempts));
        View check = paper(a, "Safety Check");
        assertEquals("Download Attempt", text(check, R.id.start));
        assertEquals("10 min.", text(check, R.id.duration));
    }

    @Test
    public void courseIsDownloadedAndPlayed() throws Exception {
        MainActivity a = downloadSafety();
        // The unzipped course sits in a folder named after course id 101 inside the app-private
        // directory.
        assertTrue(new File(a.getDir("alice", Context.MODE_PRIVATE), "101/index.html").isFile());
        assertEquals("Delete", text(course(a, "Workplace Safety"), R.id.operationButton));
        // The finished download opens the course, so a ScormActivity intent is already waiting.
        // Only csr_id's sign is checked, since its value is created at run time.
        Intent played = AppFlow.nextStarted(a);
        assertEquals(ScormActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(101L, played.getLongExtra("course_id", -1));
        assertEquals(7, played.getIntExtra("user_id", -1));
        assertTrue(played.getLongExtra("csr_id", -1) > 0);
    }

    @Test
    public void downloadedCourseIsDeleted() throws Exception {
        MainActivity a = downloadSafety();
        File folder = new File(a.getDir("alice", Context.MODE_PRIVATE), "101");
        // The same button now deletes; answering yes removes folder 101 and turns the button back
        // into Download.
        AppFlow.tap(course(a, "Workplace Safety"), R.id.operationButton);
        assertEquals("Delete Workplace Safety?", AppFlow.answerYes());
        assertFalse(folder.exists());
        assertEquals("Download", text(course(a, "Workplace Safety"), R.id.operationButton));
    }

    @Test
    public void paperAttemptIsDownloadedAndStarted() throws Exception {
        // The lock is held because server threads read the same data. Without depends_on, the stub
        // adds no dependency to the paper, so the attempt may be downloaded.
        synchronized (s.data()) {
            TrainFlow.training(s, TrainFlow.INDUCTION).getJSONArray("assessments").getJSONObject(0).remove("depends_on");
        }
        MainActivity a = TrainFlow.openTraining(s, TrainFlow.INDUCTION);
        AppFlow.tap(paper(a, "Safety Check"), R.id.start);
        assertEquals(a.getString(R.string.assessemnt_popup_instruction), AppFlow.answerYes());
        // The play icon turns visible only once the attempt has been downloaded, which may take up
        // to 10 s.
        AppFlow.waitFor(() -> paper(a, "Safety Check").findViewById(R.id.playIcon).getVisibility() == View.VISIBLE, 10000);

        AppFlow.tap(paper(a, "Safety Check"), R.id.playIcon);
        Intent started = AppFlow.nextStarted(a);
        assertEquals(AssessmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(201L, started.getLongExtra("paper_id", -1));
        // The stub numbers new attempts above 5000, so the first attempt gets 5001 and a positive
        // upr_id.
        assertTrue(started.getLongExtra("upr_id", -1) > 0);
        assertEquals(7, started.getIntExtra("user_id", -1));
        assertEquals("Safety Check", started.getStringExtra("paper_name"));
    }

    /** A downloaded attempt whose whole duration no longer fits before the paper's end (moved closer by a sync) is not started. */
    @Test
    public void paperWhoseTimeRunsShortIsNotStarted() throws Exception {
        JSONObject check = TrainFlow.training(s, TrainFlow.INDUCTION).getJSONArray("assessments").getJSONObject(0);
        check.remove("depends_on");
        MainActivity a = TrainFlow.openTraining(s, TrainFlow.INDUCTION);
        AppFlow.tap(paper(a, "Safety Check"), R.id.start);
        AppFlow.answerYes();
        AppFlow.waitFor(() -> paper(a, "Safety Check").findViewById(R.id.playIcon).getVisibility() == View.VISIBLE, 10000);

        synchronized (s.data()) {
            // The end moves to now plus 300 s, which is less than the card's 10 min. duration (600
            // s), so a whole attempt can no longer fit.
            check.put("end_time", System.currentTimeMillis() / 1000 + 5 * 60);
        }
        // Syncs again and reopens the trainings list and the training, so the card reads the new
        // end time.
        SyncFlow.sync(a);
        AppFlow.openDrawerItem(a, TrainFlow.TRAININGS);
        AppFlow.idle(200);
        AppFlow.click(TrainFlow.row(a, R.id.recyclerViewTrainings, R.id.trainingTitle, TrainFlow.INDUCTION).findViewById(R.id.playIcon));
        AppFlow.idle(200);
        AppFlow.tap(paper(a, "Safety Check"), R.id.playIcon);
        assertEquals(TrainingObjectsFragment.THIS_ASSESSMENT_GOT_EXPIRED, ShadowToast.getTextOfLatestToast());
        // Besides the expiry toast, no activity was started.
        assertNull(AppFlow.peekStarted(a));
    }

    @Test
    public void unmetPrerequisiteBlocksThePaper() throws Exception {
        MainActivity a = TrainFlow.openTraining(s, TrainFlow.INDUCTION);
        // Kept to prove that the tap opens no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        AppFlow.tap(paper(a, "Safety Check"), R.id.start);
        // The stub reports the dependency as unmet because this user has no passed or completed
        // result for the Workplace Safety course.
        assertEquals("This assessment is dependent on Workplace Safety course. Please attempt it and sync again to attempt this assessment.",
                ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        // The blocked tap leaves the card unchanged.
        assertEquals("Download Attempt", text(paper(a, "Safety Check"), R.id.start));
    }
}
