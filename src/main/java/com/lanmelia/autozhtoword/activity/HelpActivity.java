/*
 * Plays a video from the URL in the intent using ExoPlayer with on-screen controls, fitting it
 * inside the view, and uses the intent title as the screen title. A player listener hides the
 * progress layout once playback reaches the ready state. The player is released when the activity
 * is destroyed.
 */
package com.lanmelia.autozhtoword.activity;

import android.net.Uri;
import android.view.View;

import com.lanmelia.autozhtoword.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

public class HelpActivity extends BaseActivity {

    private SimpleExoPlayer player;

    @Override
    protected int getLayout() {
        return R.layout.activity_help;
    }

    @Override
    protected void initView() {
        // Any exception during setup is only printed. The screen stays open, and the progress
        // layout is not hidden because the ready state is never reached.
        try {
            String title = getIntent().getStringExtra("title");
            String url = getIntent().getStringExtra("url");
            tv_title.setText(title);
            bottom_line_view.setVisibility(View.VISIBLE);
            final PlayerView video_view = findViewById(R.id.video_view);
            player = new SimpleExoPlayer.Builder(this).build();
            video_view.setUseController(true);
            video_view.setPlayer(player);
            video_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
            player.setMediaItem(mediaItem);
            player.prepare();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // Only STATE_READY changes the view; buffering, ended and idle states are
                    // ignored, so the progress layout is never shown again once hidden.
                    if (state == Player.STATE_READY) {
                        progress_layout.setVisibility(View.GONE);
                    }
                }
            });
            player.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            // Clearing the field after release keeps a second onDestroy pass from releasing the
            // player again.
            player = null;
        }
    }

}
