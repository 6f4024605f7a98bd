/*
 * Looks up the five views of the response layout by id and stores them in the activity's fields.
 * unbind sets them all back to null and may run only once per binding.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_response;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class AskExpertResponse_ViewBinding<T extends AskExpertResponse> implements Unbinder {
  protected T target;

  @UiThread
  public AskExpertResponse_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, so a
    // mismatched layout fails at binding time.
    target.mSubject_queryTextView = Utils.findRequiredViewAsType(source, R.id.subject_query, "field 'mSubject_queryTextView'", RobotoTextView.class);
    target.mQueryTextView = Utils.findRequiredViewAsType(source, R.id.query, "field 'mQueryTextView'", RobotoTextView.class);
    target.mResponseTextView = Utils.findRequiredViewAsType(source, R.id.response, "field 'mResponseTextView'", RobotoTextView.class);
    target.mResponderTextView = Utils.findRequiredViewAsType(source, R.id.responder, "field 'mResponderTextView'", RobotoTextView.class);
    target.mResponseHeaderLayout = Utils.findRequiredViewAsType(source, R.id.responseHeader, "field 'mResponseHeaderLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSubject_queryTextView = null;
    target.mQueryTextView = null;
    target.mResponseTextView = null;
    target.mResponderTextView = null;
    target.mResponseHeaderLayout = null;

    // No click listeners are bound here, so clearing target is the last step.
    this.target = null;
  }
}
