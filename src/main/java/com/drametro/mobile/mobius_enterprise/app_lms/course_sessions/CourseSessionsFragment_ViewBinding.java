/*
 * Butter Knife view binding for the course sessions fragment. The constructor writes the recycler
 * view into the fragment's field, and unbind must be called exactly once afterwards to null that
 * field and drop the target.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.course_sessions;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

/**
 * Binds the course list of the fragment; unbind clears it.
 */
public class CourseSessionsFragment_ViewBinding<T extends CourseSessionsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CourseSessionsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or that view is not a RecyclerView, so a
    // layout change fails at bind time rather than later.
    target.mCoursesRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewCourses, "field 'mCoursesRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call ends up here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCoursesRecyclerView = null;

    this.target = null;
  }
}
