/*
 * ButterKnife binding for ActivatePassUI that looks up the required etPass EditText from the
 * window's decor view, or from a given view. unbind clears that field and the target reference.
 */
package cn.melbelia.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talvorix.app.doctor.R;

public class ActivatePassUI_ViewBinding implements Unbinder {
  private ActivatePassUI target;

  public ActivatePassUI_ViewBinding(ActivatePassUI target) {
    // Uses the activity's decor view as the root for the view lookup.
    this(target, target.getWindow().getDecorView());
  }

  public ActivatePassUI_ViewBinding(ActivatePassUI target, View source) {
    this.target = target;

    target.etPass = Utils.findRequiredViewAsType(source, R.id.etPass, "field 'etPass'", EditText.class);
  }

  @Override
  public void unbind() {
    ActivatePassUI target = this.target;
    // The target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPass = null;
  }
}
