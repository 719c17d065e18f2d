package cn.melbelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab bar: a horizontal row of HomeTabButtons, numbered from 0 in layout order. A tap
 * on a tab that is not checked is reported to the listener, which decides whether the tab becomes
 * the checked one (setHomeButtonCheck); a tab that only opens another screen stays unchecked.
 * Buttons may sit deeper than the direct children (a badge wraps its target in a frame).
 */
public class HomeTabGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(HomeTabButton btn, boolean isChecked, int position);
    }

    private final List<HomeTabButton> buttons = new ArrayList<>();
    private OnCheckedChangeListener listener;

    public HomeTabGroup(Context context) {
        super(context);
    }

    public HomeTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findButtons();
    }

    private void findButtons() {
        buttons.clear();
        collect(this);
        boolean anyChecked = false;
        for (final HomeTabButton button : buttons) {
            anyChecked |= button.isChecked();
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(button);
                }
            });
        }
        if (!anyChecked && !buttons.isEmpty()) {
            setHomeButtonCheck(0);
        }
    }

    private void collect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof HomeTabButton) {
                buttons.add((HomeTabButton) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child);
            }
        }
    }

    private void onTabClick(HomeTabButton button) {
        if (button.isChecked()) {
            return;
        }
        int position = buttons.indexOf(button);
        if (listener != null) {
            listener.onCheckedChanged(button, true, position);
        } else {
            setHomeButtonCheck(position);
        }
    }

    /**
     * @param notifyNow true reports the currently checked tab to the listener at once
     */
    public void setOnChangeListener(OnCheckedChangeListener listener, boolean notifyNow) {
        this.listener = listener;
        if (buttons.isEmpty()) {
            findButtons();
        }
        if (notifyNow && listener != null) {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).isChecked()) {
                    listener.onCheckedChanged(buttons.get(i), true, i);
                    break;
                }
            }
        }
    }

    /** Checks the tab at position and unchecks the others. */
    public void setHomeButtonCheck(int position) {
        if (buttons.isEmpty()) {
            findButtons();
        }
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setChecked(i == position);
        }
    }
}
