/*
 * Looks up the nine views of a session row inside the given source view by resource id and stores
 * them in the ViewHolder's fields. unbind later sets those fields to null so the holder no longer
 * keeps the views.
 */
package cn.melbelia.TIM.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.melbelia.TIMUi.CircleImageView;
import cn.talvorix.app.doctor.R;

import com.jalsaren.customize.siv.SImageView;

public class SessionFragment$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind; null afterwards marks the bindings as cleared.
   */
  private SessionFragment.ViewHolder target;

  public SessionFragment$ViewHolder_ViewBinding(SessionFragment.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing from the source or the view has
    // another type; the quoted text names the field in that error.
    target.ll_main = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'll_main'", LinearLayout.class);
    target.cihead = Utils.findRequiredViewAsType(source, R.id.ci_head, "field 'cihead'", CircleImageView.class);
    // Two head image fields, using different view classes.
    target.cihead2 = Utils.findRequiredViewAsType(source, R.id.ci_head_2, "field 'cihead2'", SImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tv_name'", TextView.class);
    target.tvHospital = Utils.findRequiredViewAsType(source, R.id.tvHospital, "field 'tvHospital'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_message = Utils.findRequiredViewAsType(source, R.id.tvMsg, "field 'tv_message'", TextView.class);
    target.unreadnum = Utils.findRequiredViewAsType(source, R.id.unread_num, "field 'unreadnum'", TextView.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    SessionFragment.ViewHolder target = this.target;
    // Calling unbind a second time throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_main = null;
    target.cihead = null;
    target.cihead2 = null;
    target.tv_name = null;
    target.tvHospital = null;
    target.tv_time = null;
    target.tv_message = null;
    target.unreadnum = null;
    target.delete = null;
  }
}
