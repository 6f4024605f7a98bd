/*
 * Connects LogInPageActivity's annotated fields and click methods to the views in its layout. The
 * constructor looks up each view by ID and casts it to the field's type; a view that is missing or
 * of the wrong type fails at once with a message naming the field. Clickable views get a
 * debouncing listener that forwards to the activity method and drops rapid repeat clicks. Those
 * views are kept in fields so unbind can detach their listeners and clear every reference to the
 * activity's views.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.FloatLabeledEditText;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

/**
 * T lets the binding also serve subclasses of LogInPageActivity.
 */
public class LogInPageActivity_ViewBinding<T extends LogInPageActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  protected T target;

  /**
   * The click-bound views are held separately because unbind must remove their listeners even
   * after the target's fields are cleared.
   */
  private View loginClickView;

  private View forgotPasswordClickView;

  private View resetClickView;

  private View logoClickView;

  private View saveClickView;

  private View showPasswordClickView;

  @UiThread
  public LogInPageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Views without a click method are looked up and cast in one call; the string names the field
    // in the error raised if the view is missing.
    target.mLoginIDEditText = Utils.findRequiredViewAsType(source, R.id.login_page_light_login_text, "field 'mLoginIDEditText'", FloatLabeledEditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.login_page_light_login_password, "field 'mPasswordEditText'", FloatLabeledEditText.class);
    // Views with a click method are looked up once and then cast. The same view is stored for
    // unbinding and given a listener that calls the activity's method.
    view = Utils.findRequiredView(source, R.id.login, "field 'mLoginTextView' and method 'login'");
    target.mLoginTextView = Utils.castView(view, R.id.login, "field 'mLoginTextView'", RobotoTextView.class);
    loginClickView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, which
    // adds to the login button's own enabled check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "field 'mForgotPasswordTextView' and method 'forgetPassword'");
    target.mForgotPasswordTextView = Utils.castView(view, R.id.forgot_password, "field 'mForgotPasswordTextView'", RobotoTextView.class);
    forgotPasswordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPassword();
      }
    });
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageTextView'", RobotoTextView.class);
    target.mLabelTextView = Utils.findRequiredViewAsType(source, R.id.label, "field 'mLabelTextView'", RobotoTextView.class);
    view = Utils.findRequiredView(source, R.id.reset_button, "field 'mResetTextView' and method 'reset'");
    target.mResetTextView = Utils.castView(view, R.id.reset_button, "field 'mResetTextView'", TextView.class);
    resetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reset();
      }
    });
    view = Utils.findRequiredView(source, R.id.logo, "field 'mLogoImageView' and method 'clickLogoImage'");
    target.mLogoImageView = Utils.castView(view, R.id.logo, "field 'mLogoImageView'", ImageView.class);
    logoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLogoImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "field 'mSaveButton' and method 'save'");
    target.mSaveButton = Utils.castView(view, R.id.save, "field 'mSaveButton'", Button.class);
    saveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    // The domain editor has no click method, so it needs only a typed lookup.
    target.mDomainEditText = Utils.findRequiredViewAsType(source, R.id.domain, "field 'mDomainEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.show_password, "field 'mShowPasswordIconTextView' and method 'setShowPassword'");
    target.mShowPasswordIconTextView = Utils.castView(view, R.id.show_password, "field 'mShowPasswordIconTextView'", RobotoTextView.class);
    showPasswordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setShowPassword();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // The target is copied to a local so its fields can be cleared before this.target is set to
    // null at the end.
    T target = this.target;
    // A second unbind call fails here instead of dereferencing listener views that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLoginIDEditText = null;
    target.mPasswordEditText = null;
    target.mLoginTextView = null;
    target.mForgotPasswordTextView = null;
    target.mMessageTextView = null;
    target.mLabelTextView = null;
    target.mResetTextView = null;
    target.mLogoImageView = null;
    target.mSaveButton = null;
    target.mDomainEditText = null;
    target.mShowPasswordIconTextView = null;

    // Listeners are removed before the references are dropped, so that taps after unbinding call
    // no methods on the activity.
    loginClickView.setOnClickListener(null);
    loginClickView = null;
    forgotPasswordClickView.setOnClickListener(null);
    forgotPasswordClickView = null;
    resetClickView.setOnClickListener(null);
    resetClickView = null;
    logoClickView.setOnClickListener(null);
    logoClickView = null;
    saveClickView.setOnClickListener(null);
    saveClickView = null;
    showPasswordClickView.setOnClickListener(null);
    showPasswordClickView = null;

    this.target = null;
  }
}
