/*
 * Day decorator for the material calendar view. The given days are copied once into a hash set,
 * and shouldDecorate answers by set membership for each day the calendar shows. decorate adds a
 * dot span of radius 5 in one fixed blue to each matching day.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.graphics.Color;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.HashSet;
import java.util.List;

/**
 * Marks the calendar days that have a digital training with a small blue dot.
 */
public class DigitalDecorator implements DayViewDecorator {

    private final HashSet<CalendarDay> mDays;

    public DigitalDecorator(List<CalendarDay> days) {
        mDays = new HashSet<>(days);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return mDays.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5, Color.rgb(21, 101, 192)));
    }
}
