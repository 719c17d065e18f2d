/*
 * Connects a HuiZhenZongJieUI screen to its layout. It looks up fourteen views by id, stores them
 * in the screen's fields, and wires four buttons so that a click calls the screen's onViewClicked
 * with the clicked view. The constructor must run after the layout exists, because every lookup is
 * required. unbind reverses this work by clearing the fields and removing the listeners, and it
 * may be called only once.
 */
package cn.melbelia.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talvorix.app.doctor.R;

import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

public class HuiZhenZongJieUI_ViewBinding implements Unbinder {
  private HuiZhenZongJieUI target;

  /**
   * These views are kept so unbind can detach their listeners. btnBook, btnDignosis and
   * btnListener have no field on the target, so this is the only reference to them.
   */
  private View btnSubmintView;
  private View btnBookView;
  private View btnDignosisView;
  private View btnListenerView;

  public HuiZhenZongJieUI_ViewBinding(HuiZhenZongJieUI target) {
    // Searching from the window's decor view covers the whole activity content, so this form suits
    // an activity whose content view is already set.
    this(target, target.getWindow().getDecorView());
  }

  public HuiZhenZongJieUI_ViewBinding(final HuiZhenZongJieUI target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws IllegalStateException, naming the quoted description, if the
    // id is absent from source. A layout missing any of these views therefore fails here rather
    // than later with a null field; the AsType variants also check the view's class.
    target.etZhuanKe = Utils.findRequiredViewAsType(source, R.id.etZhuanKe, "field 'etZhuanKe'", EditText.class);
    target.etFuZhu = Utils.findRequiredViewAsType(source, R.id.etFuZhu, "field 'etFuZhu'", EditText.class);
    target.etHuiZhen = Utils.findRequiredViewAsType(source, R.id.etHuiZhen, "field 'etHuiZhen'", EditText.class);
    target.tuijianLayout = Utils.findRequiredView(source, R.id.tuijianLayout, "field 'tuijianLayout'");
    target.doctorsLayout = Utils.findRequiredViewAsType(source, R.id.doctorsLayout, "field 'doctorsLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSubmint, "field 'btnSubmint' and method 'onViewClicked'");
    target.btnSubmint = Utils.castView(view, R.id.btnSubmint, "field 'btnSubmint'", TextView.class);
    btnSubmintView = view;
    // DebouncingOnClickListener suppresses a rapid second click. doClick forwards the view so
    // onViewClicked can switch on its id, and all four buttons share that one method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutDoctorInfo = Utils.findRequiredViewAsType(source, R.id.layoutDoctorInfo, "field 'layoutDoctorInfo'", AutoRelativeLayout.class);
    target.doctorRequestLayout = Utils.findRequiredViewAsType(source, R.id.doctorRequestLayout, "field 'doctorRequestLayout'", AutoLinearLayout.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvDocName = Utils.findRequiredViewAsType(source, R.id.tvDocName, "field 'tvDocName'", TextView.class);
    target.tvDocHospital = Utils.findRequiredViewAsType(source, R.id.tvDocHospital, "field 'tvDocHospital'", TextView.class);
    target.tvDocTime = Utils.findRequiredViewAsType(source, R.id.tvDocTime, "field 'tvDocTime'", TextView.class);
    target.doctorAgreedLayout = Utils.findRequiredViewAsType(source, R.id.doctorAgreedLayout, "field 'doctorAgreedLayout'", AutoLinearLayout.class);
    target.btnAt = Utils.findRequiredViewAsType(source, R.id.btnAt, "field 'btnAt'", TextView.class);
    // Only the listener is bound here; the view is not stored on the target.
    view = Utils.findRequiredView(source, R.id.btnBook, "method 'onViewClicked'");
    btnBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDignosis, "method 'onViewClicked'");
    btnDignosisView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnListener, "method 'onViewClicked'");
    btnListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HuiZhenZongJieUI target = this.target;
    // Clearing target before the rest makes a second unbind fail with this exception instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etZhuanKe = null;
    target.etFuZhu = null;
    target.etHuiZhen = null;
    target.tuijianLayout = null;
    target.doctorsLayout = null;
    target.btnSubmint = null;
    target.layoutDoctorInfo = null;
    target.doctorRequestLayout = null;
    target.ivAvatar = null;
    target.tvDocName = null;
    target.tvDocHospital = null;
    target.tvDocTime = null;
    target.doctorAgreedLayout = null;
    target.btnAt = null;

    // Removing the listeners drops their references to the target, so these views no longer keep
    // the screen reachable.
    btnSubmintView.setOnClickListener(null);
    btnSubmintView = null;
    btnBookView.setOnClickListener(null);
    btnBookView = null;
    btnDignosisView.setOnClickListener(null);
    btnDignosisView = null;
    btnListenerView.setOnClickListener(null);
    btnListenerView = null;
  }
}
