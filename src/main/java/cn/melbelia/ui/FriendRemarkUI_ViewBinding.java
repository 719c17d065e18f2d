/*
 * Binds etRemark on a FriendRemarkUI to the view with id etRemark and clears it on unbind. unbind
 * may run only once; a second call throws IllegalStateException.
 */
package cn.melbelia.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talvorix.app.doctor.R;

public class FriendRemarkUI_ViewBinding implements Unbinder {
  private FriendRemarkUI target;

  public FriendRemarkUI_ViewBinding(FriendRemarkUI target) {
    // With no explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public FriendRemarkUI_ViewBinding(FriendRemarkUI target, View source) {
    this.target = target;

    target.etRemark = Utils.findRequiredViewAsType(source, R.id.etRemark, "field 'etRemark'", EditText.class);
  }

  @Override
  public void unbind() {
    FriendRemarkUI target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etRemark = null;
  }
}
