package cn.melbelia.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvorix.app.doctor.R;

/**
 * Screen with the app's title bar, a custom view in the support ActionBar (the theme must have an
 * action bar). Title layouts use the ids rlTitle (root), back, titleText, rightImage, rightText and
 * actionBarLine; any of them may be missing.
 */
public class ActionBarUI extends BaseUI {
    public View rlTitle, actionBarLine;
    public ImageView back, rightImage;
    public TextView mTitleText, rightText;
    private View actionbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(R.layout.title_theme);
    }

    /**
     * Replaces the title bar with another layout. The title views are looked up again, so earlier
     * show* settings do not carry over.
     */
    public void setActionBarLayout(int layoutResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionbarView = LayoutInflater.from(this).inflate(layoutResId, null);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionbarView, lp);
            initActionbarView();
        }
    }

    private void initActionbarView() {
        // Looked up in the title view only, so ids in the screen's own layout cannot get in the way.
        rlTitle = actionbarView.findViewById(R.id.rlTitle);
        if (rlTitle == null) {
            rlTitle = actionbarView;
        }
        mTitleText = (TextView) actionbarView.findViewById(R.id.titleText);
        back = (ImageView) actionbarView.findViewById(R.id.back);
        rightImage = (ImageView) actionbarView.findViewById(R.id.rightImage);
        rightText = (TextView) actionbarView.findViewById(R.id.rightText);
        actionBarLine = actionbarView.findViewById(R.id.actionBarLine);

        if (back != null) {
            back.setOnClickListener(clickListener);
        }
        if (rightImage != null) {
            rightImage.setOnClickListener(clickListener);
        }
        if (rightText != null) {
            rightText.setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    leftClick(v);
                    break;
                case R.id.rightImage:
                case R.id.rightText:
                    rightClick(v);
                    break;
            }
        }
    };

    public void rightClick(View v) {
    }

    public void leftClick(View v) {
        finish();
    }

    /**
     * A view of the current title layout, or null before one is set.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findActionbarView(int viewid) {
        if (actionbarView == null) {
            return null;
        }
        return (T) actionbarView.findViewById(viewid);
    }

    public void showBack(boolean show, int resId) {
        if (back == null) {
            return;
        }
        if (show) {
            back.setVisibility(View.VISIBLE);
            back.setClickable(true);
            if (resId != 0)
                back.setImageResource(resId);
        } else {
            back.setVisibility(View.INVISIBLE);
            back.setClickable(false);
        }
    }

    public void showActionBarLine(boolean show) {
        if (actionBarLine == null) return;
        actionBarLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showRightImage(boolean show, int resId) {
        if (rightImage == null) return;
        if (show) {
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setClickable(true);
            if (resId != 0)
                rightImage.setImageResource(resId);
        } else {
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
}
