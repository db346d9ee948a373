/*
 * Plays the video named by the "url" extra in an ExoPlayer PlayerView with on-screen controls,
 * under the "title" extra. It hides the loading layer once the player reports READY. On a playback
 * error it shows VideoPlayErrorDialog and finishes when that dialog is dismissed. A download
 * button passes the url, "cover" and "content" extras to DownloadUtils, unless "isHideDownload" is
 * true. The player is created in initView and released in onDestroy.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.DownloadUtils;
import com.lanmelia.autozhtoword.view.dialog.VideoPlayErrorDialog;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

public class PreviewVideoActivity extends BaseActivity{
    /**
     * Non-null only between a successful initView and onDestroy.
     */
    private SimpleExoPlayer player;

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_video;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        try {
            String title = getIntent().getStringExtra("title");
            String playUrl =getIntent().getStringExtra("url");
            String imageUrl = getIntent().getStringExtra("cover");
            String shareText = getIntent().getStringExtra("content");
            boolean isHideDownload = getIntent().getBooleanExtra("isHideDownload",false);
            tv_title.setText(title);
            // When download is hidden, tv_right is left as the base layout has it, and the title's
            // end margin is zeroed so it can use the freed space.
            if (!isHideDownload){
                tv_right.setVisibility(View.VISIBLE);
            }else{
                RelativeLayout.LayoutParams mLayoutParams1 = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                mLayoutParams1.setMarginEnd(0);
                tv_title.setLayoutParams(mLayoutParams1);
            }
            tv_right.setText("下载视频");
            tv_right.setOnClickListener(v1 -> {
                    // The share text and cover URL travel with the video URL; "mp4" is passed as
                    // the file type.
                    DownloadUtils.download(PreviewVideoActivity.this,"视频",shareText,playUrl,imageUrl,"mp4");
            });
            PlayerView playerView = findViewById(R.id.video_view);
            player = new SimpleExoPlayer.Builder(this).build();
            playerView.setUseController(true);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            bottom_line_view.setVisibility(View.VISIBLE);
            // A missing url makes Uri.parse throw; the catch below only prints it, so no player is
            // wired up and the loading layer stays.
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(playUrl));
            player.setMediaItem(mediaItem);
            // prepare starts loading asynchronously, so state changes still arrive at the listener
            // that is added just after it.
            player.prepare();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // Only READY hides the loading layer; buffering later does not show it again.
                    if (playbackState==Player.STATE_READY){
                        progress_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    // Closing the error dialog in any way ends the screen.
                    VideoPlayErrorDialog videoPlayErrorDialog = new VideoPlayErrorDialog(PreviewVideoActivity.this);
                    videoPlayErrorDialog.show();
                    videoPlayErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            });
            player.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an initView that failed before building the player; clearing the
        // field prevents a second release.
        if (player != null) {
            player.release();
            player = null;
        }

    }
}
