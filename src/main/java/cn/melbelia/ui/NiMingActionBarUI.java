/*
 * Base activity that replaces the support action bar with a custom inflated layout and exposes its
 * back button, right image, right text, title, divider line and the tv_niming and cb_niming pair
 * to subclasses. onCreate installs the default layout; setActionBarLayout can install another and
 * looks up every view again, leaving any view absent from that layout as null. All clicks go
 * through one listener that dispatches by view id to the leftClick, rightClick and niMingClick
 * hooks, which subclasses override. The show methods toggle visibility and clickability and do
 * nothing when their view is null.
 */
package cn.melbelia.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvorix.app.doctor.R;

/**
 * 设置统一Actionbar界面
 */
public class NiMingActionBarUI extends BaseUI {
    public View actionBarLine;
    public ImageView back, rightImage, cbNiMing;
    public TextView mTitleText, rightText, tvNiMing;
    private View actionbarView;
    /**
     * Flipped on each click of either tv_niming or cb_niming, before niMingClick runs.
     */
    private boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the default title layout; subclasses may call setActionBarLayout again with
        // another layout.
        setActionBarLayout(R.layout.title_theme_niming);
    }

    public void setActionBarLayout(int layoutResId) {
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar nothing is inflated and every view field stays null, so the
        // show methods become no-ops.
        if (actionBar != null) {
            // setElevation is only called from API level 21 on, removing the bar's shadow.
            if (Build.VERSION.SDK_INT >= 21) {
                actionBar.setElevation(0);
            }
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // Inflated with a null parent, so the MATCH_PARENT params passed to setCustomView
            // below make it fill the bar.
            actionbarView = LayoutInflater.from(this).inflate(layoutResId, null);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionbarView, lp);
            initActionbarView(layoutResId);
        }
    }

    /**
     * Views are looked up through the activity rather than actionbarView; any id missing from the
     * layout yields null and gets no listener.
     */
    private void initActionbarView(int layoutResId) {
        mTitleText = (TextView) findViewById(R.id.titleText);
        back = (ImageView) findViewById(R.id.back);
        rightImage = (ImageView) findViewById(R.id.rightImage);
        rightText = (TextView) findViewById(R.id.rightText);
        actionBarLine = findViewById(R.id.actionBarLine);
        tvNiMing = (TextView) findViewById(R.id.tv_niming);
        cbNiMing = (ImageView) findViewById(R.id.cb_niming);

        if (back != null) {
            back.setOnClickListener(clickListener);
        }
        if (rightImage != null) {
            rightImage.setOnClickListener(clickListener);
        }
        if (rightText != null) {
            rightText.setOnClickListener(clickListener);
        }

        if (cbNiMing != null) {
            cbNiMing.setOnClickListener(clickListener);
        }

        if (tvNiMing != null) {
            tvNiMing.setOnClickListener(clickListener);
        }
    }

    /**
     * Both tv_niming and cb_niming fall through to the same case, so tapping either the label or
     * the image toggles the flag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    leftClick(v);
                    break;
                case R.id.rightImage:
                    rightClick(v);
                    break;
                case R.id.rightText:
                    Log.d("zhu", "rightText");
                    rightClick(v);
                    break;
                case R.id.tv_niming:
                case R.id.cb_niming:
                    isChecked = !isChecked;
                    Log.d("zhu", "click cb_niming");
                    niMingClick(v);
                    break;
            }
        }
    };

    /**
     * Empty hook for subclasses, as rightClick is; leftClick by default finishes the activity.
     */
    public void niMingClick(View v) {
    }

    public void rightClick(View v) {
    }

    public void leftClick(View v) {
        finish();
    }

    /**
     * Returns null before a custom view is installed; the cast is unchecked, so a wrong T fails
     * only where the result is used.
     */
    public <T extends View> T findActionbarView(int viewid) {
        if (actionbarView == null) {
            return null;
        }
        return (T) actionbarView.findViewById(viewid);
    }

    /**
     * The int overloads are chosen for text and title; the 0 resource id is never read because the
     * hide branches ignore it.
     */
    public void titleGoneAll() {
        showBack(false, 0);
        showRightImage(false, 0);
        showRightText(false, 0);
        showTitle(false, 0);
    }

    public void showBack(boolean show, int resId) {
        if (back == null) {
            return;
        }
        if (show) {
            back.setVisibility(View.VISIBLE);
            back.setClickable(true);
            // A resId of 0 keeps the current image and changes only visibility.
            if (resId != 0)
                back.setImageResource(resId);
        } else {
            // INVISIBLE keeps the back button's space in the bar, whereas the right text and title
            // use GONE and give theirs up.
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

    public void showRightText(boolean show, int resId) {
        if (rightText == null) {
            return;
        }
        if (show) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setClickable(true);
            // resId goes to setText(int), so when showing it must be a valid string resource id.
            rightText.setText(resId);
        } else {
            rightText.setVisibility(View.GONE);
            rightText.setClickable(false);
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

    public void showTitle(boolean show, String value) {
        if (mTitleText == null) {
            return;
        }
        if (show) {
            mTitleText.setVisibility(View.VISIBLE);
            // Null is replaced by an empty string before setText.
            mTitleText.setText(value == null ? "" : value);
        } else {
            mTitleText.setVisibility(View.GONE);
        }
    }

    public void showTitle(boolean show, int resId) {
        if (mTitleText == null) {
            return;
        }
        if (show) {
            mTitleText.setVisibility(View.VISIBLE);
            mTitleText.setText(resId);
        } else {
            mTitleText.setVisibility(View.GONE);
        }
    }
}
