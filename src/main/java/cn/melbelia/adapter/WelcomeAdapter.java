/*
 * Pages through welcome images, currently a single drawable. The last page's click clears the
 * "isFirst" preference, opens LoginUI and finishes the hosting activity.
 */
package cn.melbelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melbelia.ui.LoginUI;
import cn.melbelia.utils.PreferenceUtils;
import cn.talvorix.app.doctor.R;

public class WelcomeAdapter extends PagerAdapter {
    private final Context context;
    private int[] drawables;

    public WelcomeAdapter(Context context) {
        this.context = context;
        // With one drawable, that page is both first and last, so it carries the click.
        drawables = new int[]{R.mipmap.welcome_page4};
    }

    @Override
    public int getCount() {
        return drawables.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity matches page
        // to view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(drawables[position]);

        // Only the final page leaves the welcome flow.
        if (position == drawables.length - 1) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared before navigating.
                    PreferenceUtils.setPrefBoolean(context, "isFirst", false);
                    Intent intent = new Intent(context, LoginUI.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            });
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
