/*
 * Butter Knife binding for TrainingObjectsActivity: it looks up the objects RecyclerView and the
 * training name text view and assigns them to the activity's fields. unbind() clears both fields
 * and then its own target.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class TrainingObjectsActivity_ViewBinding<T extends TrainingObjectsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TrainingObjectsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Both lookups throw if the id is missing or the view has another type, so the layout must
    // provide both ids.
    target.mTrainingObjectsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewTrainingObjects, "field 'mTrainingObjectsRecyclerView'", RecyclerView.class);
    target.mTrainingNameTextView = Utils.findRequiredViewAsType(source, R.id.training_name, "field 'mTrainingNameTextView'", RobotoTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is set to null at the end, so calling unbind() twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTrainingObjectsRecyclerView = null;
    target.mTrainingNameTextView = null;

    this.target = null;
  }
}
