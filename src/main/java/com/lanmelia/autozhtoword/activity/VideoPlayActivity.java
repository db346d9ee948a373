/*
 * Plays one video in a looping ExoPlayer view after picking which URL to play. A direct .mp4 or
 * .mov link plays at once, and an empty link plays the "defaultUrl" extra. Any other link is sent
 * to the server, which may return a watermark-free address; if that call fails, or gives a bad
 * answer, the "defaultUrl" extra plays instead. The player is built only inside initVideoPlay, so
 * it exists only once a URL has been chosen, and onDestroy releases it. The create button opens
 * the editor that matches the "type" extra and closes this page.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.ClearWatermarkModel;
import com.lanmelia.autozhtoword.model.HomeItemChildModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONObject;

/**
 * 视频播放页面
 */

public class VideoPlayActivity extends BaseActivity {

    private PlayerView video_view;
    private TextView tv_create;
    /**
     * Stays null until initVideoPlay runs, which is why onDestroy checks it before releasing.
     */
    private SimpleExoPlayer player;

    @Override
    protected void initView() {
        // Errors are swallowed here: a missing "url" extra gives null, url.endsWith then throws
        // inside fetchVideoFromUrl, and the page stays without a player.
        try {
            video_view = findViewById(R.id.video_view);
            tv_create = findViewById(R.id.tv_create);

            String url2 = getIntent().getStringExtra("url");
            String title = getIntent().getStringExtra("title");
            tv_title.setText(title);
            fetchVideoFromUrl(url2);
        } catch (Exception e) {
        }
    }

    private void initVideoPlay(String url) {
        // Read once and captured by the click lambda below, so the button always uses the type the
        // page was opened with.
        final int type = getIntent().getIntExtra("type", 0);
        player = new SimpleExoPlayer.Builder(this).build();
        // Bind the player to the view.
        video_view.setUseController(true);
        video_view.setPlayer(player);
        // ZOOM fills the whole view and crops whichever sides overflow, instead of adding
        // letterbox bars.
        video_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

        // Build the media item.
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));

        // Set the media item to be played.
        player.setMediaItem(mediaItem);

        // Prepare the player.
        player.prepare();
        // REPEAT_MODE_ONE loops the single media item forever.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        // Start the playback.
        player.play();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The spinner is hidden only when the state is READY while playing; a READY state
                // with playback paused leaves it shown.
                if (playbackState == Player.STATE_READY &&
                        player.isPlaying()) {
                    progress_layout.setVisibility(View.GONE);
                }
            }
        });

        // The three chat types all open WechatChatActivity. A type that matches none of these
        // constants leaves intent null, so the tap does nothing.
        tv_create.setOnClickListener(view -> {
            Intent intent = null;
            if (type == HomeItemChildModel.TYPE_MIXTURE_VIDEO) {
                intent = new Intent(this, MixtureVideoActivity.class);
            } else if (type == HomeItemChildModel.TYPE_MIXTURE_VIDEO_AGAIN) {
                intent = new Intent(this, MixtureVideoAgainActivity.class);
            } else if (type == HomeItemChildModel.TYPE_CHAT_VIDEO) {
                intent = new Intent(this, WechatChatActivity.class);
            } else if (type == HomeItemChildModel.TYPE_CHAT_VOICE) {
                intent = new Intent(this, WechatChatActivity.class);
            } else if (type == HomeItemChildModel.TYPE_CHAT_PICTURE) {
                intent = new Intent(this, WechatChatActivity.class);
            } else if (type == HomeItemChildModel.TYPE_MARKET) {
                intent = new Intent(this, MarketTextActivity.class);
            } else if (type == HomeItemChildModel.TYPE_LIVE) {
                intent = new Intent(this, LivePhotoActivity.class);
            } else if (type == HomeItemChildModel.TYPE_SCROLL) {
                intent = new Intent(this, SettingScrollTextActivity.class);
            } else if (type == HomeItemChildModel.TYPE_PICTURE) {
                intent = new Intent(this, PictureTextActivity.class);
            } else if (type == HomeItemChildModel.TYPE_ANSWER) {
                intent = new Intent(this, ChatGptPrintActivity.class);
            } else if (type == HomeItemChildModel.TYPE_COMMENT) {
                intent = new Intent(this, CommentListActivity.class);
            } else if (type == HomeItemChildModel.TYPE_SCROLL_LONG_PICTURE) {
                intent = new Intent(this, ScrollLongPictureActivity.class);
            }
            if (intent != null) {
                // The type is passed on unchanged, and finish() takes this page off the back
                // stack.
                intent.putExtra("type", type);
                startActivity(intent);
                finish();
            }
        });
    }

    private void fetchVideoFromUrl(String url) {
        // The match is case-sensitive, so a link ending in ".MP4" still goes to the server.
        if (url.endsWith(".mp4") || url.endsWith(".mov")) {
            initVideoPlay(url);
            return;
        }
        // This fallback may be null when the extra is absent; every failure branch below plays it.
        String video_url = getIntent().getStringExtra("defaultUrl");

        if (TextUtils.isEmpty(url)) {
            initVideoPlay(video_url);
            return;
        }
        // The request body is a single field, for example {"url": "<shared link>"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
        } catch (Exception e) {

        }
        HttpUtils.getInstance().requestHttp(this, "api/getClearWatermarkContent", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A reply that arrives after the page is destroyed is dropped, so no player is
                    // built for a dead activity.
                    if (isActivityDestroy()) {
                        return;
                    }
                    // A null data field or a null inner object throws a NullPointerException in
                    // the lines below; the catch turns that into the default-URL fallback.
                    ResultResponseModel<ClearWatermarkModel> dataResultResponseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<ClearWatermarkModel>>() {
                    });
                    ClearWatermarkModel clearWatermarkModel = dataResultResponseModel.data;
                    // The server URL is used only when status is exactly "ok" and the inner url is
                    // non-empty; every other case plays the default.
                    if (TextUtils.equals(clearWatermarkModel.getStatus(), "ok")) {
                        if (!TextUtils.isEmpty(clearWatermarkModel.getData().getUrl())) {
                            initVideoPlay(clearWatermarkModel.getData().getUrl());
                        } else {
                            initVideoPlay(video_url);
                        }

                    } else {
                        initVideoPlay(video_url);
                    }
                } catch (Exception e) {
                    initVideoPlay(video_url);
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (isActivityDestroy()) {
                    return;
                }
                initVideoPlay(video_url);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            // Nulling the field after release keeps a second onDestroy pass from releasing the
            // player twice.
            player = null;
        }

    }


    @Override
    protected int getLayout() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void initData() {

    }
}
