/*
 * Builds a checkable tab on top of TabItem. init wires the children and reads the attributes once.
 * setChecked and toggle change a single flag, and onCreateDrawableState turns that flag into
 * state_checked. The children pick that state up because init made them duplicate the parent's
 * state. Attribute order matters: the TabItem title colour wins over android:textColor, and
 * android:checked only sets the starting flag.
 */
package cn.melbelia.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvorix.app.doctor.R;

/**
 * One tab of HomeTabGroup: a TabItem (icon above text) that can be checked. Besides the TabItem
 * attributes it takes android:text, android:textColor, android:textSize and android:checked. The
 * checked state reaches the icon and the text, so a selector with state_checked works for both;
 * a plain text colour turns colorPrimary while checked. Without an icon only the text shows.
 */
public class HomeTabButton extends TabItem implements Checkable {
    /**
     * This is the one extra state merged into the drawable state while checked. It is also the
     * first row of the colour list that init builds.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /**
     * Set from android:checked in init, and after that only through setChecked or toggle.
     */
    private boolean checked;

    public HomeTabButton(Context context) {
        super(context);
        init(null);
    }

    public HomeTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HomeTabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        ImageView icon = null;
        TextView text = null;
        // The children here are those TabItem has already added. With several ImageViews or
        // TextViews, the last one of each kind is used. Every child copies this view's pressed and
        // checked states.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setDuplicateParentStateEnabled(true);
            if (child instanceof ImageView) icon = (ImageView) child;
            if (child instanceof TextView) text = (TextView) child;
        }
        if (icon != null && icon.getDrawable() == null) {
            icon.setVisibility(GONE);
        }

        ColorStateList colors = null;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TabItem);
            colors = a.getColorStateList(R.styleable.TabItem_tab_item_title_color);
            a.recycle();
            // android:textColor is read only when the TabItem title colour is absent.
            if (colors == null) {
                TypedArray tc = androidAttrs(attrs, android.R.attr.textColor);
                colors = tc.getColorStateList(0);
                tc.recycle();
            }
            TypedArray t = androidAttrs(attrs, android.R.attr.text);
            CharSequence label = t.getText(0);
            t.recycle();
            if (label != null && text != null) {
                text.setText(label);
            }
            TypedArray s = androidAttrs(attrs, android.R.attr.textSize);
            // A value of -1 marks a missing textSize, and only a positive pixel size overrides the
            // text's current size. For example, 12sp at a scaled density of 3 is applied as 36px.
            int size = s.getDimensionPixelSize(0, -1);
            s.recycle();
            if (size > 0 && text != null) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            TypedArray c = androidAttrs(attrs, android.R.attr.checked);
            // The flag is assigned directly, and onCreateDrawableState builds the drawable state
            // from it later.
            checked = c.getBoolean(0, false);
            c.recycle();
        }
        if (text != null) {
            // For example, a plain #999999 becomes a list giving colorPrimary for state_checked
            // and #999999 otherwise; with no colour the default is 0xFF666666. The checked row
            // comes first because a ColorStateList uses the first matching row, and the empty row
            // matches everything. A stateful list from XML is used as it is.
            int normal = colors != null ? colors.getDefaultColor() : 0xFF666666;
            if (colors == null || !colors.isStateful()) {
                colors = new ColorStateList(new int[][]{CHECKED_STATE_SET, new int[0]},
                        new int[]{ContextCompat.getColor(getContext(), R.color.colorPrimary), normal});
            }
            text.setTextColor(colors);
        }
        setClickable(true);
    }

    private TypedArray androidAttrs(AttributeSet attrs, int attr) {
        return getContext().obtainStyledAttributes(attrs, new int[]{attr});
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting an equal value returns early, so repeated calls cause no redraw.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            // The children copy this state (duplicateParentState) but were added before that
            // flag was set, so they are refreshed here.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).refreshDrawableState();
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, because mergeDrawableStates writes into
        // the free space of the array and needs room for it.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
