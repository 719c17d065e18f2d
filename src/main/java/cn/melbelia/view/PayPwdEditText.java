package cn.melbelia.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A pay password box: an inner EditText that takes the digits, under a row of boxes that show one
 * dot per digit entered. onFinish fires as soon as the last digit is in, whether it comes from the
 * soft keyboard or from addText.
 */
public class PayPwdEditText extends RelativeLayout {

    public interface OnTextFinishListener {
        void onFinish(String str);
    }

    /** Takes the digits; its own text is invisible. */
    public EditText editText;
    private LinearLayout boxes;
    private TextView[] boxViews = new TextView[0];
    private int pwdLength = 6;
    private OnTextFinishListener listener;

    public PayPwdEditText(Context context) {
        super(context);
        init();
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PayPwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        editText = new EditText(getContext());
        editText.setBackground(null);
        editText.setCursorVisible(false);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        boxes = new LinearLayout(getContext());
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDots(s.length());
                if (s.length() == pwdLength && listener != null) {
                    listener.onFinish(s.toString());
                }
            }
        });
    }

    /**
     * Sets the look and the number of digits.
     *
     * @param bgDrawableRes     background of the whole box
     * @param pwdLength         number of digits
     * @param splitLineWidth    width of the lines between the boxes, in dp
     * @param splitLineColorRes colour resource of those lines
     * @param pwdColorRes       colour resource of the dots
     * @param pwdTextSize       size of the dots, in sp
     */
    public void initStyle(int bgDrawableRes, int pwdLength, float splitLineWidth, int splitLineColorRes,
                          int pwdColorRes, int pwdTextSize) {
        this.pwdLength = pwdLength;
        setBackgroundResource(bgDrawableRes);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});

        int lineWidth = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                splitLineWidth, getResources().getDisplayMetrics()));
        int lineColor = ContextCompat.getColor(getContext(), splitLineColorRes);
        int pwdColor = ContextCompat.getColor(getContext(), pwdColorRes);

        boxes.removeAllViews();
        boxViews = new TextView[pwdLength];
        for (int i = 0; i < pwdLength; i++) {
            if (i > 0) {
                View line = new View(getContext());
                line.setBackgroundColor(lineColor);
                boxes.addView(line, new LinearLayout.LayoutParams(lineWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView box = new TextView(getContext());
            box.setGravity(Gravity.CENTER);
            box.setTextColor(pwdColor);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, pwdTextSize);
            boxes.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            boxViews[i] = box;
        }
        showDots(editText.length());
    }

    private void showDots(int count) {
        for (int i = 0; i < boxViews.length; i++) {
            boxViews[i].setText(i < count ? "●" : "");
        }
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.listener = listener;
    }

    /** Adds one digit (from an on-screen keypad); ignored when the box is full. */
    public void addText(String digit) {
        if (editText.length() < pwdLength) {
            editText.append(digit);
        }
    }

    /** Removes the last digit. */
    public void del() {
        Editable text = editText.getText();
        if (text.length() > 0) {
            text.delete(text.length() - 1, text.length());
        }
    }

    /** The keypad's "完成": the entry was already reported at its last digit, so nothing is reported again. */
    public void confirm() {
    }

    public void clearText() {
        editText.setText("");
    }

    public String getPwdText() {
        return editText.getText().toString();
    }
}
