/*
 * Connects the activity's ask button and two text fields to the views of an inflated layout and
 * sends clicks on the button to onClick. unbind reverses this by clearing the fields and the click
 * listener, and it may run only once per binding.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_post;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class AskExpertPost_ViewBinding<T extends AskExpertPost> implements Unbinder {
  protected T target;

  private View askButtonView;

  @UiThread
  public AskExpertPost_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no askButton view; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.askButton, "field 'mAskButtonTextView' and method 'onClick'");
    target.mAskButtonTextView = Utils.castView(view, R.id.askButton, "field 'mAskButtonTextView'", RobotoTextView.class);
    askButtonView = view;
    // The debouncing listener drops a second click that comes before the first is dispatched,
    // which adds to the disabled-button guard in onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSubject_queryEditText = Utils.findRequiredViewAsType(source, R.id.subject_query, "field 'mSubject_queryEditText'", EditText.class);
    target.mQueryEditText = Utils.findRequiredViewAsType(source, R.id.query, "field 'mQueryEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAskButtonTextView = null;
    target.mSubject_queryEditText = null;
    target.mQueryEditText = null;

    // Removing the listener stops the button from holding the activity through the anonymous class
    // once unbound.
    askButtonView.setOnClickListener(null);
    askButtonView = null;

    this.target = null;
  }
}
