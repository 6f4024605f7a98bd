/*
 * Day decorator for the material calendar view. The constructor copies the given days into a hash
 * set, the calendar asks shouldDecorate about each day it shows, and decorate gives every matching
 * day the same light orange background.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.HashSet;
import java.util.List;

/**
 * Marks the calendar days that have a classroom training with a light orange background, so a
 * day that also has a digital training shows both marks.
 */
public class ClassroomDecorator implements DayViewDecorator {

    private final HashSet<CalendarDay> mDays;

    public ClassroomDecorator(List<CalendarDay> days) {
        // A set gives constant-time lookups and drops duplicate days; CalendarDay's equals and
        // hashCode decide which days count as the same.
        mDays = new HashSet<>(days);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return mDays.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(new ColorDrawable(Color.rgb(255, 224, 178)));
    }
}
