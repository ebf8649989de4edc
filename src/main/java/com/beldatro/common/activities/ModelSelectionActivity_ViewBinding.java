/*
 * Looks up the four views that ModelSelectionActivity marks with @BindView, assigns them to its
 * fields, and clears them again on unbind. The one-argument constructor searches the window's
 * decor view, while the two-argument form searches any root it is given. Each lookup throws,
 * naming the field, when the id is missing or the view has the wrong type.
 */
package com.beldatro.common.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beldatro.R;

public class ModelSelectionActivity_ViewBinding implements Unbinder {
  private ModelSelectionActivity target;

  @UiThread
  public ModelSelectionActivity_ViewBinding(ModelSelectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModelSelectionActivity_ViewBinding(ModelSelectionActivity target, View source) {
    this.target = target;

    target.vParent = Utils.findRequiredView(source, R.id.parent, "field 'vParent'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.edSearch = Utils.findRequiredViewAsType(source, R.id.edSearch, "field 'edSearch'", EditText.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModelSelectionActivity target = this.target;
    // unbind may run only once: the first call nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vParent = null;
    target.mRecyclerView = null;
    target.edSearch = null;
    target.llProgress = null;
  }
}
