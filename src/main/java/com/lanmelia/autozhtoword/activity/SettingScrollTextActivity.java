/*
 * Runs the settings screen for a scrolling-text video, where the user edits the body text, a
 * keyword line, fonts, spacing, backgrounds, watermark, stickers, music and frame ratio before
 * opening a preview. Each setting is stored in shared preferences under the SCROLL_TEXT prefix.
 * setData copies the stored values into the static fields, then fillData applies them to the
 * views, resizes the frame and, when the background path is a video, starts a muted looping
 * player. Dialog controls write preferences and usually call setData again; EventBus events,
 * onResume and the ratio dialog trigger the same reload. Text is restored from preferences or
 * fetched from a ContentModel URL, and is saved back in onPause.
 */
package com.lanmelia.autozhtoword.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.BackMusicFragment;
import com.lanmelia.autozhtoword.manager.StickerManager;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.model.ContentEvent;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.model.TextStyleModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.CreatePictureHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.util.PartTextHelper;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.view.CommonColorView;
import com.lanmelia.autozhtoword.view.dialog.ChangeBgNewDialog;
import com.lanmelia.autozhtoword.view.dialog.CommonSettingTextDialog;
import com.lanmelia.autozhtoword.view.dialog.LayoutRatioDialog;
import com.lanmelia.autozhtoword.view.dialog.StickerImageDialog;
import com.lanmelia.autozhtoword.view.dialog.TextFontDialog;
import com.lanmelia.autozhtoword.view.dialog.WaterMarkSettingDialog;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The settings are held in public or private static fields, so every instance and any class
 * reading them shares one copy. Because setData overwrites them from preferences on each reload,
 * the initial values below only matter until setData first runs.
 */
public class SettingScrollTextActivity extends ProgressBaseActivity implements View.OnClickListener {
    /**
     * Prefix returned by getPrefixStr and prepended to the preference keys read in setData, for
     * example SCROLL_TEXT_text_size. changeLayoutRatio uses it directly to build the layout type
     * key.
     */
    public static final String SCROLL_TEXT = "SCROLL_TEXT";
    /**
     * Sizes are in sp and go straight to setTextSize. These starting values match the defaults
     * setData uses when nothing is stored: 17 for the body and 18 for the keyword.
     */
    public static int mTextSize = 17;
    public static int mKeWordTextSize = 18;
    /**
     * Letter spacing in tenths of an em. fillData and the seek bar both divide by 10, so a stored
     * 5 becomes setLetterSpacing(0.5f).
     */
    private static int mLetterSpace = 0;
    /**
     * Extra line spacing in dp, converted by dip2px before setLineSpacing, with a multiplier of 1.
     */
    private static int mLineSpace = 5;
    /**
     * Inner padding and outer margin of rl_content_layout, in dp. The text dialog moves these in
     * steps of 10. setData replaces the starting values with stored ones, defaulting to 0 for
     * padding and 30 for margins.
     */
    private static int mTopBottomSpace = 0;//内边距
    private static int mOutTopBottomSpace = 0;//外边距
    private static int mLeftRightSpace = 15;//内边距
    private static int mOutLeftRightSpace = 15;//外边距
    /**
     * Speed and pause times feed the duration estimate in showTotalTime. A speed of 0 makes that
     * estimate read 0s.
     */
    public static int mScrollSpeed = 5;
    public static int mStayTime = 0;//开头停顿时间，单位s
    public static int mEndStayTime = 0;//结尾停顿时间，单位s
    /**
     * The colors are resolved through MyApplication.myApplication when the class loads, so that
     * object has to be set by then. setData later reloads them, and the keyword color defaults to
     * the body color.
     */
    public static int mTextColor = ContextCompat.getColor(MyApplication.myApplication, R.color.black);
    public static int mKeyTextColor = ContextCompat.getColor(MyApplication.myApplication, R.color.black);
    public static int mKeyTextBgColor = ContextCompat.getColor(MyApplication.myApplication, R.color.transparent);
    /**
     * Bold and italic share one int, so only one of them can be on at a time; the same holds for
     * underline and strike-through below. The codes are passed to DeviceUtil.setTextBold and
     * setTextLine, and 0 means neither.
     */
    public static int mKeyTextStyle = 0; //1 - 粗体  2 - 斜体
    public static int mTextStyle = 0; //1 - 粗体  2 - 斜体
    public static int mTextLine = 0; //1 - 下划线  2 - 中划线
    public static int mKeyTextLine = 0; //1 - 下划线  2 - 中划线
    /**
     * Font ids are matched against the id of each entry in ResourceManager.fontModels.
     */
    public static int mTextFont = 0;// 本文字体
    public static int mKeyTextFont = 0;// 关键词文字体
    public static int mWaterTextFont = 0;// 水印文字体
    /**
     * Passed to DeviceUtil.setTextDirection. It is set by the radio group in the text dialog.
     */
    public static int mTextDirection = 0;//0居左，1居中，2居右
    /**
     * These view references are static, so they outlive this instance. onDestroy nulls each one
     * only if it still points at this activity's own view, which leaves a newer instance's views
     * in place.
     */
    public static EditText et_content;
    public static TextView tv_keyword;
    public static RelativeLayout rl_content_layout;

    /**
     * Frame whose width and height changeLayoutRatio sets from the stored ratio. Touching it
     * clears sticker focus.
     */
    public RelativeLayout rl_ratio_layout;
    private LinearLayout rl_add_text;
    private ImageView iv_bg_out, iv_bg_in;
    private ImageView iv_water_mark;
    private TextView tv_water_mark;
    /**
     * scrollViewHeight caches the scroll distance measured when the other-settings dialog opens,
     * and it is the input showTotalTime converts to seconds.
     */
    private ScrollView scrollView;
    private int scrollViewHeight;
    /**
     * Loaded by setData with an empty-string default. A blank value hides tv_keyword in fillData.
     */
    public static String keyWord;
    /**
     * Points into the other-settings dialog. It is assigned each time that dialog opens, and
     * showTotalTime writes into it.
     */
    private TextView tv_time;
    /**
     * Loaded with a default of true and handed to the keyword style tab.
     */
    public static boolean isKeywordFix;
    private StickerManager stickerManager;
    private StickerView view_sticker;
    private PlayerView video_view;
    /**
     * Muted ExoPlayer that plays video backgrounds. It is built in initView and released and
     * nulled in onDestroy.
     */
    private SimpleExoPlayer player;
    /**
     * Kept so that changeLayoutRatio can detach the previous listener before it attaches a new
     * one.
     */
    private Player.Listener playerListener;


    /**
     * Applies the static settings to the views without reading preferences itself. It is called
     * only from setData, which loads those fields just before. The last step is changeLayoutRatio,
     * which resizes the frame and, for a video background, reloads the player.
     */
    private void fillData() {
        tv_keyword.setText(keyWord);
        tv_keyword.setTextSize(mKeWordTextSize);
        et_content.setTextSize(mTextSize);
        // A stored 5 becomes 0.5 em of extra spacing between letters.
        et_content.setLetterSpacing((float) mLetterSpace / 10);
        et_content.setLineSpacing(DeviceUtil.dip2px(this, mLineSpace), 1);
        // Inner spacing becomes padding on both sides of the content box, and outer spacing
        // becomes its margins. With the margin default of 30 dp and a density of 3, each margin
        // comes to 90 px.
        rl_content_layout.setPadding(DeviceUtil.dip2px(this, mLeftRightSpace), DeviceUtil.dip2px(this, mTopBottomSpace), DeviceUtil.dip2px(this, mLeftRightSpace), DeviceUtil.dip2px(this, mTopBottomSpace));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_content_layout.getLayoutParams();
        layoutParams.leftMargin = DeviceUtil.dip2px(this, mOutLeftRightSpace);
        layoutParams.rightMargin = DeviceUtil.dip2px(this, mOutLeftRightSpace);
        layoutParams.topMargin = DeviceUtil.dip2px(this, mOutTopBottomSpace);
        layoutParams.bottomMargin = DeviceUtil.dip2px(this, mOutTopBottomSpace);
        rl_content_layout.setLayoutParams(layoutParams);

        // The two color calls are wrapped so that a failure here does not stop the rest of the
        // refresh.
        try {
            et_content.setTextColor(mTextColor);
            tv_keyword.setTextColor(mKeyTextColor);
        } catch (Exception e) {
        }
        // With no text after trimming, both the body and the keyword are hidden. Otherwise the
        // body is shown, and the keyword is shown only if it is non-blank.
        if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            tv_keyword.setVisibility(View.GONE);
            et_content.setVisibility(View.GONE);
        } else {
            et_content.setVisibility(View.VISIBLE);
            // keyWord is not null at this point because setData reads it with an empty-string
            // default just before calling fillData.
            if (TextUtils.isEmpty(keyWord.trim())) {
                tv_keyword.setVisibility(View.GONE);
            } else {
                tv_keyword.setVisibility(View.VISIBLE);
            }
        }
        // Fonts, weight, line decoration, keyword background and alignment are reapplied on every
        // refresh, so a setting changed in any dialog shows up after the next setData.
        DeviceUtil.setTextFont(this, et_content, mTextFont);
        DeviceUtil.setTextFont(this, tv_water_mark, mWaterTextFont);
        DeviceUtil.setTextFont(this, tv_keyword, mKeyTextFont);
        DeviceUtil.setTextBold(et_content, mTextStyle);
        DeviceUtil.setTextBold(tv_keyword, mKeyTextStyle);
        DeviceUtil.setTextLine(et_content, mTextLine);
        DeviceUtil.setTextLine(tv_keyword, mKeyTextLine);
        tv_keyword.setBackgroundColor(mKeyTextBgColor);
        DeviceUtil.setTextDirection(et_content, mTextDirection);
        // Outer background lookup order: the prefixed _OUT_bg_path, then the prefixed _bg_path,
        // then the configured default. A stored empty string counts as missing at each step.
        String path = sharedPreferences.getString(getPrefixStr() + "_OUT_bg_path", "");
        if (TextUtils.isEmpty(path)) {
            path = sharedPreferences.getString(getPrefixStr() + "_bg_path", "");
            if (TextUtils.isEmpty(path)) {
                path = Constants.configModel.getDefaultScrollOutBg();
            }
        }
        // The chosen path decides which of the two views is visible. Only a video path uses the
        // player; any other path is loaded as an image by Glide.
        boolean isVideo = false;
        if (DeviceUtil.isVideo(path)) {
            isVideo = true;
            video_view.setVisibility(View.VISIBLE);
            iv_bg_out.setVisibility(View.GONE);
            // A video that is already playing is paused here. changeLayoutRatio then sets the
            // media item again, and its listener restarts playback once the player reports ready.
            if (player.isPlaying()) {
                player.pause();
            }
        } else {
            // The stored alpha is a transparency percent. It is turned into an opacity from 0 to
            // 255: 0 gives 255 (opaque), 30 gives 70/100*255 = 178, and 100 gives 0.
            int alpha = sharedPreferences.getInt(getPrefixStr() + "_OUT_bg_alpha", 0);
            Glide.with(this).load(path).placeholder(R.color.light).into(iv_bg_out);
            iv_bg_out.setAlpha((int) ((100 - alpha) / 100f * 255));
            video_view.setVisibility(View.GONE);
            iv_bg_out.setVisibility(View.VISIBLE);
        }
        // The inner path uses the configured default only when the key is absent. A key that is
        // stored but empty falls through to SCROLL_TEXT_BG_bg_path and then to the same default.
        String path1 = sharedPreferences.getString(getPrefixStr() + "_IN_bg_path", Constants.configModel.getDefaultScrollInBg());
        if (TextUtils.isEmpty(path1)) {
            path1 = sharedPreferences.getString("SCROLL_TEXT_BG_bg_path", "");
            if (TextUtils.isEmpty(path1)) {
                path1 = Constants.configModel.getDefaultScrollInBg();
            }
        }
        // The same percent-to-opacity conversion as above. The inner image is loaded without a
        // placeholder.
        int alpha1 = sharedPreferences.getInt(getPrefixStr() + "_IN_bg_alpha", 0);
        Glide.with(this).load(path1).into(iv_bg_in);
        iv_bg_in.setAlpha((int) ((100 - alpha1) / 100f * 255));
        // A gray backing color is painted behind the outer image. It is read from a fixed key, not
        // one built from getPrefixStr.
        int alpha2 = sharedPreferences.getInt("SCROLL_TEXT_OUT_bg_alpha_bottom", 0);
        iv_bg_out.setBackgroundColor(DeviceUtil.getGrayColor(alpha2 / 100f));
        // Watermark image and text are rebuilt from the preferences under this prefix.
        WaterMarkSettingDialog.initWaterMarkView(SettingScrollTextActivity.this, iv_water_mark, tv_water_mark, getPrefixStr());

        PartTextHelper.getInstance().setPartTextView(et_content, et_content.getText().toString());
        // This runs last so that the frame size and any video source follow the background path
        // chosen above.
        changeLayoutRatio(path, isVideo);
    }

    /**
     * Binds views, wires every button, restores the saved text or fetches it from the intent's
     * ContentModel, and builds the player and sticker manager. Most buttons only open a dialog or
     * another activity; the values they change come back through preferences and setData.
     */
    @Override
    protected void initView() {
        LinearLayout ll_keyword_setting = findViewById(R.id.ll_keyword_setting);
        LinearLayout ll_other_setting = findViewById(R.id.ll_other_setting);
        LinearLayout ll_text_setting = findViewById(R.id.ll_text_setting);
        LinearLayout ll_music_layout = findViewById(R.id.ll_music_layout);
        LinearLayout ll_water_mark = findViewById(R.id.ll_water_mark);
        LinearLayout ll_change_bg = findViewById(R.id.ll_change_bg);
        LinearLayout ll_edit_text = findViewById(R.id.ll_edit_text);
        LinearLayout ll_part_text = findViewById(R.id.ll_part_text);
        LinearLayout ll_layout_ratio = findViewById(R.id.ll_layout_ratio);
        LinearLayout ll_add = findViewById(R.id.ll_add);
        rl_add_text = findViewById(R.id.rl_add_text);
        scrollView = findViewById(R.id.scroll_view);
        rl_content_layout = findViewById(R.id.rl_content_layout);
        rl_ratio_layout = findViewById(R.id.rl_ratio_layout);
        iv_bg_out = findViewById(R.id.iv_bg_out);
        iv_bg_in = findViewById(R.id.iv_bg_in);
        iv_water_mark = findViewById(R.id.iv_water_mark);
        tv_water_mark = findViewById(R.id.tv_water_mark);
        et_content = findViewById(R.id.tv_content);
        tv_keyword = findViewById(R.id.tv_keyword);

        // The right-hand title button becomes the preview button, shown with the normal background
        // until text exists.
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
        tv_right.setText("预览");
        tv_title.setText("滚屏推文");
        // ll_add and ll_edit_text both open EditContentActivity with the current text as the
        // content extra.
        ll_add.setOnClickListener(view -> {
            Intent intent = new Intent(this, EditContentActivity.class);
            intent.putExtra("content", et_content.getText().toString());
            startActivity(intent);
        });
        ll_change_bg.setOnClickListener(view -> {
            showChangeBgDialog();
        });
        ll_water_mark.setOnClickListener(view -> {
            showWaterMarkDialog();
        });
        ll_other_setting.setOnClickListener(view -> {
            showOtherSettingDialog();
        });
        ll_text_setting.setOnClickListener(view -> {
            showTextSettingDialog();
        });
        ll_keyword_setting.setOnClickListener(view -> {
            showKeyWordSettingDialog();
        });
        ll_layout_ratio.setOnClickListener(view -> {
            showLayoutRatioDialog();
        });
        ll_music_layout.setOnClickListener(view -> {
            showMusicDialog();
        });
        // The music entry is hidden while MainActivity.isOpenHeGuiStyle is set.
        ll_music_layout.setVisibility(MainActivity.isOpenHeGuiStyle ? View.GONE : View.VISIBLE);
        ll_part_text.setOnClickListener(view -> {
            startActivity(new Intent(this, PartTextActivity.class));
        });
        ll_edit_text.setOnClickListener(view -> {
            Intent intent = new Intent(this, EditContentActivity.class);
            intent.putExtra("content", et_content.getText().toString());
            startActivity(intent);
        });
        tv_right.setOnClickListener(view -> {
            startActivity(new Intent(this, PreviewScrollTextActivity.class));
        });
        // This has to come after setOnClickListener, because setOnClickListener marks the view
        // clickable. Preview stays disabled until text is loaded, restored or received.
        tv_right.setClickable(false);
        // When a ContentModel arrives, a spinner shows and the fetch starts 150 ms later on the
        // thread pool. Since it is posted, the saved-text block below runs first, and the fetched
        // text then replaces it.
        ContentModel model = (ContentModel) getIntent().getSerializableExtra("mContentModel");
        if (model != null) {
            progress_layout.setVisibility(View.VISIBLE);
            progress_layout.postDelayed(() -> new GetContentAsyncTask(this, model.url, 0, 0, false, content -> {
                try {
                    // The callback can arrive after the activity is gone, so it stops before
                    // touching any views.
                    if (isActivityDestroy()) {
                        return;
                    }
                    progress_layout.setVisibility(View.GONE);
                    et_content.setText(content);
                    tv_right.setClickable(true);
                    tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
                    rl_add_text.setVisibility(View.GONE);
                    // Once the fetched text is in place, the preview is opened at once through the
                    // button's own listener, and then setData refreshes this screen.
                    tv_right.performClick();
                    setData();
                } catch (Exception e) {
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR), 150);
        }
        // Text saved in onPause is restored here. Non-empty text also enables preview and hides
        // the add-text prompt.
        String content = sharedPreferences.getString(getPrefixStr() + "_content", "");
        if (!TextUtils.isEmpty(content)) {
            et_content.setText(content);
            tv_right.setClickable(true);
            tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
            rl_add_text.setVisibility(View.GONE);
        }
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Shows the tutorial dialog keyed by this prefix and logs the screen's open event.
        DeviceUtil.showTeachVideoDialog(this, Constants.configModel.getTeachGuideTextToScrollCover(), Constants.configModel.getTeachGuideTextToScrollVideo(), getPrefixStr());
        UMEventHelper.INSTANCE.onEventObject(this, "click_tweet_scroll_video");
        // The player is muted because the video only serves as a background.
        player = new SimpleExoPlayer.Builder(this).build();
        player.setVolume(0f);
        video_view = findViewById(R.id.video_view);
        // Zoom mode fills the frame and crops the video instead of letterboxing it.
        video_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        LinearLayout ll_text_sticker_text = findViewById(R.id.ll_text_sticker_text);
        LinearLayout ll_image_sticker_text = findViewById(R.id.ll_image_sticker_text);
        view_sticker = findViewById(R.id.view_sticker);
        // The sticker manager works on view_sticker under this prefix and is driven by onPause,
        // onResume and onDestroy below.
        stickerManager = new StickerManager(this, view_sticker, null, getPrefixStr(), true);
        ll_text_sticker_text.setOnClickListener(v -> {
            stickerManager.addTextStickerView("请输入标题");
        });
        // The image dialog is shown first and its listener attached afterwards. The chosen model
        // is added as an image sticker.
        ll_image_sticker_text.setOnClickListener(v -> {
            StickerImageDialog stickerImageDialog = StickerImageDialog.newInstance(getPrefixStr());
            stickerImageDialog.show(getSupportFragmentManager(), "StickerImageDialog");
            stickerImageDialog.setOnStickerImageSelectedListener(stickerImageModel -> {
                stickerManager.addImageStickerView(stickerImageModel);
            });
        });


        // Returning false lets the EditText and the frame handle the touch as usual; the only
        // extra effect is dropping sticker focus.
        et_content.setOnTouchListener((v, event) -> {
            if (view_sticker != null) {
                view_sticker.clearFocus();
            }
            return false;
        });
        rl_ratio_layout.setOnTouchListener((v, event) -> {
            if (view_sticker != null) {
                view_sticker.clearFocus();
            }
            return false;
        });
    }

    private void showMusicDialog() {
        BackMusicFragment backMusicFragment = BackMusicFragment.newInstance(getPrefixStr());
        backMusicFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Only the dialog is constructed here. Its callback changes mWaterTextFont only when it passes
     * back an Integer and ignores any other payload.
     */
    private void showWaterMarkDialog() {
        new WaterMarkSettingDialog(SettingScrollTextActivity.this, iv_water_mark, tv_water_mark, getPrefixStr(), data -> {
            if (data instanceof Integer) {
                mWaterTextFont = (int) data;
            }
        });
    }

    /**
     * After a ratio is picked, all stickers are removed and setData resizes the frame. The text
     * stickers are reset on a later UI pass, after layout, and that pass is skipped if the
     * activity has been destroyed.
     */
    public void showLayoutRatioDialog() {
        LayoutRatioDialog layoutRatioDialog = LayoutRatioDialog.newInstance(SCROLL_TEXT, data -> {
            stickerManager.view_sticker.removeAllStickers();
            setData();
            stickerManager.view_sticker.post(() -> {
                if (isActivityDestroy()) {
                    return;
                }
                stickerManager.resetTetStickerView();
            });
        });
        layoutRatioDialog.show(getSupportFragmentManager(), "LayoutRatioDialog");
    }

    /**
     * For types 1 to 6, the width is the screen width less dip2px(this, 0) and the height is that
     * width times a factor. For a width of 1080: type 1 gives 1440, type 2 gives 810, type 3 gives
     * 1920, type 4 gives 607, type 5 gives 1080, and type 6 gives 1620. With no stored value the
     * type defaults to 3. Any other value keeps the current size.
     */
    public void changeLayoutRatio(String path, boolean isVideo) {
        int layoutType = sharedPreferences.getInt(SCROLL_TEXT + "_layout_type", 3);
        ViewGroup.LayoutParams layoutParams = rl_ratio_layout.getLayoutParams();
        if (layoutType == 1) {//4:3
            layoutParams.width = DeviceUtil.getScreenWidth(this) - DeviceUtil.dip2px(this, 0);
            layoutParams.height = (int) (layoutParams.width * 4.0f / 3);
        } else if (layoutType == 2) {//3:4
            layoutParams.width = DeviceUtil.getScreenWidth(this) - DeviceUtil.dip2px(this, 0);
            layoutParams.height = (int) (layoutParams.width * 3.0f / 4);
        } else if (layoutType == 3) {//16:9
            layoutParams.width = DeviceUtil.getScreenWidth(this) - DeviceUtil.dip2px(this, 0);
            layoutParams.height = (int) (layoutParams.width * 16.0f / 9);
        } else if (layoutType == 4) {//9:16
            layoutParams.width = DeviceUtil.getScreenWidth(this) - DeviceUtil.dip2px(this, 0);
            layoutParams.height = (int) (layoutParams.width * 9.0f / 16);
        } else if (layoutType == 5) {//1:1
            layoutParams.width = DeviceUtil.getScreenWidth(this) - DeviceUtil.dip2px(this, 0);
            layoutParams.height = layoutParams.width;
        } else if (layoutType == 6) {//2:3
            layoutParams.width = DeviceUtil.getScreenWidth(this) - DeviceUtil.dip2px(this, 0);
            layoutParams.height = (int) (layoutParams.width * 3.0f / 2);
        } else if (layoutType == 7) {//全屏启动页
            // Type 7 takes both dimensions from DeviceUtil.getFullScreenSize instead of using a
            // ratio.
            Pair<Integer, Integer> pair = DeviceUtil.getFullScreenSize(this);
            layoutParams.width = pair.first;
            layoutParams.height = pair.second;
        }
        rl_ratio_layout.setLayoutParams(layoutParams);
        // For an image background the player is left alone; fillData has already hidden the video
        // view.
        if (!isVideo) {
            return;
        }
        // The source is set again and prepared on each call, so a ratio change or resume reloads
        // the video from the start.
        video_view.setUseController(false);
        video_view.setPlayer(player);
        Uri uri = Uri.parse(path);
        MediaItem mediaItem = MediaItem.fromUri(uri);
        player.setMediaItem(mediaItem);
        player.prepare();
        // REPEAT_MODE_ONE loops the single item without end.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        // Without this removal, each reload would stack another listener on the same player.
        if (playerListener != null) {
            player.removeListener(playerListener);
        }
        playerListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // 3 is ExoPlayer's ready state, so playback starts only after the player has
                // buffered enough.
                if (playbackState == 3) {
                    player.play();
                }
            }
        };
        player.addListener(playerListener);
    }

    /**
     * setData runs first so the dialog tabs start from the stored keyword settings. The dialog
     * gets three tabs in this order: text input, style (color, line, weight, pin, size,
     * background) and font.
     */
    private void showKeyWordSettingDialog() {
        setData();
        List<TextStyleModel> models = new ArrayList<>();
        TextStyleModel model = new TextStyleModel();
        model.setTabIndex(TextStyleModel.TAB_INPUT_KEYBOARD);
        model.setInputContent(tv_keyword.getText().toString());
        model.setHintContent("请输入关键词");
        model.setPrefix(getPrefixStr());
        model.setFrom(2);

        TextStyleModel model2 = new TextStyleModel();
        model2.setTabIndex(TextStyleModel.TAB_TEXT_STYLE);
        model2.setFrom(2);
        model2.setPrefix(getPrefixStr());
        model2.setTextColor(mKeyTextColor);
        model2.setTextLine(mKeyTextLine);
        model2.setTextStyle(mKeyTextStyle);
        model2.setKeywordFix(isKeywordFix);
        model2.setTextSize(mKeWordTextSize);
        model2.setTextBgColor(mKeyTextBgColor);
        model2.setShowTextColor(true);
        model2.setShowTextStyle(true);
        model2.setShowKeywordFix(true);
        model2.setShowTextSizeBar(true);
        model2.setShowTextBgColor(true);

        TextStyleModel model3 = new TextStyleModel();
        model3.setTabIndex(TextStyleModel.TAB_TEXT_FONT);
        model3.setTextFont(mKeyTextFont);
        model3.setPrefix(getPrefixStr());
        model3.setFrom(2);
        models.add(model);
        models.add(model2);
        models.add(model3);
        CommonSettingTextDialog textDialog = CommonSettingTextDialog.newInstance(models);
        textDialog.show(getSupportFragmentManager(), "CommonSettingTextDialog");
    }

    /**
     * setData runs first so the static fields match preferences before the controls are seeded
     * from them. The dialog sits at the bottom, spans the display width and has a transparent
     * window background. Each control writes its own preference key.
     */
    private void showTextSettingDialog() {
        setData();
        Dialog alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.dialog_scroll_text_setting);
        alertDialog.setTitle("Custom Dialog");
        Window dialogWindow = alertDialog.getWindow();

        alertDialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = display.getWidth();

        dialogWindow.setGravity(Gravity.BOTTOM);
        alertDialog.getWindow().setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        CommonColorView commonColorView = alertDialog.findViewById(R.id.view_common_color);
        // A picked color is applied to the body text and saved as text_color_new, which setData
        // reads back as the prefixed _text_color_new. mTextColor itself changes only at the next
        // setData.
        commonColorView.fillView(this, mTextColor, o -> {
            try {
                ColorModel colorModel = (ColorModel) o;
                et_content.setTextColor(colorModel.color);
            } catch (Exception e) {
            }

            saveSharedPreferences("text_color_new", getPrefixStr(), ((ColorModel) o).color);
        });
        TextView tv_text_size = alertDialog.findViewById(R.id.tv_text_size);
        SeekBar sb_text_size = alertDialog.findViewById(R.id.sb_text_size);
        ImageView iv_cuti = alertDialog.findViewById(R.id.iv_cuti);
        ImageView iv_xieti = alertDialog.findViewById(R.id.iv_xieti);
        ImageView iv_underline = alertDialog.findViewById(R.id.iv_underline);
        ImageView iv_middleline = alertDialog.findViewById(R.id.iv_middleline);
        // Seek bars are seeded before their listeners are attached, so setting the start position
        // does not save anything.
        tv_text_size.setText(String.valueOf(mTextSize));
        sb_text_size.setProgress(mTextSize);

        RadioGroup rg_direction = alertDialog.findViewById(R.id.rg_direction);
        RadioButton rb_left = alertDialog.findViewById(R.id.rb_left);
        RadioButton rb_middle = alertDialog.findViewById(R.id.rb_middle);
        RadioButton rb_right = alertDialog.findViewById(R.id.rb_right);
        // Direction codes map to left, center and right. Any other stored value leaves all three
        // buttons unchecked.
        if (mTextDirection == 0) {
            rb_left.setChecked(true);
        } else if (mTextDirection == 1) {
            rb_middle.setChecked(true);
        } else if (mTextDirection == 2) {
            rb_right.setChecked(true);
        }

        // Attached after the initial check, so preselecting the current direction does not trigger
        // a save or a reload.
        rg_direction.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == rb_left.getId()) {
                mTextDirection = 0;
            } else if (i == rb_middle.getId()) {
                mTextDirection = 1;
            } else if (i == rb_right.getId()) {
                mTextDirection = 2;
            }
            saveSharedPreferences("text_direction", getPrefixStr(), mTextDirection);
            setData();
        });

        // The highlight shows which of bold and italic is on; for any other code, both are clear.
        if (mTextStyle == 1) {
            iv_cuti.setBackgroundResource(R.drawable.shape_text_style);
            iv_xieti.setBackgroundResource(R.color.transparent);
        } else if (mTextStyle == 2) {
            iv_xieti.setBackgroundResource(R.drawable.shape_text_style);
            iv_cuti.setBackgroundResource(R.color.transparent);
        } else {
            iv_cuti.setBackgroundResource(R.color.transparent);
            iv_xieti.setBackgroundResource(R.color.transparent);
        }
        if (mTextLine == 1) {
            iv_underline.setBackgroundResource(R.drawable.shape_text_style);
            iv_middleline.setBackgroundResource(R.color.transparent);
        } else if (mTextLine == 2) {
            iv_middleline.setBackgroundResource(R.drawable.shape_text_style);
            iv_underline.setBackgroundResource(R.color.transparent);
        } else {
            iv_middleline.setBackgroundResource(R.color.transparent);
            iv_underline.setBackgroundResource(R.color.transparent);
        }
        // Underline is a toggle. If strike-through (2) is on, a tap sets underline (1), saves 1
        // and clears the strike-through highlight. A second tap goes back to 0.
        iv_underline.setOnClickListener(v -> {
            if (mTextLine == 1) {
                mTextLine = 0;
                saveSharedPreferences("text_line", getPrefixStr(), 0);
                iv_underline.setBackgroundResource(R.color.transparent);
            } else {
                mTextLine = 1;
                saveSharedPreferences("text_line", getPrefixStr(), 1);
                iv_underline.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_middleline.setBackgroundResource(R.color.transparent);
            setData();
        });
        // Works like the underline toggle, with 2 as its code. It clears the underline highlight
        // because both share mTextLine.
        iv_middleline.setOnClickListener(v -> {
            if (mTextLine == 2) {
                mTextLine = 0;
                saveSharedPreferences("text_line", getPrefixStr(), 0);
                iv_middleline.setBackgroundResource(R.color.transparent);
            } else {
                mTextLine = 2;
                saveSharedPreferences("text_line", getPrefixStr(), 2);
                iv_middleline.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_underline.setBackgroundResource(R.color.transparent);
            setData();
        });
        // Bold (1) and italic (2) toggle the same way on the shared mTextStyle, and each clears
        // the other's highlight.
        iv_cuti.setOnClickListener(v -> {
            if (mTextStyle == 1) {
                mTextStyle = 0;
                saveSharedPreferences("text_style", getPrefixStr(), 0);
                iv_cuti.setBackgroundResource(R.color.transparent);
            } else {
                mTextStyle = 1;
                saveSharedPreferences("text_style", getPrefixStr(), 1);
                iv_cuti.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_xieti.setBackgroundResource(R.color.transparent);
            setData();
        });
        iv_xieti.setOnClickListener(v -> {
            if (mTextStyle == 2) {
                mTextStyle = 0;
                saveSharedPreferences("text_style", getPrefixStr(), 0);
                iv_xieti.setBackgroundResource(R.color.transparent);
            } else {
                mTextStyle = 2;
                saveSharedPreferences("text_style", getPrefixStr(), 2);
                iv_xieti.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_cuti.setBackgroundResource(R.color.transparent);
            setData();

        });
        // Every step applies the size to the text and saves it. mTextSize is not changed here and
        // picks up the value at the next setData.
        sb_text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                et_content.setTextSize(progress);
                tv_text_size.setText(String.valueOf(progress));
                saveSharedPreferences("text_size", getPrefixStr(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        TextView tv_letter_spacing = alertDialog.findViewById(R.id.tv_letter_spacing);
        SeekBar sb_letter_spacing = alertDialog.findViewById(R.id.sb_letter_spacing);
        tv_letter_spacing.setText(String.valueOf(mLetterSpace));
        sb_letter_spacing.setProgress(mLetterSpace);
        sb_letter_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Divided by 10 as in fillData, so a bar position of 3 means 0.3 em.
                et_content.setLetterSpacing((float) progress / 10);
                tv_letter_spacing.setText(String.valueOf(progress));
                saveSharedPreferences("letter_space", getPrefixStr(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        TextView tv_line_spacing = alertDialog.findViewById(R.id.tv_line_spacing);
        SeekBar sb_line_spacing = alertDialog.findViewById(R.id.sb_line_spacing);
        tv_line_spacing.setText(String.valueOf(mLineSpace));
        sb_line_spacing.setProgress(mLineSpace);
        sb_line_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                et_content.setLineSpacing(DeviceUtil.dip2px(SettingScrollTextActivity.this, progress), 1);
                tv_line_spacing.setText(String.valueOf(progress));
                saveSharedPreferences("line_space", getPrefixStr(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        TextView tv_left_right_space = alertDialog.findViewById(R.id.tv_left_right_space);
        SeekBar sb_left_right_space = alertDialog.findViewById(R.id.sb_left_right_space);
        tv_left_right_space.setText(String.valueOf(mLeftRightSpace));
        // This bar works in steps of 10 dp. A stored 15 starts the bar at 1, while the label still
        // reads 15 until the bar moves. Moving the bar to 2 applies and saves 20.
        sb_left_right_space.setProgress((int) (mLeftRightSpace / 10f));
        sb_left_right_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = progress * 10;
                // Only left and right padding change; top and bottom are kept.
                rl_content_layout.setPadding(DeviceUtil.dip2px(SettingScrollTextActivity.this, progress), rl_content_layout.getPaddingTop(), DeviceUtil.dip2px(SettingScrollTextActivity.this, progress), rl_content_layout.getPaddingBottom());
                tv_left_right_space.setText(String.valueOf(progress));
                saveSharedPreferences("left_right_space", getPrefixStr(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        TextView tv_top_bottom_space = alertDialog.findViewById(R.id.tv_top_bottom_space);
        SeekBar sb_top_bottom_space = alertDialog.findViewById(R.id.sb_top_bottom_space);
        tv_top_bottom_space.setText(String.valueOf(mTopBottomSpace));
        sb_top_bottom_space.setProgress((int) (mTopBottomSpace / 10f));
        sb_top_bottom_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = progress * 10;
                // Top and bottom padding come from the bar; start and end padding are kept as they
                // are.
                rl_content_layout.setPadding(rl_content_layout.getPaddingStart(), DeviceUtil.dip2px(SettingScrollTextActivity.this, progress), rl_content_layout.getPaddingEnd(), DeviceUtil.dip2px(SettingScrollTextActivity.this, progress));
                tv_top_bottom_space.setText(String.valueOf(progress));
                saveSharedPreferences("top_bottom_space", getPrefixStr(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        TextView tv_out_left_right_space = alertDialog.findViewById(R.id.tv_out_left_right_space);
        SeekBar sb_out_left_right_space = alertDialog.findViewById(R.id.sb_out_left_right_space);
        tv_out_left_right_space.setText(String.valueOf(mOutLeftRightSpace));
        sb_out_left_right_space.setProgress((int) (mOutLeftRightSpace / 10f));
        sb_out_left_right_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = progress * 10;

                // Outer spacing changes the content box's left and right margins through its
                // RelativeLayout params, again in steps of 10 dp.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_content_layout.getLayoutParams();
                layoutParams.leftMargin = DeviceUtil.dip2px(SettingScrollTextActivity.this, progress);
                layoutParams.rightMargin = DeviceUtil.dip2px(SettingScrollTextActivity.this, progress);
                rl_content_layout.setLayoutParams(layoutParams);

                tv_out_left_right_space.setText(String.valueOf(progress));
                saveSharedPreferences("out_left_right_space", getPrefixStr(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        TextView tv_out_top_bottom_space = alertDialog.findViewById(R.id.tv_out_top_bottom_space);
        SeekBar sb_out_top_bottom_space = alertDialog.findViewById(R.id.sb_out_top_bottom_space);
        tv_out_top_bottom_space.setText(String.valueOf(mOutTopBottomSpace));
        sb_out_top_bottom_space.setProgress((int) (mOutTopBottomSpace / 10f));
        sb_out_top_bottom_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = progress * 10;
                // Top and bottom margins are updated together from the same value.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_content_layout.getLayoutParams();
                layoutParams.topMargin = DeviceUtil.dip2px(SettingScrollTextActivity.this, progress);
                layoutParams.bottomMargin = DeviceUtil.dip2px(SettingScrollTextActivity.this, progress);
                rl_content_layout.setLayoutParams(layoutParams);

                tv_out_top_bottom_space.setText(String.valueOf(progress));
                saveSharedPreferences("out_top_bottom_space", getPrefixStr(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        LinearLayout ll_font_layout = alertDialog.findViewById(R.id.ll_font_layout);
        TextView tv_font = alertDialog.findViewById(R.id.tv_font);

        // If no font model has the id mTextFont, a new empty TextFontModel is shown instead.
        TextFontModel textFontModel = new TextFontModel();
        for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
            if (ResourceManager.fontModels.get(i).id == mTextFont) {
                textFontModel = ResourceManager.fontModels.get(i);
                break;
            }
        }
        DeviceUtil.setTextFont(SettingScrollTextActivity.this, tv_font, textFontModel.id);
        tv_font.setText(textFontModel.name);
        // The lookup is repeated on each tap because mTextFont may have changed since the dialog
        // opened.
        ll_font_layout.setOnClickListener(v -> {
            TextFontModel model = new TextFontModel();
            for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
                if (ResourceManager.fontModels.get(i).id == mTextFont) {
                    model = ResourceManager.fontModels.get(i);
                    break;
                }
            }
            // The chosen font is saved, stored in mTextFont and shown on the label, and then
            // setData applies it to the body text.
            TextFontDialog textFontDialog = new TextFontDialog(SettingScrollTextActivity.this, model, data -> {
                TextFontModel textFontModel1 = (TextFontModel) data;
                saveSharedPreferences("text_font", getPrefixStr(), textFontModel1.id);
                mTextFont = textFontModel1.id;
                DeviceUtil.setTextFont(SettingScrollTextActivity.this, tv_font, textFontModel1.id);
                tv_font.setText(textFontModel1.name);
                setData();
            });
            textFontDialog.show();
        });
    }

    private void showChangeBgDialog() {
        ChangeBgNewDialog colorDialog = ChangeBgNewDialog.newInstance(getPrefixStr());
        colorDialog.show(getSupportFragmentManager(), "ChangeBgNewDialog");
    }

    /**
     * Holds the speed and pause settings, plus the estimated-duration label, which is recomputed
     * whenever one of them changes.
     */
    private void showOtherSettingDialog() {
        setData();
        final Dialog alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.dialog_scroll_other_setting);
        alertDialog.setTitle("Custom Dialog");
        Window dialogWindow = alertDialog.getWindow();

        alertDialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = display.getWidth();

        dialogWindow.setGravity(Gravity.BOTTOM);
        alertDialog.getWindow().setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        tv_time = alertDialog.findViewById(R.id.tv_time);
        // Posted so that the heights are read after layout. The scroll distance is the content
        // height minus the visible height plus a tenth of the screen height. For example, 3000 −
        // 1500 + 2000/10 = 1700 px. A distance of zero or less shows a zero duration, and any
        // exception is ignored.
        scrollView.post(() -> {
            try {
                scrollViewHeight = scrollView.getChildAt(0).getHeight() - scrollView.getHeight() + DeviceUtil.getScreenHeight(SettingScrollTextActivity.this) / 10;
                if (scrollViewHeight > 0) {
                    showTotalTime();
                } else {
                    tv_time.setText("视频预估总时长：" + "长" + "0s");
                }
            } catch (Exception e) {
            }

        });
        TextView tv_scroll_speed = alertDialog.findViewById(R.id.tv_scroll_speed);
        SeekBar sb_scroll_speed = alertDialog.findViewById(R.id.sb_scroll_speed);
        tv_scroll_speed.setText(String.valueOf(mScrollSpeed));
        sb_scroll_speed.setProgress(mScrollSpeed);
        sb_scroll_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_scroll_speed.setText(String.valueOf(progress));
                // Unlike the text-size bar, the static field is updated at once, so showTotalTime
                // uses the new value straight away.
                mScrollSpeed = progress;
                saveSharedPreferences("scroll_speed", getPrefixStr(), progress);
                showTotalTime();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The start and end pause bars work like the speed bar. Their seconds are added directly
        // to the estimate.
        TextView tv_stay_time = alertDialog.findViewById(R.id.tv_stay_time);
        SeekBar sb_stay_time = alertDialog.findViewById(R.id.sb_stay_time);
        tv_stay_time.setText(String.valueOf(mStayTime));
        sb_stay_time.setProgress(mStayTime);
        sb_stay_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_stay_time.setText(String.valueOf(progress));
                mStayTime = progress;
                saveSharedPreferences("stay_time", getPrefixStr(), progress);
                showTotalTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        TextView tv_end_stay_time = alertDialog.findViewById(R.id.tv_end_stay_time);
        SeekBar sb_end_stay_time = alertDialog.findViewById(R.id.sb_end_stay_time);
        tv_end_stay_time.setText(String.valueOf(mEndStayTime));
        sb_end_stay_time.setProgress(mEndStayTime);
        sb_end_stay_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_end_stay_time.setText(String.valueOf(progress));
                mEndStayTime = progress;
                saveSharedPreferences("end_stay_time", getPrefixStr(), progress);
                showTotalTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * The pixel distance is divided by CreatePictureHelper.FRAME_PER_PIXEL and by 120, then
     * multiplied by the speed over SPEED_PER, and the two pauses are added. The total is shown as
     * h:mm:ss, mm:ss or ss: 3725 s reads 1:02:05, 125 s reads 02:05, and 45 s reads 45s. A
     * negative total leaves the label unchanged.
     */
    private void showTotalTime() {
        try {
            if (mScrollSpeed > 0) {
                int sum = (int) (scrollViewHeight / CreatePictureHelper.FRAME_PER_PIXEL / 120 * (mScrollSpeed / CreatePictureHelper.SPEED_PER) + mStayTime + mEndStayTime);
                if (sum < 0) {
                    return;
                }
                int hour = sum / 3600;
                int remainSecond = sum % 3600;
                int minute = remainSecond / 60;
                int second = remainSecond % 60;
                if (hour > 0) {
                    tv_time.setText(String.format("视频预估总时长：%s:%02d:%02d", hour, minute, second));
                } else if (minute > 0) {
                    tv_time.setText(String.format("视频预估总时长：%02d:%02d", minute, second));
                } else {
                    tv_time.setText(String.format("视频预估总时长：%02ds", second));
                }
            } else {
                tv_time.setText("视频预估总时长：0s");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Delivered on the main thread. It applies new text and enables preview the same way a restore
     * does, but it does not call setData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentEvent(ContentEvent event) {
        et_content.setText(event.content);
        tv_right.setClickable(true);
        tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
        rl_add_text.setVisibility(View.GONE);
    }


    /**
     * Any view-change event reloads every setting from preferences and redraws the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewChangeEvent(ViewChangeEvent event) {
        setData();
    }

    @Override
    protected String getPrefixStr() {
        return SCROLL_TEXT;
    }

    @Override
    protected void initData() {

    }

    /**
     * Reads every setting with its default, then calls fillData. The keyword color must be read
     * after the body color, because the body color is its default.
     */
    @Override
    public void setData() {
        mTextFont = sharedPreferences.getInt(getPrefixStr() + "_text_font", 0);
        mWaterTextFont = sharedPreferences.getInt(getPrefixStr() + "_water_text_font", 0);
        mKeyTextFont = sharedPreferences.getInt(getPrefixStr() + "_key_text_font", 0);
        mTextStyle = sharedPreferences.getInt(getPrefixStr() + "_text_style", 0);
        mKeyTextStyle = sharedPreferences.getInt(getPrefixStr() + "_key_text_style", 0);
        mTextLine = sharedPreferences.getInt(getPrefixStr() + "_text_line", 0);
        mKeyTextLine = sharedPreferences.getInt(getPrefixStr() + "_key_text_line", 0);
        isKeywordFix = sharedPreferences.getBoolean(getPrefixStr() + "_keyword_fix", true);
        mKeWordTextSize = sharedPreferences.getInt(getPrefixStr() + "_keyword_text_size", 18);
        mTextSize = sharedPreferences.getInt(getPrefixStr() + "_text_size", 17);
        mLetterSpace = sharedPreferences.getInt(getPrefixStr() + "_letter_space", 0);
        mLineSpace = sharedPreferences.getInt(getPrefixStr() + "_line_space", 5);
        mTopBottomSpace = sharedPreferences.getInt(getPrefixStr() + "_top_bottom_space", 0);
        mOutTopBottomSpace = sharedPreferences.getInt(getPrefixStr() + "_out_top_bottom_space", 30);
        mLeftRightSpace = sharedPreferences.getInt(getPrefixStr() + "_left_right_space", 0);
        mOutLeftRightSpace = sharedPreferences.getInt(getPrefixStr() + "_out_left_right_space", 30);
        mScrollSpeed = sharedPreferences.getInt(getPrefixStr() + "_scroll_speed", 5);
        mStayTime = sharedPreferences.getInt(getPrefixStr() + "_stay_time", 0);
        mEndStayTime = sharedPreferences.getInt(getPrefixStr() + "_end_stay_time", 0);
        mTextColor = sharedPreferences.getInt(getPrefixStr() + "_text_color_new", ContextCompat.getColor(this, R.color.black));
        mKeyTextColor = sharedPreferences.getInt(getPrefixStr() + "_key_text_color_new", mTextColor);
        mKeyTextBgColor = sharedPreferences.getInt(getPrefixStr() + "_key_text_bg_color_new", ContextCompat.getColor(this, R.color.transparent));
        keyWord = sharedPreferences.getString(getPrefixStr() + "_keyword_text", "");
        mTextDirection = sharedPreferences.getInt(getPrefixStr() + "_text_direction", 0);
        fillData();
    }

    /**
     * This class relies on EventBus for onContentEvent and onViewChangeEvent.
     */
    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_setting_scroll_text;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * The comparisons against findViewById keep a newer instance's shared views from being
     * cleared. The player is released and set to null so that no later call reaches it. Any
     * exception during cleanup is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (stickerManager != null) {
                stickerManager.onDestroy();
            }
            if (et_content == findViewById(R.id.tv_content)) {
                et_content = null;
            }
            if (tv_keyword == findViewById(R.id.tv_keyword)) {
                tv_keyword = null;
            }
            if (rl_content_layout == findViewById(R.id.rl_content_layout)) {
                rl_content_layout = null;
            }
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The current text is saved under content; on the next start, initView reads the prefixed
     * _content key to restore it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (stickerManager != null) {
            stickerManager.onPause();
        }
        if (et_content != null) {
            saveSharedPreferences("content", getPrefixStr(), et_content.getText().toString());
        }
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * setData rereads every preference, so values written while this screen was paused are shown.
     * For a video background, it also reloads the player through changeLayoutRatio.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (stickerManager != null) {
            stickerManager.onResume();
        }
        try {
            setData();
            if (player != null && !player.isPlaying()) {
                player.pause();
            }
        } catch (Exception e) {
        }
    }

}
