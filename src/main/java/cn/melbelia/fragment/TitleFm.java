/*
 * Looks up the optional title views after BaseFm inflates the layout and routes clicks on either
 * right-side view to rightClick, which subclasses override. The show methods each return early
 * when their view is missing, so a layout may omit any title view. Subclasses must call
 * super.initViews before the show methods, or the fields are still null and the calls do nothing.
 */
package cn.melbelia.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvorix.app.doctor.R;

/**
 * Fragment whose layout holds its own title bar, for hosts without an action bar. The title views
 * use the ids titleText, rightImage and rightText; any of them may be missing.
 */
public abstract class TitleFm extends BaseFm {
    public TextView mTitleText, rightText;
    public ImageView rightImage;

    @Override
    public void initViews() {
        super.initViews();
        mTitleText = (TextView) getView(R.id.titleText);
        rightImage = (ImageView) getView(R.id.rightImage);
        rightText = (TextView) getView(R.id.rightText);
        if (rightImage != null) {
            rightImage.setOnClickListener(clickListener);
        }
        if (rightText != null) {
            rightText.setOnClickListener(clickListener);
        }
    }

    /**
     * Initialized with the fragment, so it exists before initViews attaches it; one listener
     * serves both right views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rightClick(v);
        }
    };

    public void rightClick(View v) {
    }

    /**
     * A null title shows as empty text.
     */
    public void showTitle(boolean show, String value) {
        if (mTitleText == null) {
            return;
        }
        if (show) {
            mTitleText.setVisibility(View.VISIBLE);
            mTitleText.setText(value == null ? "" : value);
        } else {
            mTitleText.setVisibility(View.GONE);
        }
    }

    public void showRightImage(boolean show, int resId) {
        if (rightImage == null) return;
        if (show) {
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setClickable(true);
            // resId 0 keeps the current image while still showing it.
            if (resId != 0)
                rightImage.setImageResource(resId);
        } else {
            // INVISIBLE keeps the image's space in the bar, while the title and right text use
            // GONE and free theirs.
            rightImage.setVisibility(View.INVISIBLE);
            rightImage.setClickable(false);
        }
    }

    public void showRightText(boolean show, String value) {
        if (rightText == null) {
            return;
        }
        if (show) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setClickable(true);
            rightText.setText(value);
        } else {
            rightText.setVisibility(View.GONE);
            rightText.setClickable(false);
        }
    }
}
