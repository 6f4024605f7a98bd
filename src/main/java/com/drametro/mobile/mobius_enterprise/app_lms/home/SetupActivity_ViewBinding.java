/*
 * Binds the setup screen's views into SetupActivity's fields and sends taps on the send view to
 * its send method. The constructor looks up each view by id in the given source view and fails at
 * once if one is missing or of the wrong type. It keeps the send view so its listener can be
 * removed later. unbind clears every bound field and that listener and drops the target, so it may
 * run only once.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.FloatLabeledEditText;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class SetupActivity_ViewBinding<T extends SetupActivity> implements Unbinder {
  protected T target;

  private View sendView;

  @UiThread
  public SetupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mOrganizationNameEditText = Utils.findRequiredViewAsType(source, R.id.organization_name, "field 'mOrganizationNameEditText'", FloatLabeledEditText.class);
    target.mOrganizationCodeEditText = Utils.findRequiredViewAsType(source, R.id.organization_code, "field 'mOrganizationCodeEditText'", FloatLabeledEditText.class);
    view = Utils.findRequiredView(source, R.id.send, "field 'mSendTextView' and method 'send'");
    target.mSendTextView = Utils.castView(view, R.id.send, "field 'mSendTextView'", RobotoTextView.class);
    sendView = view;
    // The debouncing listener drops a quick repeat tap, on top of the enabled check inside send.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.send(clickedView);
      }
    });
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageTextView'", RobotoTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mOrganizationNameEditText = null;
    target.mOrganizationCodeEditText = null;
    target.mSendTextView = null;
    target.mMessageTextView = null;

    sendView.setOnClickListener(null);
    sendView = null;

    this.target = null;
  }
}
