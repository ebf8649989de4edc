/*
 * Binds SafetyTipsActivity's tvTips to the R.id.tv_tips view, found under the window's decor view
 * by default or under a given source view. unbind clears the field, and a second unbind throws
 * IllegalStateException.
 */
package com.beldatro.usedTractor;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beldatro.R;

public class SafetyTipsActivity_ViewBinding implements Unbinder {
  private SafetyTipsActivity target;

  public SafetyTipsActivity_ViewBinding(SafetyTipsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SafetyTipsActivity_ViewBinding(SafetyTipsActivity target, View source) {
    this.target = target;

    // Fails if the view is missing or is not a TextView; the quoted field name is used in that
    // error message.
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
  }

  @Override
  public void unbind() {
    SafetyTipsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind is detected by the null check.
    this.target = null;

    target.tvTips = null;
  }
}
