/*
 * Binds DashboardFragment2's list view to its mListView field and forwards the list's item clicks
 * to its onItemClick method. unbind reverses both, detaching the listener and clearing the
 * references.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class DashboardFragment2_ViewBinding<T extends DashboardFragment2> implements Unbinder {
  protected T target;

  private View recyclerViewDashboard;

  @UiThread
  public DashboardFragment2_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the message names the field and method that
    // need it.
    view = Utils.findRequiredView(source, R.id.recycler_view_dashboard, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.recycler_view_dashboard, "field 'mListView'", ListView.class);
    recyclerViewDashboard = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;

    ((AdapterView<?>) recyclerViewDashboard).setOnItemClickListener(null);
    recyclerViewDashboard = null;

    this.target = null;
  }
}
