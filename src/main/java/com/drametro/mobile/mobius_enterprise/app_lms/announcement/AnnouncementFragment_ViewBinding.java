/*
 * Butter Knife binding: the constructor finds the list view in the inflated layout and stores it
 * on the fragment, and unbind nulls it so the fragment keeps no view once it is torn down.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

/**
 * Binds the announcement list onto the fragment; unbind clears it.
 */
public class AnnouncementFragment_ViewBinding<T extends AnnouncementFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AnnouncementFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerViewAnnouncments = Utils.findRequiredViewAsType(source, R.id.recycler_view_announcments, "field 'recyclerViewAnnouncments'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerViewAnnouncments = null;

    this.target = null;
  }
}
