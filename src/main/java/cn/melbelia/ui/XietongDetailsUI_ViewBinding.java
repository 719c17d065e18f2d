/*
 * Binds XietongDetailsUI's tab bar and pager to the views with ids tb_items and vp_page, and
 * clears them on unbind. A missing or wrongly typed view makes findRequiredViewAsType throw.
 */
package cn.melbelia.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talvorix.app.doctor.R;

public class XietongDetailsUI_ViewBinding implements Unbinder {
  private XietongDetailsUI target;

  public XietongDetailsUI_ViewBinding(XietongDetailsUI target) {
    // With no source view given, lookups start from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public XietongDetailsUI_ViewBinding(XietongDetailsUI target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tb_items, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_page, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    XietongDetailsUI target = this.target;
    // A second unbind throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
