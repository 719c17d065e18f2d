/*
 * Stand-in for the jauker BadgeView library's BadgeView: a small TextView badge laid over the top
 * corner of a target view. setTargetView adds it to the target's FrameLayout parent, or else puts
 * the target and the badge in a new FrameLayout that takes the target's place. The badge hides
 * itself for a null, empty or "0" text and shows again for any other text.
 */
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setPadding(dip(5), dip(1), dip(5), dip(1));
        setBackground(9, Color.parseColor("#d3321b"));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        setLayoutParams(lp);
    }

    private int dip(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        String s = text == null ? "" : text.toString().trim();
        setVisibility(s.isEmpty() || "0".equals(s) ? View.GONE : View.VISIBLE);
    }

    /** A rounded background: corner radius in dip and fill colour. */
    public void setBackground(int dipRadius, int badgeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dip(dipRadius));
        shape.setColor(badgeColor);
        setBackground(shape);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams lp = badgeParams();
        lp.gravity = gravity;
        setLayoutParams(lp);
    }

    /** Margins in dip. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = badgeParams();
        lp.setMargins(dip(left), dip(top), dip(right), dip(bottom));
        setLayoutParams(lp);
    }

    private FrameLayout.LayoutParams badgeParams() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) lp;
        }
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
    }

    public void setTargetView(View target) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this, badgeParams());
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            group.removeView(target);
            FrameLayout box = new FrameLayout(getContext());
            group.addView(box, index, targetParams);
            box.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            box.addView(this, badgeParams());
            // A frame added during a layout pass is laid out there but not measured: measure it after the pass.
            box.post(box::requestLayout);
        }
    }
}
