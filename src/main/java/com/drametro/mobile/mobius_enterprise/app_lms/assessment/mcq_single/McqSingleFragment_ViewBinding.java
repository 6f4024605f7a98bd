/*
 * Binding for McqSingleFragment: the constructor finds the radio group by id and hands it to the
 * fragment; unbind clears that field and the stored target.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_single;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

/**
 * Binds the group that holds the option radio buttons.
 */
public class McqSingleFragment_ViewBinding<T extends McqSingleFragment> implements Unbinder {
  protected T target;

  @UiThread
  public McqSingleFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The radio buttons are created inside this group by displayAnswers, so only the group is
    // bound.
    target.mOptionsGroup = Utils.findRequiredViewAsType(source, R.id.mcq_single_options, "field 'mOptionsGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mOptionsGroup = null;

    this.target = null;
  }
}
