/*
 * Looks up the login screen's account field, password field, register text and login button and
 * assigns them to LoginActivity's fields; unbind nulls them again.
 */
package com.pelralix.invoicehash.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelralix.invoicehash.R;
import com.coorchice.library.SuperTextView;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the window's root, so the lookups search the whole content of the
    // activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and names
    // the field in the message.
    target.accountEdit = Utils.findRequiredViewAsType(source, R.id.accountEdit, "field 'accountEdit'", EditText.class);
    target.passWordEdit = Utils.findRequiredViewAsType(source, R.id.passWordEdit, "field 'passWordEdit'", EditText.class);
    target.tvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'tvRegister'", TextView.class);
    target.loginTv = Utils.findRequiredViewAsType(source, R.id.loginTv, "field 'loginTv'", SuperTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind fails fast instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountEdit = null;
    target.passWordEdit = null;
    target.tvRegister = null;
    target.loginTv = null;
  }
}
