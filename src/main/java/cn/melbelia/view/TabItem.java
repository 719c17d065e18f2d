/*
 * A vertical tab cell with an icon above a label, built in code and configured from TabItem XML
 * attributes. Every constructor ends in init, which reads the attributes into fields and then adds
 * the ImageView and the TextView. The setters change the stored fields and the child views
 * directly.
 */
package cn.melbelia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbelia.utils.DisplayUtil;
import cn.talvorix.app.doctor.R;

public class TabItem extends LinearLayout {
    private ImageView imageView;
    private TextView  textView;
    /**
     * -1 means no resource, no dimension or no colour was given; init and the attribute defaults
     * rely on this value.
     */
    private int       drawableRes = -1;
    private int       text        = -1;
    /**
     * When left at -1 this equals LayoutParams.MATCH_PARENT, so an unsized icon fills the tab's
     * width and height.
     */
    private int       imgWidth = -1;
    private int       imgHeith = -1;
    private int       textWidth   = LayoutParams.WRAP_CONTENT;
    private int       textHeight  = LayoutParams.WRAP_CONTENT;
    private int       textColor   = -1;
    private int       textSize    = -1;
    private int       margin;

    public TabItem(Context context) {
        super(context);
        init(null);
    }

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // When built from code with no attributes, the fields keep their initial values: text size
        // -1, margin 0 and colour -1.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TabItem);
            drawableRes = typedArray.getResourceId(R.styleable.TabItem_tab_item_last_level_img, -1);
            text = typedArray.getResourceId(R.styleable.TabItem_tab_item_last_level_text, -1);
            imgHeith = typedArray.getDimensionPixelSize(R.styleable.TabItem_tab_item_height, -1);
            imgWidth = typedArray.getDimensionPixelSize(R.styleable.TabItem_tab_item_width, -1);
            textWidth = typedArray.getDimensionPixelSize(R.styleable.TabItem_tab_item_text_width, -1);
            textHeight = typedArray.getDimensionPixelSize(R.styleable.TabItem_tab_item_text_height, -1);
            // getDimension returns a float, which is truncated to whole pixels here.
            textSize = (int) typedArray.getDimension(R.styleable.TabItem_tab_item_text_size, -1);
            // 设置默认tabItem宽高 如果不设置就自适应
            textWidth = textWidth == -1 ? LayoutParams.WRAP_CONTENT : textWidth;
            textHeight = textHeight == -1 ? LayoutParams.WRAP_CONTENT : textHeight;
            textSize = textSize == -1 ? getResources().getDimensionPixelSize(R.dimen.text_small) : textSize;
            // The default -1 read as an ARGB colour is opaque white.
            textColor = typedArray.getColor(R.styleable.TabItem_tab_item_title_color, -1);
            margin =
                    typedArray.getDimensionPixelSize(R.styleable.TabItem_tab_item_img_text_margin,
                            DisplayUtil.dp2px(getContext(), 3.5f));
            typedArray.recycle();
        }
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(imgWidth, imgHeith);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (drawableRes != -1) imageView.setImageResource(drawableRes);// 图片资源可不给
        addView(imageView, layoutParams);

        textView = new TextView(getContext());
        // The size was read in pixels, so it is applied in pixels rather than sp to avoid scaling
        // it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (text != -1) textView.setText(text);
        textView.setTextColor(textColor);
        layoutParams = new LayoutParams(textWidth, textHeight);
        // Only a top margin is set, which spaces the label below the icon.
        layoutParams.setMargins(0, margin, 0, 0);
        addView(textView, layoutParams);
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
        imageView.setImageResource(drawableRes);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textView.setTextColor(textColor);
    }

    /**
     * Only the view changes here; the text field keeps the resource id read from XML.
     */
    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
