/*
 * Callback for a tap on a list row, given the tapped view and the row position.
 */
package cn.melbelia.TIM.recyclerview;

import android.view.View;

public interface OnItemListener {
    void onItem(View view, int position);
}
