/*
 * Drives the My Calendar screen against the stub server. After login and sync, it moves the month
 * view to March 2027 and waits until a decorator has marked the 5th. It then checks that the 6th
 * is marked and the 10th is not, taps the 10th and then the 5th, and reads the text of each
 * TrainingDay screen. The private helpers find a day cell by walking the view tree and read its
 * mark by reflection. tapDay only works once the calendar shows March 2027, because day passes
 * over cells that are not shown.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.train;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.trainingday.TrainingDay;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The month view marks the days of the user's classroom trainings; tapping a day opens
 * that day's trainings, or says there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private StubServer s;

    @Before
    public void start() {
        s = AppFlow.startServer();
    }

    @After
    public void stop() {
        s.stop();
    }

    /** The shown day cell of the month view for this date (the library's DayView). */
    private static View day(View v, CalendarDay date) throws Exception {
        // Matches the cell by its simple class name and calls getDate reflectively, so the test
        // needs no compile-time reference to the cell class. Cells that are not shown are passed
        // over.
        if (v.getClass().getSimpleName().equals("DayView") && v.isShown()) {
            Method getDate = v.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            // A shown cell of another date gives null, so the caller's loop goes on to the next
            // sibling.
            return date.equals(getDate.invoke(v)) ? v : null;
        }
        // Depth-first search in child order; the first shown cell with the date wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = day(((ViewGroup) v).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no shown cell has the date; passing it on to mark or click then fails the
        // test.
        return null;
    }

    /** The mark a decorator gave the day cell, null when it has none. */
    private static Object mark(View day) throws Exception {
        // Reads the library's private field by name. If that field is renamed, getDeclaredField
        // throws NoSuchFieldException and the test errors instead of checking marks.
        Field background = day.getClass().getDeclaredField("customBackground");
        background.setAccessible(true);
        return background.get(day);
    }

    /** Taps a day of March 2027 and returns the text of the day screen it opens. */
    private static String tapDay(MainActivity a, MaterialCalendarView calendar, int dayOfMonth) throws Exception {
        AppFlow.click(day(calendar, CalendarDay.from(2027, 2, dayOfMonth)));
        // Waits up to 5000 ms for the tap to start an activity. Robolectric records the intent but
        // does not launch it, so the next line builds the TrainingDay screen from that intent.
        AppFlow.waitFor(() -> AppFlow.peekStarted(a) != null, 5000);
        TrainingDay screen = Robolectric.buildActivity(TrainingDay.class, AppFlow.nextStarted(a)).setup().get();
        return ((TextView) screen.findViewById(R.id.trainingList)).getText().toString();
    }

    @Test
    public void classroomDaysAreMarkedAndATappedDayShowsItsTrainings() throws Exception {
        MainActivity a = TrainFlow.open(s, "My Calendar");
        MaterialCalendarView calendar = (MaterialCalendarView) AppFlow.shown(a).getView().findViewById(R.id.calendarView);
        // Month 2 is March here, as the tapDay comment and the expected 05/03/2027 show; false
        // moves the view without a smooth scroll.
        calendar.setCurrentDate(CalendarDay.from(2027, 2, 1), false);
        // Marks appear only after the calendar data arrive, so the test polls for the 5th. The
        // condition cannot throw checked exceptions, so reflection failures are rethrown as
        // AssertionError.
        AppFlow.waitFor(() -> {
            try {
                return mark(day(calendar, CalendarDay.from(2027, 2, 5))) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000);
        // The 6th is marked too, because the training runs from the 5th to the 6th.
        assertNotNull(mark(day(calendar, CalendarDay.from(2027, 2, 6))));
        assertNull(mark(day(calendar, CalendarDay.from(2027, 2, 10))));

        // A day with no training opens the screen with only the no_training text.
        assertEquals(a.getString(R.string.no_training), tapDay(a, calendar, 10));

        String shown = tapDay(a, calendar, 5);
        assertTrue(shown, shown.startsWith(a.getString(R.string.scheduled_training)));
        // Entries are numbered from 1. Dates show day first, although the stub sends calendar
        // dates as MM/dd/yyyy.
        assertTrue(shown, shown.contains("1. First Aid Workshop\n    Ilt: First Aid ILT\n    Trainer: Dana Grey\n"
                + "    Location: Room 4\n    Start Date: 05/03/2027\n    End Date: 06/03/2027"));
    }
}
