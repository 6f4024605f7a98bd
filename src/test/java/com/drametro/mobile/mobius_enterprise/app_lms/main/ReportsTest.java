/*
 * Checks the two report screens against rows saved straight into the local tables after login.
 * course saves a training object, its course row and user 7's allocation. row reads a text view
 * from one child of report_rows. Each report is reopened from the drawer after saving, so it is
 * built from the new rows.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A course of the user: training object, its course row, the user's allocation. */
    private static void course(long id, String name) {
        TrainingObject to = new TrainingObject(1, -1, 0, 0L, 0L);
        to.setId(id);
        to.save();
        // id is passed for both int ids. The max score test instead passes 1201 and 1101, for an
        // object inside training 3001 that carries the same course name.
        new TrainingObjectCourse(name, (int) id, (int) id, 0, 0, 0L, 0L, 3).save();
        new UserTrainingObject(7, id, 0L, 0L).save();
    }

    /**
     * Index is the child position in report_rows, and id is the text view inside that child.
     */
    private static String row(MainActivity main, int index, int id) {
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.report_rows);
        return ((TextView) rows.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void overviewReportShowsNoDataThenCounts() {
        MainActivity main = AppFlow.setupAndLogin(server);
        AppFlow.openDrawerItem(main, "Course Overview Report");
        // With no allocated courses, the empty view shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.report_empty).getVisibility());

        course(1101, "Workplace Safety");
        course(1103, "Customer Care");
        new CourseScormRecord(7, 1101, 1, 0L, 0L, "passed", "90", "100", 0, 0L, 0L).save();
        // The report is opened again so that it reads the two courses and the one passed record.
        AppFlow.openDrawerItem(main, "Course Overview Report");
        // The first row counts the one passed course. The other course is listed under "Not
        // Started".
        assertEquals("Completed", row(main, 0, R.id.report_row_label));
        assertEquals("1", row(main, 0, R.id.report_row_value));
        assertEquals("Not Started", row(main, 1, R.id.report_row_label));
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.report_rows);
        // The first row's colour swatch must be this green.
        assertEquals(Color.rgb(3, 189, 9),
                ((ColorDrawable) rows.getChildAt(0).findViewById(R.id.report_row_color).getBackground()).getColor());
    }

    @Test
    public void maxScoreReportShowsBestScorePerCourse() {
        MainActivity main = AppFlow.setupAndLogin(server);
        course(1101, "Workplace Safety");
        // The standalone course has scores 60 and 85, and the copy inside training 3001 has 95.
        // The report must show one row for the name with the best score, 95, so scores are
        // combined across both training objects.
        new CourseScormRecord(7, 1101, 1, 0L, 0L, "failed", "60", "100", 0, 0L, 0L).save();
        new CourseScormRecord(7, 1101, 2, 0L, 0L, "passed", "85", "100", 0, 0L, 0L).save();
        TrainingObject inTraining = new TrainingObject(1, 3001, 0, 0L, 0L);
        inTraining.setId(1201L);
        inTraining.save();
        new TrainingObjectCourse("Workplace Safety", 1201, 1101, 0, 0, 0L, 0L, 3).save();
        new CourseScormRecord(7, 1201, 1, 0L, 0L, "passed", "95", "100", 0, 0L, 0L).save();

        AppFlow.openDrawerItem(main, "Course Max Score Report");
        assertEquals("Workplace Safety", row(main, 0, R.id.report_row_label));
        assertEquals("95", row(main, 0, R.id.report_row_value));
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.report_rows)).getChildCount());
    }
}
