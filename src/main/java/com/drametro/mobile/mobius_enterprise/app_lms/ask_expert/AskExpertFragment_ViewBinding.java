/*
 * Looks up the two text views in the fragment's layout, stores them in the fragment's fields and
 * attaches click listeners that forward to onAskQueryClick and onViewResponeClick. unbind undoes
 * this by clearing the fields, detaching the listeners and dropping the target, so a second call
 * throws. The views are kept in private fields so that unbind can detach their listeners.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class AskExpertFragment_ViewBinding<T extends AskExpertFragment> implements Unbinder {
  protected T target;

  private View askYourQueryView;

  private View viewResponseView;

  @UiThread
  public AskExpertFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the source view, and the text names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.askYourQuery, "field 'mAskYourQueryTextView' and method 'onAskQueryClick'");
    target.mAskYourQueryTextView = Utils.castView(view, R.id.askYourQuery, "field 'mAskYourQueryTextView'", RobotoTextView.class);
    askYourQueryView = view;
    // DebouncingOnClickListener ignores a click that comes right after one it has just handled, so
    // a double tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAskQueryClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewResponse, "field 'mViewResponseTextView' and method 'onViewResponeClick'");
    target.mViewResponseTextView = Utils.castView(view, R.id.viewResponse, "field 'mViewResponseTextView'", RobotoTextView.class);
    viewResponseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewResponeClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAskYourQueryTextView = null;
    target.mViewResponseTextView = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // anonymous listener classes.
    askYourQueryView.setOnClickListener(null);
    askYourQueryView = null;
    viewResponseView.setOnClickListener(null);
    viewResponseView = null;

    this.target = null;
  }
}
