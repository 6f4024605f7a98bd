/*
 * Butter Knife binding for TrainingsFragment: the constructor looks up the RecyclerView by id and
 * stores it in the fragment, and unbind() clears it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class TrainingsFragment_ViewBinding<T extends TrainingsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TrainingsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws an IllegalStateException if the view is missing or not a RecyclerView, so the layout
    // must contain recyclerViewTrainings.
    target.recyclerViewTrainings = Utils.findRequiredViewAsType(source, R.id.recyclerViewTrainings, "field 'recyclerViewTrainings'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() call fails here because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerViewTrainings = null;

    this.target = null;
  }
}
