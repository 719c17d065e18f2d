/*
 * Builds the whole dialog in code, with no layout file: a vertical white panel holding a hidden
 * title, the message, a 1 px divider and a row of two equal buttons. Callers set the message and
 * optionally a title, then attach listeners; each button click first dismisses and then runs its
 * stored listener, which is read at click time, so it may be replaced any time before the click.
 */
package cn.melbelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvorix.app.doctor.R;

/**
 * A confirm dialog: optional title, a message, and 取消 / 确定 buttons. Either button closes it,
 * after running its listener if one is set.
 */
public class MessageDialog extends Dialog {
    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView btnCancel;
    private final TextView btnConfirm;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public MessageDialog(Context context) {
        super(context, R.style.dialogBase);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sizes go through dp, so they scale with screen density; at density 2.0, pad is 32 px.
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth(dp(280));

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.setTextColor(Color.parseColor("#323232"));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(pad, pad, pad, 0);
        // Starts hidden, so a dialog without a title shows only the message; setTitle makes it
        // visible.
        tvTitle.setVisibility(View.GONE);
        root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tvMessage = new TextView(context);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvMessage.setTextColor(Color.parseColor("#525252"));
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setPadding(pad, pad, pad, pad);
        root.addView(tvMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // The divider height is 1 raw pixel, not dp, so it stays one pixel thick on every screen.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btnCancel = button(context, "取消", Color.parseColor("#828282"));
        btnConfirm = button(context, "确定", Color.parseColor("#3FACDE"));
        // Width 0 with weight 1 for both buttons splits the row in half whatever the length of
        // their text.
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, dp(48), 1f));
        buttons.addView(btnConfirm, new LinearLayout.LayoutParams(0, dp(48), 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs means anything the listener opens or closes
                // happens after this dialog is already gone.
                dismiss();
                if (cancelListener != null) cancelListener.onClick(v);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) confirmListener.onClick(v);
            }
        });

        // A tap outside closes the dialog without running either listener.
        setCanceledOnTouchOutside(true);
        setContentView(root);
    }

    private TextView button(Context context, String text, int color) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextColor(color);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        b.setGravity(Gravity.CENTER);
        return b;
    }

    private int dp(float dp) {
        // The cast truncates: 16 dp at density 1.5 is 24.0 and gives 24, but 15 dp gives 22 from
        // 22.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        // Both null and an empty title hide the title view, so the message sits at the top.
        tvTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public MessageDialog setMessage(String message) {
        tvMessage.setText(message);
        // Returns this so calls can be chained, as in new MessageDialog(c).setMessage(m).show().
        return this;
    }

    public void setComfirmClick(View.OnClickListener listener) {
        confirmListener = listener;
    }

    /**
     * Also relabels the confirm button; the one-argument form keeps the current label.
     */
    public void setComfirmClick(String text, View.OnClickListener listener) {
        btnConfirm.setText(text);
        confirmListener = listener;
    }

    /** listener may be null: the button then only closes the dialog. */
    public void setCancelClick(String text, View.OnClickListener listener) {
        btnCancel.setText(text);
        cancelListener = listener;
    }
}
