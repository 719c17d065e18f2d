/*
 * Shows one image, taken from the "img" Intent extra, in a zoomable PhotoView loaded by Glide.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import butterknife.ButterKnife;

import cn.talvorix.app.doctor.R;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

public class ImageUI extends ActionBarUI {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        ButterKnife.bind(this);
        Log.d("zhu","ImageUI");
        showBack(true, 0);
        showTitle(true, "文章详情");

        Intent intent = getIntent();
        String url=intent.getStringExtra("img");
        Log.d("zhu","url=="+url);

        // The layout must hold a PhotoView under imageView2, or this cast throws
        // ClassCastException.
        PhotoView imageView=(PhotoView)findViewById(R.id.imageView2);
        // dontAnimate skips the fade-in, and default_image shows until the load completes.
        Glide.with(this)
                .load(url)
                .dontAnimate()
                .placeholder(R.mipmap.default_image)
                .into(imageView);

    }


}
