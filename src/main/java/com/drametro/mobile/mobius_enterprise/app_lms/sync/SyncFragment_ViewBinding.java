/*
 * Binds SyncFragment's four text views to the layout and routes clicks on the sync view to sync();
 * unbind undoes all of it. The constructor needs the inflated view, and unbind may be called only
 * once.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sync;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

public class SyncFragment_ViewBinding<T extends SyncFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View syncView;

  @UiThread
  public SyncFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
    // names the field in that error.
    target.mLastSyncTextView = Utils.findRequiredViewAsType(source, R.id.lastSync, "field 'mLastSyncTextView'", RobotoTextView.class);
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageTextView'", RobotoTextView.class);
    target.mStatusTextView = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusTextView'", RobotoTextView.class);
    view = Utils.findRequiredView(source, R.id.sync, "field 'mSyncTextView' and method 'sync'");
    target.mSyncTextView = Utils.castView(view, R.id.sync, "field 'mSyncTextView'", RobotoTextView.class);
    syncView = view;
    // ButterKnife's debouncing listener filters rapid repeated clicks before calling sync.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sync();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mLastSyncTextView = null;
    target.mMessageTextView = null;
    target.mStatusTextView = null;
    target.mSyncTextView = null;
    syncView.setOnClickListener(null);
    syncView = null;
    this.target = null;
  }
}
