/*
 * Fills CalendarFragment's calendar view from the inflated layout and clears it on unbind; the
 * target is dropped as well, so a second unbind throws IllegalStateException.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class CalendarFragment_ViewBinding<T extends CalendarFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CalendarFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if R.id.calendarView is missing or is not a MaterialCalendarView.
    target.mMaterialCalendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'mMaterialCalendarView'", MaterialCalendarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMaterialCalendarView = null;

    this.target = null;
  }
}
