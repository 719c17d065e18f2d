/*
 * Stores BBSAdminUI's empty-state label and list in the activity's fields. There are no click
 * bindings, so unbind only nulls the two fields.
 */
package cn.melbelia.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talvorix.app.doctor.R;

public class BBSAdminUI_ViewBinding implements Unbinder {
  private BBSAdminUI target;

  public BBSAdminUI_ViewBinding(BBSAdminUI target) {
    this(target, target.getWindow().getDecorView());
  }

  public BBSAdminUI_ViewBinding(BBSAdminUI target, View source) {
    this.target = target;

    target.noLayout = Utils.findRequiredViewAsType(source, R.id.noLayout, "field 'noLayout'", TextView.class);
    // The view with this id must be a ListView or the typed lookup fails.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
  }

  @Override
  public void unbind() {
    BBSAdminUI target = this.target;
    // Throws if unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noLayout = null;
    target.listview = null;
  }
}
