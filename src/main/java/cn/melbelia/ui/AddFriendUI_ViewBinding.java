/*
 * Binds AddFriendUI's introduction input and sends clicks on its submit button to the activity's
 * no-argument onViewClicked. unbind clears the field and detaches that listener.
 */
package cn.melbelia.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talvorix.app.doctor.R;

public class AddFriendUI_ViewBinding implements Unbinder {
  private AddFriendUI target;

  private View view2131296462;

  /**
   * Resolves views under the window's decor view, so the layout must already be set.
   */
  public AddFriendUI_ViewBinding(AddFriendUI target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddFriendUI_ViewBinding(final AddFriendUI target, View source) {
    this.target = target;

    View view;
    target.etJieshao = Utils.findRequiredViewAsType(source, R.id.et_jieshao, "field 'etJieshao'", EditText.class);
    // btn_submit is bound only for its click. onViewClicked takes no view, so it cannot tell click
    // sources apart.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
    // The button has no field on the activity, so this is the only reference unbind can use to
    // remove its listener.
    view2131296462 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddFriendUI target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etJieshao = null;

    view2131296462.setOnClickListener(null);
    view2131296462 = null;
  }
}
