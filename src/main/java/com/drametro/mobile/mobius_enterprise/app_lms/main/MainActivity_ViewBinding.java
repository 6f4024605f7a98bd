/*
 * Butter Knife binding for MainActivity. The constructor looks up the drawer, its list, the
 * toolbar and the logo in the given root view and stores them in the activity's fields, and unbind
 * sets those fields back to null. findRequiredViewAsType fails if a view id is missing or its view
 * has another type.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mDrawerListView'", ListView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLogoImageView = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'mLogoImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and throws, so unbind may run only once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDrawerLayout = null;
    target.mDrawerListView = null;
    target.mToolbar = null;
    target.mLogoImageView = null;

    // Dropping the reference lets the activity be collected, and it marks the binding as cleared
    // for the check above.
    this.target = null;
  }
}
