/*
 * Binds RegisterActivity's thirteen annotated view fields to views under a root view and clears
 * them again on unbind. The one-argument constructor uses the window's decor view as that root, so
 * the layout must already be set. The activity's other views are looked up with findViewById and
 * are not touched here.
 */
package com.pelralix.invoicehash.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelralix.invoicehash.R;
import com.coorchice.library.SuperTextView;

public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
        this.target = target;
        // Each lookup is a required one: it fails at bind time if the id is absent from the layout
        // or the view is not of the named class, and the field string names the field in that
        // failure.
        target.titleBack = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'titleBack'", RelativeLayout.class);
        target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
        target.titleAddName = Utils.findRequiredViewAsType(source, R.id.title_add_name, "field 'titleAddName'", TextView.class);
        target.titleAdd = Utils.findRequiredViewAsType(source, R.id.title_add, "field 'titleAdd'", RelativeLayout.class);
        target.companyEdit = Utils.findRequiredViewAsType(source, R.id.companyEdit, "field 'companyEdit'", EditText.class);
        target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phoneEdit, "field 'phoneEdit'", EditText.class);
        target.authCodeEdit = Utils.findRequiredViewAsType(source, R.id.authCodeEdit, "field 'authCodeEdit'", EditText.class);
        target.passEdit = Utils.findRequiredViewAsType(source, R.id.passEdit, "field 'passEdit'", EditText.class);
        target.headEdit = Utils.findRequiredViewAsType(source, R.id.headEdit, "field 'headEdit'", EditText.class);
        target.headPhoneEdit = Utils.findRequiredViewAsType(source, R.id.headPhoneEdit, "field 'headPhoneEdit'", EditText.class);
        target.loginTv = Utils.findRequiredViewAsType(source, R.id.loginTv, "field 'loginTv'", SuperTextView.class);
        target.sendAuthCodeText = Utils.findRequiredViewAsType(source, R.id.sendAuthCodeText, "field 'sendAuthCodeText'", TextView.class);
        target.deviceNo = Utils.findRequiredViewAsType(source, R.id.device_no, "field 'deviceNo'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterActivity target = this.target;
        // Unbinding twice throws, because the first call clears the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field releases the activity's hold on its views, so code that uses these
        // fields after unbind sees null.
        target.titleBack = null;
        target.titleName = null;
        target.titleAddName = null;
        target.titleAdd = null;
        target.companyEdit = null;
        target.phoneEdit = null;
        target.authCodeEdit = null;
        target.passEdit = null;
        target.headEdit = null;
        target.headPhoneEdit = null;
        target.loginTv = null;
        target.sendAuthCodeText = null;
        target.deviceNo = null;
    }
}
