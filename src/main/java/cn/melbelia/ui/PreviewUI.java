/*
 * Shows a swipeable set of photos, one zoomable view per page, with a "current/total" counter that
 * the page listener keeps in step. The start index is checked against the list before the pager is
 * positioned, so a bad or missing index falls back to the first photo.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talvorix.app.doctor.R;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image pager. Extras: "photourl" (ArrayList of URLs or local paths) and "posi" (the
 * start index, as text).
 */
public class PreviewUI extends BaseUI {
    private List<String> photos;
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        ArrayList<String> urls = getIntent().getStringArrayListExtra("photourl");
        // A missing extra becomes an empty list, so the adapter and the counter never see null.
        photos = urls == null ? new ArrayList<String>() : urls;
        int position = 0;
        // A missing "posi" also lands in the catch, since parseInt rejects null with a
        // NumberFormatException.
        try {
            position = Integer.parseInt(getIntent().getStringExtra("posi"));
        } catch (NumberFormatException e) {
            position = 0;
        }
        // Example: "posi" = "7" with 3 photos is out of range and becomes 0; with no photos, every
        // index becomes 0.
        if (position < 0 || position >= photos.size()) {
            position = 0;
        }

        tvIndex = (TextView) findViewById(R.id.tv_preview_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_preview);
        viewPager.setAdapter(new PhotoAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(position, false);
        // Called directly because the pager reports no page change when the start page is already
        // current, as with index 0.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Counts from 1: page index 2 of 5 shows "3/5", and an empty list shows nothing.
        tvIndex.setText(photos.isEmpty() ? "" : (position + 1) + "/" + photos.size());
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets its own view, which is also the key returned to the pager, so
            // isViewFromObject is an identity check and destroyItem removes that same view.
            PhotoView photoView = new PhotoView(PreviewUI.this);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Loads the URL or local path without a fade and shows the default image until the
            // load completes.
            Glide.with(PreviewUI.this).load(photos.get(position)).dontAnimate()
                    .placeholder(R.mipmap.icon_def_image).into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
