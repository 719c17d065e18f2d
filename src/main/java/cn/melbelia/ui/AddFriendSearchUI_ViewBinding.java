/*
 * Stores AddFriendSearchUI's search box and pull-to-refresh list in the activity's fields, and
 * clears both on unbind.
 */
package cn.melbelia.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class AddFriendSearchUI_ViewBinding implements Unbinder {
  private AddFriendSearchUI target;

  public AddFriendSearchUI_ViewBinding(AddFriendSearchUI target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddFriendSearchUI_ViewBinding(AddFriendSearchUI target, View source) {
    this.target = target;

    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    // Typed as the pull-to-refresh library's list view, so the layout view with this id must be
    // that class for the cast to succeed.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    AddFriendSearchUI target = this.target;
    // A second unbind finds target null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.listview = null;
  }
}
