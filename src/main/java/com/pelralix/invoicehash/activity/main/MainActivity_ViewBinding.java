/*
 * Binds MainActivity's view fields: the constructor finds each field's view by id under a root
 * view and assigns it, and unbind clears the fields again. The one-argument constructor uses the
 * window's decor view as the root, so the content view must already be set.
 * Utils.findRequiredViewAsType throws when a view is absent or has another type, and the quoted
 * field name identifies the field in that error. unbind nulls target first, so a second call
 * throws IllegalStateException instead of clearing twice.
 */
package com.pelralix.invoicehash.activity.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelralix.invoicehash.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how unbind detects that the bindings are already cleared.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view holds the whole window, so any id in the activity's layout can be found under
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.dayOpenNumberText = Utils.findRequiredViewAsType(source, R.id.dayOpenNumberText, "field 'dayOpenNumberText'", TextView.class);
    target.dayOpenMoneyText = Utils.findRequiredViewAsType(source, R.id.dayOpenMoneyText, "field 'dayOpenMoneyText'", TextView.class);
    target.dayTaxMoneyText = Utils.findRequiredViewAsType(source, R.id.dayTaxMoneyText, "field 'dayTaxMoneyText'", TextView.class);
    target.monthOpenNumberText = Utils.findRequiredViewAsType(source, R.id.monthOpenNumberText, "field 'monthOpenNumberText'", TextView.class);
    target.monthOpenMoneyText = Utils.findRequiredViewAsType(source, R.id.monthOpenMoneyText, "field 'monthOpenMoneyText'", TextView.class);
    target.monthTaxMoneyText = Utils.findRequiredViewAsType(source, R.id.monthTaxMoneyText, "field 'monthTaxMoneyText'", TextView.class);
    target.seasonOpenNumber = Utils.findRequiredViewAsType(source, R.id.seasonOpenNumber, "field 'seasonOpenNumber'", TextView.class);
    target.seasonOpenNumberText = Utils.findRequiredViewAsType(source, R.id.seasonOpenNumberText, "field 'seasonOpenNumberText'", TextView.class);
    target.seasonOpenMoneyText = Utils.findRequiredViewAsType(source, R.id.seasonOpenMoneyText, "field 'seasonOpenMoneyText'", TextView.class);
    target.seasonTaxMoneyText = Utils.findRequiredViewAsType(source, R.id.seasonTaxMoneyText, "field 'seasonTaxMoneyText'", TextView.class);
    target.selectLinear = Utils.findRequiredViewAsType(source, R.id.selectLinear, "field 'selectLinear'", LinearLayout.class);
    target.openLinear = Utils.findRequiredViewAsType(source, R.id.openLinear, "field 'openLinear'", LinearLayout.class);
    target.detectionLinear = Utils.findRequiredViewAsType(source, R.id.detectionLinear, "field 'detectionLinear'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops this activity's references to the views after unbinding.
    target.dayOpenNumberText = null;
    target.dayOpenMoneyText = null;
    target.dayTaxMoneyText = null;
    target.monthOpenNumberText = null;
    target.monthOpenMoneyText = null;
    target.monthTaxMoneyText = null;
    target.seasonOpenNumber = null;
    target.seasonOpenNumberText = null;
    target.seasonOpenMoneyText = null;
    target.seasonTaxMoneyText = null;
    target.selectLinear = null;
    target.openLinear = null;
    target.detectionLinear = null;
  }
}
