/*
 * Butter Knife binding for the library fragment. The constructor fills the fragment's floating
 * button and recycler view fields and attaches a click listener that calls the fragment's onClick.
 * unbind reverses all three exactly once, after which the binding is spent.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

/**
 * Binds the library list and the back button, whose click calls onClick; unbind undoes both.
 */
public class LibraryFragment_ViewBinding<T extends LibraryFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener from the same view.
   */
  private View backLibraryView;

  @UiThread
  public LibraryFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if the layout lacks this id; castView then throws if the view is not a
    // FloatingActionButton.
    view = Utils.findRequiredView(source, R.id.backLibrary, "field 'mFloatingActionButton' and method 'onClick'");
    target.mFloatingActionButton = Utils.castView(view, R.id.backLibrary, "field 'mFloatingActionButton'", FloatingActionButton.class);
    backLibraryView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable post runs on the main
    // thread, so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerViewCategory = Utils.findRequiredViewAsType(source, R.id.recycler_view_library, "field 'recyclerViewCategory'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFloatingActionButton = null;
    target.recyclerViewCategory = null;

    // Clearing the listener drops the anonymous class's reference to the fragment, so the view no
    // longer keeps the fragment reachable.
    backLibraryView.setOnClickListener(null);
    backLibraryView = null;

    this.target = null;
  }
}
