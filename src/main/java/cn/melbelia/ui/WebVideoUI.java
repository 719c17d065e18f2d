/*
 * Sets up a VideoView from the intent's URL and starts playback at once. It pauses playback when
 * the screen leaves the foreground and releases the player when the screen is destroyed.
 */
package cn.melbelia.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.talvorix.app.doctor.R;

/**
 * Plays the video at extra "URL" with the standard media controls, titled by extra
 * "TITLE_ACTIONBAR".
 */
public class WebVideoUI extends ActionBarUI {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_video);
        showBack(true, 0);
        String title = getIntent().getStringExtra("TITLE_ACTIONBAR");
        showTitle(true, title == null ? "" : title);

        videoView = (VideoView) findViewById(R.id.video_view);
        String url = getIntent().getStringExtra("URL");
        // With no URL, the screen stays open with an empty player; onPause and onDestroy still
        // work because the view has already been found.
        if (TextUtils.isEmpty(url)) {
            showToast("视频地址无效");
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showToast("视频播放失败");
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own after the toast.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void onPause() {
        // Only a video that is playing is paused.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player that VideoView holds for this screen.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
