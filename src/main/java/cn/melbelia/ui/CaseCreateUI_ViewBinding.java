/*
 * Looks up CaseCreateUI's views by id inside a root view and stores them in the activity's fields.
 * It also wires five radio buttons and five buttons so that their events call the activity's
 * onCheckedChanged and onViewClicked. The constructor does all binding at once, and unbind
 * reverses it by nulling the activity's fields and detaching every listener it attached. Each view
 * that gets a listener is also kept in a field here, because unbind needs it to detach the
 * listener and the five buttons have no field on the activity. Calling unbind a second time
 * throws.
 */
package cn.melbelia.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.melbelia.view.MyGridView;
import cn.talvorix.app.doctor.R;

public class CaseCreateUI_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private CaseCreateUI target;

  private View checkManView;

  private View checkWomanView;

  private View checkEyesTwoView;

  private View checkEyesLeftView;

  private View checkEyesRightView;

  private View btnSubView;

  private View btnAgeView;

  private View btnVisionView;

  private View btnCaseView;

  private View btnContentView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must be set
   * before this runs or the required lookups fail.
   */
  public CaseCreateUI_ViewBinding(CaseCreateUI target) {
    this(target, target.getWindow().getDecorView());
  }

  public CaseCreateUI_ViewBinding(final CaseCreateUI target, View source) {
    this.target = target;

    // Reused for each view that gets a listener: the view is looked up untyped, cast into the
    // activity field where there is one, and saved in the matching field of this class.
    View view;
    // Each required lookup throws if the id is absent from source or the view is of another type,
    // and the quoted text names the field in that error.
    target.tvSub = Utils.findRequiredViewAsType(source, R.id.tv_sub, "field 'tvSub'", TextView.class);
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'tvAge'", TextView.class);
    target.tvVision = Utils.findRequiredViewAsType(source, R.id.tv_vision, "field 'tvVision'", TextView.class);
    target.tvCase = Utils.findRequiredViewAsType(source, R.id.tv_case, "field 'tvCase'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.gridview = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridview'", MyGridView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.check_man, "field 'check_man' and method 'onCheckedChanged'");
    target.check_man = Utils.castView(view, R.id.check_man, "field 'check_man'", RadioButton.class);
    // All five radio buttons report to the same onCheckedChanged, which gets the button itself as
    // p0 to tell them apart; the listener holds the final target, so the activity stays reachable
    // from the view until unbind removes it.
    checkManView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_woman, "field 'check_woman' and method 'onCheckedChanged'");
    target.check_woman = Utils.castView(view, R.id.check_woman, "field 'check_woman'", RadioButton.class);
    checkWomanView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_eyesTwo, "field 'checkEyesTwo' and method 'onCheckedChanged'");
    target.checkEyesTwo = Utils.castView(view, R.id.check_eyesTwo, "field 'checkEyesTwo'", RadioButton.class);
    checkEyesTwoView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_eyesLeft, "field 'checkEyesLeft' and method 'onCheckedChanged'");
    target.checkEyesLeft = Utils.castView(view, R.id.check_eyesLeft, "field 'checkEyesLeft'", RadioButton.class);
    checkEyesLeftView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_eyesRight, "field 'checkEyesRight' and method 'onCheckedChanged'");
    target.checkEyesRight = Utils.castView(view, R.id.check_eyesRight, "field 'checkEyesRight'", RadioButton.class);
    checkEyesRightView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    // These buttons only get a click handler, so nothing is stored on the activity, and
    // onViewClicked is left to tell the five apart by the view passed to it.
    view = Utils.findRequiredView(source, R.id.btn_sub, "method 'onViewClicked'");
    btnSubView = view;
    // DebouncingOnClickListener ignores a click that arrives before the main thread has re-enabled
    // clicking after the last one, so a fast double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_age, "method 'onViewClicked'");
    btnAgeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_vision, "method 'onViewClicked'");
    btnVisionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_case, "method 'onViewClicked'");
    btnCaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_content, "method 'onViewClicked'");
    btnContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CaseCreateUI target = this.target;
    // Reading and nulling the field before any other work makes a second call fail here rather
    // than touch views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields means the activity no longer holds views of a layout that is being torn
    // down.
    target.tvSub = null;
    target.tvAge = null;
    target.tvVision = null;
    target.tvCase = null;
    target.tvContent = null;
    target.gridview = null;
    target.scrollView = null;
    target.check_man = null;
    target.check_woman = null;
    target.checkEyesTwo = null;
    target.checkEyesLeft = null;
    target.checkEyesRight = null;

    ((CompoundButton) checkManView).setOnCheckedChangeListener(null);
    checkManView = null;
    ((CompoundButton) checkWomanView).setOnCheckedChangeListener(null);
    checkWomanView = null;
    ((CompoundButton) checkEyesTwoView).setOnCheckedChangeListener(null);
    checkEyesTwoView = null;
    ((CompoundButton) checkEyesLeftView).setOnCheckedChangeListener(null);
    checkEyesLeftView = null;
    ((CompoundButton) checkEyesRightView).setOnCheckedChangeListener(null);
    checkEyesRightView = null;
    // As with the radio buttons above, the listener is removed first because it holds the
    // activity, and then the saved view is released so this object keeps no view either.
    btnSubView.setOnClickListener(null);
    btnSubView = null;
    btnAgeView.setOnClickListener(null);
    btnAgeView = null;
    btnVisionView.setOnClickListener(null);
    btnVisionView = null;
    btnCaseView.setOnClickListener(null);
    btnCaseView = null;
    btnContentView.setOnClickListener(null);
    btnContentView = null;
  }
}
