/*
 * Stand-in for the handmark pull-to-refresh library's PullToRefreshListView (the project's fork):
 * a PullToRefreshBase whose refreshable view is a plain ListView built from the same XML
 * attributes, so layouts can inflate it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }
}
