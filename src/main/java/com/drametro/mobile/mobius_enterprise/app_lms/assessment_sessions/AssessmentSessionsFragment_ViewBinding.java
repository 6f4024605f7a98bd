/*
 * Holds the fragment and fills its recycler view from the inflated layout; unbind clears that
 * field and drops the target, so a second unbind throws.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

/**
 * Binds the list of paper cards.
 */
public class AssessmentSessionsFragment_ViewBinding<T extends AssessmentSessionsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AssessmentSessionsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws when R.id.recyclerViewPapers is missing or is not a RecyclerView, naming the field in
    // the message.
    target.mPapersRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewPapers, "field 'mPapersRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPapersRecyclerView = null;

    this.target = null;
  }
}
