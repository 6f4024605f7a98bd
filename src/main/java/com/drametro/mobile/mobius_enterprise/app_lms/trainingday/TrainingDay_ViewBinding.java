/*
 * Looks up the trainingList view by id inside the given root view and stores it in the activity's
 * field when constructed. unbind clears that field and drops the target, so calling unbind a
 * second time throws IllegalStateException.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.trainingday;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class TrainingDay_ViewBinding<T extends TrainingDay> implements Unbinder {
  protected T target;

  @UiThread
  public TrainingDay_ViewBinding(T target, View source) {
    this.target = target;

    target.trainingList = Utils.findRequiredViewAsType(source, R.id.trainingList, "field 'trainingList'", RobotoTextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.trainingList = null;

    this.target = null;
  }
}
