/*
 * Fills the fragment's four EditText fields from a view tree and clears them again. The
 * constructor finds each id with findRequiredViewAsType, which fails when a view is missing or has
 * the wrong type. unbind nulls the fields and also drops target, so a second call throws
 * IllegalStateException.
 */
package com.beldatro.rent;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beldatro.R;

public class RentTractor1_ViewBinding implements Unbinder {
  private RentTractor1 target;

  public RentTractor1_ViewBinding(RentTractor1 target, View source) {
    this.target = target;

    target.etNote = Utils.findRequiredViewAsType(source, R.id.etNote, "field 'etNote'", EditText.class);
    target.etBrand = Utils.findRequiredViewAsType(source, R.id.et_brand, "field 'etBrand'", EditText.class);
    target.etModel = Utils.findRequiredViewAsType(source, R.id.et_model, "field 'etModel'", EditText.class);
    target.etRedius = Utils.findRequiredViewAsType(source, R.id.et_redius, "field 'etRedius'", EditText.class);
  }

  @Override
  public void unbind() {
    RentTractor1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etNote = null;
    target.etBrand = null;
    target.etModel = null;
    target.etRedius = null;
  }
}
