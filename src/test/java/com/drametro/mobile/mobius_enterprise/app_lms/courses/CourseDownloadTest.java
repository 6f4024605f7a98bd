/*
 * Walks a SCORM course through the two services in order. DownloadContent saves the archive in the
 * user's private folder in a form that is not a readable zip. UnzipCourseService then turns it
 * into the course files, removes the archive and sets the stored status to 2. Each service is run
 * explicitly through AppFlow.runStarted, so every stage can be checked in between. The second test
 * deletes the course from the same row button and downloads it again, then checks that the two
 * saves share no aligned 16-byte block.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.courses;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.services.UnzipCourseService;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import lmsstub.StubServer;

import static com.drametro.mobile.mobius_enterprise.app_lms.courses.CoursesFlow.row;
import static com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * A SCORM course is downloaded, saved encrypted, then decrypted and unzipped into its
 * folder; the row shows it downloaded and the finished download opens it. Deleting it
 * removes the folder and the row offers the download again.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDownloadTest {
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
    public void downloadSavesEncryptedThenUnzipsAndShowsDownloaded() throws Exception {
        MainActivity a = CoursesFlow.loginSyncAndOpen(s, CoursesFlow.COURSES);
        AppFlow.tap(row(a, R.id.recyclerViewCourses, "Workplace Safety"), R.id.operationButton);
        AppFlow.answerYes();

        AppFlow.runStarted(DownloadContent.class);
        // Checked between the two services: the row shows a percentage while the archive still
        // waits to be unzipped.
        assertTrue(text(row(a, R.id.recyclerViewCourses, "Workplace Safety"), R.id.downloadProgress).endsWith(" %"));
        // a.getDir gives the private app_alice directory, and the course keeps its files in a
        // subfolder named by course id 101.
        File folder = new File(a.getDir("alice", Context.MODE_PRIVATE), "101");
        byte[] saved = Files.readAllBytes(new File(folder, "101.zip").toPath());
        // Zip files begin with the bytes "PK", and ISO-8859-1 maps each byte to one character, so
        // this compares exactly the first two bytes and shows the archive is not stored as a plain
        // zip.
        assertNotEquals("PK", new String(saved, 0, 2, "ISO-8859-1"));

        AppFlow.runStarted(UnzipCourseService.class);
        assertTrue(new File(folder, "index.html").isFile());
        assertTrue(new File(folder, "lms/scormAPI.js").isFile());
        assertFalse(new File(folder, "101.zip").exists());
        // Status 2 marks the unzipped course, while 0 is the value the other tests see after a
        // failure or a delete.
        assertEquals(2, CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", "101").get(0).downloadStatus);
        View safety = row(a, R.id.recyclerViewCourses, "Workplace Safety");
        assertEquals("Delete", text(safety, R.id.operationButton));
        assertEquals("Play", text(safety, R.id.play_icon_course));
        // The finished download starts the player on its own, with no further tap.
        Intent opened = AppFlow.nextStarted(a);
        assertEquals(ScormActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void deleteRemovesTheFolderAndOffersDownloadAgain() throws Exception {
        MainActivity a = CoursesFlow.loginSyncAndOpen(s, CoursesFlow.COURSES);
        AppFlow.tap(row(a, R.id.recyclerViewCourses, "Workplace Safety"), R.id.operationButton);
        AppFlow.answerYes();
        AppFlow.runStarted(DownloadContent.class);
        File folder = new File(a.getDir("alice", Context.MODE_PRIVATE), "101");
        // Kept so it can be compared with the copy saved by the second download.
        byte[] first = Files.readAllBytes(new File(folder, "101.zip").toPath());
        AppFlow.runStarted(UnzipCourseService.class);
        assertTrue(folder.isDirectory());

        // Once the course is downloaded, the same operation button deletes it, behind its own
        // confirmation.
        AppFlow.tap(row(a, R.id.recyclerViewCourses, "Workplace Safety"), R.id.operationButton);
        AppFlow.answerYes();
        assertFalse(folder.exists());
        assertEquals("Download", text(row(a, R.id.recyclerViewCourses, "Workplace Safety"), R.id.operationButton));
        assertEquals(0, CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ?", "101").get(0).downloadStatus);

        // downloaded again, the same course is saved with no 16-byte block in common with the first copy
        AppFlow.tap(row(a, R.id.recyclerViewCourses, "Workplace Safety"), R.id.operationButton);
        AppFlow.answerYes();
        AppFlow.runStarted(DownloadContent.class);
        byte[] second = Files.readAllBytes(new File(folder, "101.zip").toPath());
        // Only whole aligned blocks within the shorter file are compared. For example, lengths 40
        // and 48 compare blocks 0 and 1 and skip the partial tail. The failure message names the
        // index of the block that matched.
        for (int i = 0; i + 16 <= Math.min(first.length, second.length); i += 16) {
            assertFalse("block " + i / 16, Arrays.equals(Arrays.copyOfRange(first, i, i + 16), Arrays.copyOfRange(second, i, i + 16)));
        }
    }
}
