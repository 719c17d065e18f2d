/*
 * Looks up six views of ActivateSuccessUI, an avatar image and five text labels, and stores them
 * in the activity's fields. Nothing here listens for clicks. unbind nulls the same six fields and
 * throws if the bindings were already cleared.
 */
package cn.melbelia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talvorix.app.doctor.R;

public class ActivateSuccessUI_ViewBinding implements Unbinder {
  private ActivateSuccessUI target;

  /**
   * Uses the window's decor view as the root, so it works only once the layout has been set; a
   * missing id makes the required lookup throw.
   */
  public ActivateSuccessUI_ViewBinding(ActivateSuccessUI target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivateSuccessUI_ViewBinding(ActivateSuccessUI target, View source) {
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.tvHospitalName = Utils.findRequiredViewAsType(source, R.id.tv_hospital_name, "field 'tvHospitalName'", TextView.class);
    target.tvSubName = Utils.findRequiredViewAsType(source, R.id.tv_Sub_name, "field 'tvSubName'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivateSuccessUI target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.tvNum = null;
    target.tvHospitalName = null;
    target.tvSubName = null;
    target.tvTitle = null;
  }
}
