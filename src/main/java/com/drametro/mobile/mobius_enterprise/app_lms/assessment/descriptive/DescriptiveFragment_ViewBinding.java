/*
 * Binding for DescriptiveFragment: the constructor finds the edit box by id in the inflated view
 * and assigns it to the fragment's field, and unbind sets that field back to null.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.descriptive;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

/**
 * Binds the answer text box.
 */
public class DescriptiveFragment_ViewBinding<T extends DescriptiveFragment> implements Unbinder {
  protected T target;

  @UiThread
  public DescriptiveFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mAnswerEditText = Utils.findRequiredViewAsType(source, R.id.descriptive_answer, "field 'mAnswerEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind after the target reference was dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAnswerEditText = null;

    this.target = null;
  }
}
