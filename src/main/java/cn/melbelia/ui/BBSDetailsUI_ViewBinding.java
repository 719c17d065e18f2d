/*
 * Binds BBSDetailsUI's content layout, tab strip, pager, name and message-count labels, three
 * header images and several labels into the activity's fields. Twelve views send their clicks to
 * the single onViewClicked(View), which must branch on the clicked view. Each clickable view is
 * also held in a private field so unbind can detach its listener; seven of them have no activity
 * field at all. unbind first nulls the twelve activity fields and then removes the twelve
 * listeners.
 */
package cn.melbelia.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talvorix.app.doctor.R;

public class BBSDetailsUI_ViewBinding implements Unbinder {
  private BBSDetailsUI target;

  /**
   * Each of the twelve View fields below holds one clickable view only so unbind can reach it and
   * remove its listener.
   */
  private View view2131297170;

  private View view2131297117;

  private View view2131297179;

  private View view2131297184;

  private View view2131296699;

  private View view2131296700;

  private View view2131296701;

  private View view2131296318;

  private View view2131296923;

  private View view2131296924;

  private View view2131296921;

  private View view2131296757;

  /**
   * Uses the window's decor view as the root, so the content view must be set first; if any
   * required id is missing, construction throws.
   */
  public BBSDetailsUI_ViewBinding(BBSDetailsUI target) {
    this(target, target.getWindow().getDecorView());
  }

  public BBSDetailsUI_ViewBinding(final BBSDetailsUI target, View source) {
    this.target = target;

    View view;
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", RelativeLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.tvBBSName = Utils.findRequiredViewAsType(source, R.id.tv_bbs_name, "field 'tvBBSName'", TextView.class);
    target.tvMsgNumber = Utils.findRequiredViewAsType(source, R.id.tv_msg_number, "field 'tvMsgNumber'", TextView.class);
    // tvStar and tvBook reuse the clicked view as their field, cast to TextView, so one lookup
    // serves both the field and the listener.
    view = Utils.findRequiredView(source, R.id.tv_star, "field 'tvStar' and method 'onViewClicked'");
    target.tvStar = Utils.castView(view, R.id.tv_star, "field 'tvStar'", TextView.class);
    view2131297170 = view;
    // Every listener passes the clicked view through, so onViewClicked must tell the sources apart
    // by the view it receives; debouncing drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_book, "field 'tvBook' and method 'onViewClicked'");
    target.tvBook = Utils.castView(view, R.id.tv_book, "field 'tvBook'", TextView.class);
    view2131297117 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // tv_trip_chat is clickable but has no field. qunliao is a separate view looked up in between,
    // so view still holds tv_trip_chat when it is stored and wired below.
    view = Utils.findRequiredView(source, R.id.tv_trip_chat, "method 'onViewClicked'");
    target.qunliao = Utils.findRequiredViewAsType(source, R.id.qunliao, "field 'qunliao'", TextView.class);
    view2131297179 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Same pattern: clicks come from tv_watch, while tvGuanzhu comes from the separate tv_guanzhu
    // id and gets no listener.
    view = Utils.findRequiredView(source, R.id.tv_watch, "method 'onViewClicked'");
    target.tvGuanzhu = Utils.findRequiredViewAsType(source, R.id.tv_guanzhu, "field 'tvGuanzhu'", TextView.class);
    view2131297184 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The three header images serve both as fields and as click sources.
    view = Utils.findRequiredView(source, R.id.head1, "field 'head1' and method 'onViewClicked'");
    target.head1 = Utils.castView(view, R.id.head1, "field 'head1'", ImageView.class);
    view2131296699 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.head2, "field 'head2' and method 'onViewClicked'");
    target.head2 = Utils.castView(view, R.id.head2, "field 'head2'", ImageView.class);
    view2131296700 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.head3, "field 'head3' and method 'onViewClicked'");
    target.head3 = Utils.castView(view, R.id.head3, "field 'head3'", ImageView.class);
    view2131296701 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // vpPage is bound without a click handler, so it has no private reference.
    target.vpPage = Utils.findRequiredViewAsType(source, R.id.vpPage, "field 'vpPage'", ViewPager.class);
    // From back onward the clickable views have no activity field, so the private reference is all
    // that lets unbind detach them.
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    view2131296318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rightSearch, "method 'onViewClicked'");
    view2131296923 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rightShare, "method 'onViewClicked'");
    view2131296924 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rightMsg, "method 'onViewClicked'");
    view2131296921 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'onViewClicked'");
    view2131296757 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    BBSDetailsUI target = this.target;
    // A second unbind finds target null and throws before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its hold on the views.
    target.contentLayout = null;
    target.tabLayout = null;
    target.tvBBSName = null;
    target.tvMsgNumber = null;
    target.tvStar = null;
    target.tvBook = null;
    target.qunliao = null;
    target.tvGuanzhu = null;
    target.head1 = null;
    target.head2 = null;
    target.head3 = null;
    target.vpPage = null;

    // Removing each listener breaks the link from view to activity that the anonymous listeners
    // create, since each one captures target.
    view2131297170.setOnClickListener(null);
    view2131297170 = null;
    view2131297117.setOnClickListener(null);
    view2131297117 = null;
    view2131297179.setOnClickListener(null);
    view2131297179 = null;
    view2131297184.setOnClickListener(null);
    view2131297184 = null;
    view2131296699.setOnClickListener(null);
    view2131296699 = null;
    view2131296700.setOnClickListener(null);
    view2131296700 = null;
    view2131296701.setOnClickListener(null);
    view2131296701 = null;
    view2131296318.setOnClickListener(null);
    view2131296318 = null;
    view2131296923.setOnClickListener(null);
    view2131296923 = null;
    view2131296924.setOnClickListener(null);
    view2131296924 = null;
    view2131296921.setOnClickListener(null);
    view2131296921 = null;
    // The settings view is detached last; afterwards every private reference is null, so the
    // binding holds no views.
    view2131296757.setOnClickListener(null);
    view2131296757 = null;
  }
}
