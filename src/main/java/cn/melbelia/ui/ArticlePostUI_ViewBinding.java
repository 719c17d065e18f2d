/*
 * Binds ArticlePostUI's scroll view, title, content and video inputs, image grid, checkbox, pay
 * line and pay amount view to the activity's fields. Only the pay amount view takes clicks, and
 * they go to the no-argument onViewClicked. unbind clears all eight fields and removes that
 * listener; a second call throws.
 */
package cn.melbelia.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.melbelia.view.MyGridView;
import cn.talvorix.app.doctor.R;

public class ArticlePostUI_ViewBinding implements Unbinder {
  private ArticlePostUI target;

  private View view2131296576;

  public ArticlePostUI_ViewBinding(ArticlePostUI target) {
    this(target, target.getWindow().getDecorView());
  }

  public ArticlePostUI_ViewBinding(final ArticlePostUI target, View source) {
    this.target = target;

    View view;
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'etTitle'", EditText.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    target.gridview = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridview'", MyGridView.class);
    target.etVideo = Utils.findRequiredViewAsType(source, R.id.et_video, "field 'etVideo'", EditText.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", CheckBox.class);
    // payLine is taken as a plain View with no cast, so a view of any type with this id is
    // accepted.
    target.payLine = Utils.findRequiredView(source, R.id.pay_line, "field 'payLine'");
    // One lookup serves both the etPayNum field and its click listener, and castView requires that
    // view to be a TextView.
    view = Utils.findRequiredView(source, R.id.et_pay_num, "field 'etPayNum' and method 'onViewClicked'");
    target.etPayNum = Utils.castView(view, R.id.et_pay_num, "field 'etPayNum'", TextView.class);
    view2131296576 = view;
    // The anonymous listener captures target, which is why unbind must remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ArticlePostUI target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.etTitle = null;
    target.etContent = null;
    target.gridview = null;
    target.etVideo = null;
    target.check = null;
    target.payLine = null;
    target.etPayNum = null;

    view2131296576.setOnClickListener(null);
    view2131296576 = null;
  }
}
