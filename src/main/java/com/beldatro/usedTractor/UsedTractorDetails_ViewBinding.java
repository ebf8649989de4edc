/*
 * Fills the disclaimer text view and safety-tips button of UsedTractorDetails. The one-argument
 * constructor searches the window's decor view, and unbind() clears both fields and may run only
 * once.
 */
package com.beldatro.usedTractor;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beldatro.R;

public class UsedTractorDetails_ViewBinding implements Unbinder {
  private UsedTractorDetails target;

  public UsedTractorDetails_ViewBinding(UsedTractorDetails target) {
    this(target, target.getWindow().getDecorView());
  }

  public UsedTractorDetails_ViewBinding(UsedTractorDetails target, View source) {
    this.target = target;

    // The id lookup fails with an exception naming the quoted field when the view is missing or of
    // another type.
    target.tvDisclaimer = Utils.findRequiredViewAsType(source, R.id.tv_disclaimer, "field 'tvDisclaimer'", TextView.class);
    target.btnSafetyTips = Utils.findRequiredViewAsType(source, R.id.btn_safety_tips, "field 'btnSafetyTips'", Button.class);
  }

  @Override
  public void unbind() {
    UsedTractorDetails target = this.target;
    // A second unbind() finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDisclaimer = null;
    target.btnSafetyTips = null;
  }
}
