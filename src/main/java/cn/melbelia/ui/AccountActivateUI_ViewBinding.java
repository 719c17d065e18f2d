/*
 * Looks up AccountActivateUI's phone and code inputs and its code button and stores them in the
 * activity's fields. Clicks on two buttons go to onViewClicked(View), which gets the clicked view
 * so it can tell the two apart. unbind undoes both steps and may run only once.
 */
package cn.melbelia.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talvorix.app.doctor.R;

public class AccountActivateUI_ViewBinding implements Unbinder {
  private AccountActivateUI target;

  private View view2131296363;

  private View view2131296345;

  /**
   * Searches from the window's decor view, so the content view must already be set or the required
   * lookups fail.
   */
  public AccountActivateUI_ViewBinding(AccountActivateUI target) {
    this(target, target.getWindow().getDecorView());
  }

  public AccountActivateUI_ViewBinding(final AccountActivateUI target, View source) {
    this.target = target;

    View view;
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnCode, "field 'btnCode' and method 'onViewClicked'");
    target.btnCode = Utils.castView(view, R.id.btnCode, "field 'btnCode'", Button.class);
    // Kept only so unbind can detach this listener.
    view2131296363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAccountActive, "method 'onViewClicked'");
    view2131296345 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    AccountActivateUI target = this.target;
    // Clearing target first makes a second unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.etCode = null;
    target.btnCode = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous listeners, which capture it.
    view2131296363.setOnClickListener(null);
    view2131296363 = null;
    view2131296345.setOnClickListener(null);
    view2131296345 = null;
  }
}
