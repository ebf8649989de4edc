/*
 * Looks up eleven views in a source view by resource id, casts each to its declared widget type
 * and stores it in the matching field of a SellTractor1 target, and unbind later nulls those same
 * fields. All lookups happen eagerly in the constructor, so the source view must already contain
 * every id, and unbind may run only once per binding.
 */
package com.beldatro.sell;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.beldatro.R;

public class SellTractor1_ViewBinding implements Unbinder {
  /**
   * Holds the bound target until unbind; null afterwards marks the binding as cleared.
   */
  private SellTractor1 target;

  /**
   * findRequiredViewAsType fails the whole binding if an id is missing or has the wrong type; the
   * quoted field name only labels that error.
   */
  public SellTractor1_ViewBinding(SellTractor1 target, View source) {
    this.target = target;

    target.inputLayoutExPrice = Utils.findRequiredViewAsType(source, R.id.input_layout_exPrice, "field 'inputLayoutExPrice'", TextInputLayout.class);
    target.inputLayoutDrivenHrs = Utils.findRequiredViewAsType(source, R.id.input_layout_Hours, "field 'inputLayoutDrivenHrs'", TextInputLayout.class);
    target.inputLayoutRegNumber = Utils.findRequiredViewAsType(source, R.id.input_layout_RegNumber, "field 'inputLayoutRegNumber'", TextInputLayout.class);
    target.ivUploadTraImage = Utils.findRequiredViewAsType(source, R.id.ivUploadTraImage, "field 'ivUploadTraImage'", ImageView.class);
    target.etBrand = Utils.findRequiredViewAsType(source, R.id.et_brand, "field 'etBrand'", EditText.class);
    target.etModel = Utils.findRequiredViewAsType(source, R.id.et_model, "field 'etModel'", EditText.class);
    target.month = Utils.findRequiredViewAsType(source, R.id.et_month, "field 'month'", EditText.class);
    target.year = Utils.findRequiredViewAsType(source, R.id.et_year, "field 'year'", EditText.class);
    target.etExPrice = Utils.findRequiredViewAsType(source, R.id.input_exPrice, "field 'etExPrice'", EditText.class);
    target.etRegNumber = Utils.findRequiredViewAsType(source, R.id.input_RegNumber, "field 'etRegNumber'", EditText.class);
    target.etHours = Utils.findRequiredViewAsType(source, R.id.input_Hours, "field 'etHours'", EditText.class);
  }

  @Override
  public void unbind() {
    SellTractor1 target = this.target;
    // A second unbind call finds the target already nulled and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputLayoutExPrice = null;
    target.inputLayoutDrivenHrs = null;
    target.inputLayoutRegNumber = null;
    target.ivUploadTraImage = null;
    target.etBrand = null;
    target.etModel = null;
    target.month = null;
    target.year = null;
    target.etExPrice = null;
    target.etRegNumber = null;
    target.etHours = null;
  }
}
