/*
 * Preview player for a mixed video. It plays one or more cached clips muted in a looping ExoPlayer
 * and overlays a keyword text and a subtitle text, both styled and placed from values stored in
 * the activity's SharedPreferences under a key prefix. fillView has to come first, because it
 * stores the prefix and cache model and builds the layout, player and text styles.
 * playMixtureVideo then loads the clips and, on the first ready state, hands the subtitle view to
 * MixtureVideoHelper, whose callbacks start the audio and report completion. onDestroy stops
 * everything and cancels the seek bar refresh.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.ProgressBaseActivity;
import com.lanmelia.autozhtoword.model.MixtureCacheModel;
import com.lanmelia.autozhtoword.util.AudioPlayBackMusicInstance;
import com.lanmelia.autozhtoword.util.AudioPlayMixtureInstance;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.MixtureVideoHelper;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 混剪展示新版的视频
 */
public class MixtureVideoView extends RelativeLayout {
    /**
     * These values are stored under the prefix plus "_video_ratio" to choose the player box's
     * width-to-height ratio; 9:16 is the default.
     */
    public static final int RATIO_9_16 = 0;
    public static final int RATIO_16_9 = 1;
    public static final int RATIO_1_1 = 2;
    public static final int RATIO_3_4 = 3;
    public static final int RATIO_4_3 = 4;
    private OutlinedTextView tv_subtitle;
    private OutlinedTextView tv_keyword;
    private ProgressBaseActivity mActivity;
    private SimpleExoPlayer player;
    /**
     * Drives the once-per-second seek bar refresh; onDestroy clears all of its callbacks.
     */
    private final Handler handler = new Handler();
    private SeekBar sb_voice;
    private TextView tv_time;
    /**
     * Set on the first ready state after each playMixtureVideo call, so parsing starts only once
     * even when the player reports ready again after looping or buffering.
     */
    private boolean isStartPlay = false;
    private Player.Listener playerListener;
    private MixtureCacheModel cacheModel;
    //展示进度条
    private boolean showSeekBark;
    private String prefix;
    private String PREFIX_KEYWORD;
    private String PREFIX_SUBTITLE;

    public MixtureVideoView(Context context) {
        this(context, null);
    }

    public MixtureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MixtureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void fillView(MixtureCacheModel cacheModel, String preKey, boolean showSeekBark) {
        this.PREFIX_KEYWORD = preKey + "_keyword";
        this.PREFIX_SUBTITLE = preKey + "_subtitle";
        this.prefix = preKey;
        this.cacheModel = cacheModel;
        this.showSeekBark = showSeekBark;
        // The cast means this view must be created with a ProgressBaseActivity as its context;
        // everything below reads that activity's sharedPreferences.
        mActivity = (ProgressBaseActivity) getContext();
        initView();
    }

    //开始初始化界面
    private void initView() {
        // Inflates into this view on every fillView call.
        LayoutInflater.from(mActivity).inflate(R.layout.view_mixture_video, this);
        LinearLayout ll_seekbar_layout = findViewById(R.id.ll_seekbar_layout);
        ll_seekbar_layout.setVisibility(showSeekBark ? VISIBLE : GONE);
        PlayerView videoView = findViewById(R.id.video_view);
        int videoRatio = mActivity.sharedPreferences.getInt(prefix + "_video_ratio", RATIO_9_16);
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        // The player box fills the screen width and its height follows the ratio. For width 1080
        // the height is 1920 for 9:16, 607 for 16:9, 1440 for 3:4 and 810 for 4:3; an unknown
        // ratio keeps the inflated height.
        layoutParams.width = DeviceUtil.getScreenWidth(mActivity);
        if (videoRatio == RATIO_9_16) {       //9:16
            layoutParams.height = layoutParams.width * 16 / 9;
        } else if (videoRatio == RATIO_16_9) {    //16:9
            layoutParams.height = layoutParams.width * 9 / 16;
        } else if (videoRatio == RATIO_1_1) {    //1:1
            layoutParams.height = layoutParams.width;
        } else if (videoRatio == RATIO_3_4) {    //3:4
            layoutParams.height = layoutParams.width * 4 / 3;
        } else if (videoRatio == RATIO_4_3) {    //4:3
            layoutParams.height = layoutParams.width * 3 / 4;
        }
        videoView.setLayoutParams(layoutParams);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_keyword = findViewById(R.id.tv_keyword);
        sb_voice = findViewById(R.id.sb_voice);
        tv_time = findViewById(R.id.tv_time);

        player = new SimpleExoPlayer.Builder(getContext()).build();
        // The video track is muted; sound comes from the separate audio players started in
        // startPlayVideoVoice.
        player.setVolume(0);
        // 播放速度按十分之一倍保存
        float videoSpeed = (float) mActivity.sharedPreferences.getInt(prefix + "_voice_speed", 10);
        PlaybackParameters playbackParameters = new PlaybackParameters(videoSpeed / 10.0f);
        player.setPlaybackParameters(playbackParameters);
        videoView.setUseController(false);
        videoView.setPlayer(player);
        // Zoom mode crops the clip to fill the ratio box set above.
        videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        DeviceUtil.setTextFont(mActivity, tv_subtitle, 43);
        // The whole view is fixed at a 16:9 height over screen width (1920 for width 1080),
        // whatever ratio the player box uses. getLayoutParams is dereferenced here, so the view
        // needs layout params before fillView.
        ViewGroup.LayoutParams layoutParams1 = getLayoutParams();
        layoutParams1.width = DeviceUtil.getScreenWidth(mActivity);
        layoutParams1.height = (int) (16f * layoutParams1.width / 9f);
        setLayoutParams(layoutParams1);

        // Styles are applied before positions; both only read preferences and change the two text
        // views.
        setData();
        setTextLocalPosition();
        sb_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setTextLocalPosition() {
        // Stored positions are multiplied by this factor. With no stored factor it is 0, and any
        // stored position collapses to the top-left.
        float localWidth = mActivity.sharedPreferences.getFloat(prefix + "_video_scale", 0);
        String keywordTextLocalPosition = mActivity.sharedPreferences.getString(PREFIX_KEYWORD + "_view_local_position", "");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_keyword.getLayoutParams();
        // Without a saved position, the keyword is centered horizontally 50dp below the top.
        if (TextUtils.isEmpty(keywordTextLocalPosition)) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tv_keyword.setLayoutParams(params);
            params.setMargins(0, DeviceUtil.dip2px(mActivity, 50), 0, 0);
        } else {
            // The saved text holds two numbers separated by a full-width comma, each multiplied by
            // the scale; for example, "100，200" with scale 0.5 gives a left margin of 50 and a top
            // margin of 100.
            int keywordTextViewLeft = (int) (Float.parseFloat(keywordTextLocalPosition.split("，")[0]) * localWidth);
            int keywordTextViewTop = (int) (Float.parseFloat(keywordTextLocalPosition.split("，")[1]) * localWidth);
            params.setMargins(keywordTextViewLeft, keywordTextViewTop, 0, 0);
        }

        // The subtitle keeps only a vertical offset. The value -1 means nothing is saved and
        // centers the subtitle in the view; otherwise its top margin is the stored int times the
        // scale.
        int subtitleTextTop = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_view_local_position", -1);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) tv_subtitle.getLayoutParams();
        if (subtitleTextTop == -1) {
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_subtitle.setLayoutParams(params1);
        } else {
            params1.topMargin = (int) (subtitleTextTop * localWidth);
        }
    }

    private void setData() {
        // Each text reads font, size, color, stroke width, stroke color and background from
        // preferences. Defaults are size 30 with stroke 15 for the keyword and size 20 with stroke
        // 6 for the subtitle, both with black text, a white stroke and a transparent background.
        int keywordTextFont = mActivity.sharedPreferences.getInt(PREFIX_KEYWORD + "_key_text_font", 43);
        int keywordTextSize = mActivity.sharedPreferences.getInt(PREFIX_KEYWORD + "_keyword_text_size", 30);
        int keywordTextColor = mActivity.sharedPreferences.getInt(PREFIX_KEYWORD + "_key_text_color_new", ContextCompat.getColor(mActivity, R.color.black));
        int keywordTextStrokeWidth = mActivity.sharedPreferences.getInt(PREFIX_KEYWORD + "_stroke_size", 15);
        int keywordTextStrokeColor = mActivity.sharedPreferences.getInt(PREFIX_KEYWORD + "_stroke_color", ContextCompat.getColor(mActivity, R.color.white));
        int keywordTextBgColor = mActivity.sharedPreferences.getInt(PREFIX_KEYWORD + "_key_text_bg_color_new", ContextCompat.getColor(mActivity, R.color.transparent));

        int subtitleTextFont = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_key_text_font", 43);
        int subtitleTextSize = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_keyword_text_size", 20);
        int subtitleTextColor = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_key_text_color_new", ContextCompat.getColor(mActivity, R.color.black));
        int subtitleTextStrokeWidth = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_stroke_size", 6);
        int subtitleTextStrokeColor = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_stroke_color", ContextCompat.getColor(mActivity, R.color.white));
        int subtitleTextBgColor = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_key_text_bg_color_new", ContextCompat.getColor(mActivity, R.color.transparent));
        String keywordText = mActivity.sharedPreferences.getString(PREFIX_KEYWORD + "_keyword_text", "");

        // The keyword stays hidden when its stored text is empty, even if showing is enabled. The
        // subtitle text is not set here; the view is passed to MixtureVideoHelper during playback.
        boolean showKeyword = mActivity.sharedPreferences.getBoolean(prefix + "_show_keyword", true);
        boolean showSubtitle = mActivity.sharedPreferences.getBoolean(prefix + "_show_subtitle", true);
        tv_keyword.setVisibility(showKeyword && !TextUtils.isEmpty(keywordText) ? VISIBLE : GONE);
        tv_subtitle.setVisibility(showSubtitle ? VISIBLE : GONE);

        tv_keyword.setText(keywordText);
        tv_keyword.setTextSize(keywordTextSize);
        tv_keyword.setTextColor(keywordTextColor);
        tv_keyword.setStrokeColor(keywordTextStrokeColor);
        tv_keyword.setStrokeWidth(keywordTextStrokeWidth);
        tv_keyword.setBackgroundColor(keywordTextBgColor);

        tv_subtitle.setTextSize(subtitleTextSize);
        tv_subtitle.setTextColor(subtitleTextColor);
        tv_subtitle.setStrokeColor(subtitleTextStrokeColor);
        tv_subtitle.setStrokeWidth(subtitleTextStrokeWidth);
        tv_subtitle.setBackgroundColor(subtitleTextBgColor);
        DeviceUtil.setTextFont(mActivity, tv_keyword, keywordTextFont);
        DeviceUtil.setTextFont(mActivity, tv_subtitle, subtitleTextFont);
    }

    //开始播放
    public void playMixtureVideo(ICallBack playCallback, ICallBack mCompleteCallBack, boolean needRefreshAudio) {
        // Returns at once when the activity is already destroyed.
        if (mActivity.isActivityDestroy()) {
            return;
        }
        isStartPlay = false;
        List<String> videoPaths = new ArrayList<>();
        // Keeps only the paths that are non-empty and point to an existing file, in list order.
        if (cacheModel.getVideoList() != null && !cacheModel.getVideoList().isEmpty()) {
            for (String videoPath : cacheModel.getVideoList()) {
                if (!TextUtils.isEmpty(videoPath) && FileUtils.hasExistsAndFile(videoPath)) {
                    videoPaths.add(videoPath);
                }
            }
        }
        // With no usable list entry, the single video path is the fallback; if that is missing
        // too, a toast is shown and the activity finishes.
        if (videoPaths.isEmpty()) {
            String videopath = cacheModel.getVideoPath();
            if (TextUtils.isEmpty(videopath) || !FileUtils.hasExistsAndFile(videopath)) {
                DeviceUtil.showCustomToast(mActivity, "文件不存在");
                mActivity.finish();
                return;
            } else {
                videoPaths.add(videopath);
            }
        }
        List<MediaItem> mediaItems = new ArrayList<>();
        for (String mvp : videoPaths) {
            mediaItems.add(MediaItem.fromUri(Uri.parse(mvp)));
        }
        // Several clips play in sequence and loop as a playlist; a single clip loops on its own.
        if (mediaItems.size() > 1) {
            player.setMediaItems(mediaItems);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        } else {
            player.setMediaItem(mediaItems.get(0));
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
        }
        player.prepare();
        // The previous listener is removed first, so repeated calls leave only one of these
        // listeners attached.
        if (playerListener != null) {
            player.removeListener(playerListener);
        }
        playerListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_READY) {
                    if (!isStartPlay) {
                        isStartPlay = true;
                        // startParse gets two callbacks. The first calls playCallback and, when
                        // needRefreshAudio is true, startPlayVideoVoice. The second calls
                        // mCompleteCallBack and pauses the video only when that callback was
                        // given, and it always stops the background music. Both return early once
                        // the activity is destroyed.
                        MixtureVideoHelper.getInstance().startParse(mActivity, tv_subtitle, success -> {
                            if (mActivity.isActivityDestroy()) {
                                return;
                            }
                            if (playCallback != null) {
                                playCallback.callBack(null);
                            }
                            if (needRefreshAudio) {
                                startPlayVideoVoice();
                            }
                        }, success -> {
                            if (mActivity.isActivityDestroy()) {
                                return;
                            }
                            if (mCompleteCallBack != null) {
                                mCompleteCallBack.callBack(true);
                                player.pause();
                            }
                            AudioPlayBackMusicInstance.getInstance().stopAudio();
                        });
                    }
                }

            }
        };
        player.addListener(playerListener);
        // The refresh loop starts only when the seek bar is shown, and each call starts one more
        // loop.
        if (showSeekBark) {
            updateSeekBar();
        }
    }

    //播放声音
    public void startPlayVideoVoice() {
        // Starts the muted video and, if the mixture audio helper holds a MediaPlayer, that player
        // too. Exceptions from either are swallowed, so a call before fillView or after onDestroy
        // does nothing visible.
        try {
            player.play();
            if (AudioPlayMixtureInstance.getInstance().mediaPlayer != null) {
                AudioPlayMixtureInstance.getInstance().mediaPlayer.start();
            }
        } catch (Exception e) {

        }
    }

    //更新进度条的问题
    private void updateSeekBar() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mActivity.isActivityDestroy()) {
                        return;
                    }
                    //更新进度条的问题
                    if (AudioPlayMixtureInstance.getInstance().mediaPlayer != null) {
                        // Progress and time come from the mixture MediaPlayer in milliseconds, not
                        // from the video player; the text shows current time over total time.
                        sb_voice.setProgress(AudioPlayMixtureInstance.getInstance().mediaPlayer.getCurrentPosition());
                        sb_voice.setMax(AudioPlayMixtureInstance.getInstance().mediaPlayer.getDuration());
                        tv_time.setText(String.format("%s/%s", DeviceUtil.milliSecondsToTimer(AudioPlayMixtureInstance.getInstance().mediaPlayer.getCurrentPosition()), DeviceUtil.milliSecondsToTimer(AudioPlayMixtureInstance.getInstance().mediaPlayer.getDuration())));
                    }
                } catch (Exception e) {

                }
                // Repeat this runnable code block again every seconds
                handler.postDelayed(this, 1000);
            }
        };
        // The first tick runs one second after this call, and each tick reposts itself even after
        // the activity is destroyed, until onDestroy removes the handler's callbacks.
        handler.postDelayed(runnable, 1000);
    }

    public void onDestroy() {
        AudioPlayMixtureInstance.getInstance().stopAudio();
        AudioPlayBackMusicInstance.getInstance().stopAudio();
        if (player != null) {
            // The player is set to null after release, so getPlayer returns null from then on.
            player.release();
            player = null;
        }
        MixtureVideoHelper.getInstance().onDestroy();
        if (handler != null) {
            // Removes every pending tick, which ends the seek bar loop.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }
}
