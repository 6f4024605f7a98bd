/*
 * Wires the view fields of a NotificationActivity. The constructor looks up each view by id in the
 * given root and assigns it to the target's field. unbind nulls those fields and the target.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.notification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class NotificationActivity_ViewBinding<T extends NotificationActivity> implements Unbinder {
  protected T target;

  @UiThread
  public NotificationActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup requires the id to be present in source as the named type; the quoted field name
    // only labels the error raised when it is not.
    target.mNotificationTitleTextView = Utils.findRequiredViewAsType(source, R.id.notificationTitle, "field 'mNotificationTitleTextView'", TextView.class);
    target.mNotificationMessageTextView = Utils.findRequiredViewAsType(source, R.id.notificationMessage, "field 'mNotificationMessageTextView'", TextView.class);
    target.mNotificationWebView = Utils.findRequiredViewAsType(source, R.id.notTV, "field 'mNotificationWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind on the same binding throws, because the first call clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.mNotificationTitleTextView = null;
    target.mNotificationMessageTextView = null;
    target.mNotificationWebView = null;

    this.target = null;
  }
}
