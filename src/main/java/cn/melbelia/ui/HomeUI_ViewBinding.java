/*
 * Binds HomeUI's tabGroup, tabChat and viewPage fields to the views with matching ids and nulls
 * them again on unbind. Each lookup is required, so a layout lacking one of these ids fails at
 * bind time. unbind may run only once; a second call throws IllegalStateException.
 */
package cn.melbelia.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.melbelia.view.HomeTabButton;
import cn.melbelia.view.HomeTabGroup;
import cn.talvorix.app.doctor.R;

public class HomeUI_ViewBinding implements Unbinder {
  private HomeUI target;

  public HomeUI_ViewBinding(HomeUI target) {
    // The activity's decor view is the root searched for all three views.
    this(target, target.getWindow().getDecorView());
  }

  public HomeUI_ViewBinding(HomeUI target, View source) {
    this.target = target;

    target.tabGroup = Utils.findRequiredViewAsType(source, R.id.tabGroup, "field 'tabGroup'", HomeTabGroup.class);
    target.tabChat = Utils.findRequiredViewAsType(source, R.id.tabChat, "field 'tabChat'", HomeTabButton.class);
    target.viewPage = Utils.findRequiredViewAsType(source, R.id.viewPage, "field 'viewPage'", ViewPager.class);
  }

  @Override
  public void unbind() {
    HomeUI target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabGroup = null;
    target.tabChat = null;
    target.viewPage = null;
  }
}
