/*
 * Connects MtfFragment to its layout. The constructor finds the list view, stores it in the
 * fragment's field and sends its long clicks to the fragment's onItemLongClick; unbind undoes
 * both.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class MtfFragment_ViewBinding<T extends MtfFragment> implements Unbinder {
  protected T target;

  private View view2131230838;

  @UiThread
  public MtfFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id; the text names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.dynamic_listview, "field 'mDynamicListView' and method 'onItemLongClick'");
    target.mDynamicListView = Utils.castView(view, R.id.dynamic_listview, "field 'mDynamicListView'", DynamicListView.class);
    view2131230838 = view;
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        return target.onItemLongClick(p0, p1, p2, p3);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works only once: the target is cleared at its end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDynamicListView = null;

    ((AdapterView<?>) view2131230838).setOnItemLongClickListener(null);
    view2131230838 = null;

    this.target = null;
  }
}
