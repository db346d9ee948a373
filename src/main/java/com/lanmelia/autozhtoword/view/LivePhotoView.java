/*
 * Shows a 9:16 frame with a background video, a styled text block, a watermark, an inner
 * background image and a sticker layer, and offers a bottom dialog for editing the text style.
 * Every style value is a static field. setData reloads these fields from the hosting activity's
 * SharedPreferences under keys prefixed "LIVE_PHOTO_", and fillData then pushes them onto the
 * views. Dialog controls save a preference and then either change a view directly or call setData
 * again. The host must call fillView first, because it sets mActivity, inflates the layout and
 * registers on the EventBus; onResume, onPause and onDestroy then follow the activity lifecycle.
 * Text edits and background changes arrive as EventBus events on the main thread.
 */
package com.lanmelia.autozhtoword.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.fragment.BackMusicFragment;
import com.lanmelia.autozhtoword.manager.StickerManager;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.model.ContentEvent;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.PartTextHelper;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.view.dialog.ChangeBgNewDialog;
import com.lanmelia.autozhtoword.view.dialog.TextFontDialog;
import com.lanmelia.autozhtoword.view.dialog.WaterMarkSettingDialog;
import com.xiaopo.flying.sticker.StickerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LivePhotoView extends RelativeLayout {

    /**
     * Prefix for every preference this view uses. Reads build keys as LIVE_PHOTO + "_" + name, for
     * example "LIVE_PHOTO_text_size". Writes pass it as the group argument of
     * saveSharedPreferences and to the dialogs.
     */
    public static final String LIVE_PHOTO = "LIVE_PHOTO";//保存数据对应的key
    /**
     * Static, so all instances share it. setData overwrites it, falling back to 13 when nothing is
     * stored.
     */
    public static int mTextSize = 17;//字体大小
    /**
     * Stored in tenths: fillData divides by 10, so a stored 3 becomes a letter spacing of 0.3 em.
     */
    private static int mLetterSpace = 0;//字间距
    /**
     * Extra line spacing in dp, converted to px by DeviceUtil.dip2px before it is applied.
     */
    private static int mLineSpace = 5;//行间距
    /**
     * The inner padding and outer margin fields are in dp; the dialog seekbars change them in
     * steps of 10.
     */
    private static int mTopBottomSpace = 0;//内 上下边距
    private static int mLeftRightSpace = 15;//内 左右边距
    private static int mOutTopBottomSpace = 0;//外 上下边距
    private static int mOutLeftRightSpace = 15;//外 左右边距

    /**
     * Resolved from the application context when the class loads, so MyApplication.myApplication
     * must be set before this class is first used.
     */
    public static int mTextBgColor = ContextCompat.getColor(MyApplication.myApplication, R.color.black);//文字背景色
    public static int mTextColor = ContextCompat.getColor(MyApplication.myApplication, R.color.white);//文字颜色
    /**
     * setData reloads it, defaulting to whatever mTextColor was just read.
     */
    public static int mKeyTextColor = ContextCompat.getColor(MyApplication.myApplication, R.color.black);//文字关键词颜色

    /**
     * 0：无 1：粗体 2：斜体
     */
    public static int mTextStyle = 0;//文字样式
    /**
     * 0：无 1：下划线 2：中划线
     */
    public static int mTextLine = 0;//文字划线
    /**
     * An id matched against ResourceManager.fontModels and passed to DeviceUtil.setTextFont.
     */
    public static int mTextFont = 0;//文字字体
    public static int mWaterTextFont = 0;//水印文字字体
    public static int mTextDirection = 0;//文字方向 0：左 1：中 2：右
    /**
     * Public sticker layer; it stays null until fillView has run initView.
     */
    public StickerView view_sticker;
    private BgColorTextView tv_content;
    private TextView tv_water_mark;
    /**
     * Last path handed to playLiveVideo; onViewChangeEvent compares it with the stored path to
     * decide whether playback must restart.
     */
    private String currentVideoPath;//需要播放的视频地址
    private BaseActivity mActivity;
    private RelativeLayout rl_content_layout;
    private VideoView videoView;
    /**
     * When true, the video plays once and reports completion through a callback instead of
     * looping.
     */
    private boolean isAutoRecord;//是否自动录制
    private ImageView iv_bg_in;//内 背景图
    private ImageView iv_water_mark;//水印图片

    /**
     * A non-null callback selects editing mode and is told true when content is present; null
     * selects locked preview mode.
     */
    private ICallBack mCallBack;

    public LivePhotoView(Context context) {
        this(context, null);
    }

    public LivePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Does nothing beyond super; the view stays empty until fillView is called.
     */
    public LivePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Entry point. getContext() must be a BaseActivity, or the cast throws. initView writes into
     * getLayoutParams(), so layout params must already be assigned, for example by an XML parent.
     */
    public void fillView(ICallBack callBack) {
        // Set before initView, which reads it to choose preview or editing mode and to report
        // restored content.
        this.mCallBack = callBack;
        mActivity = (BaseActivity) getContext();
        initView();
        // Guards against a second fillView, since EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 数据填充
     */
    private void fillData() {
        // setTextSize(float) treats the value as sp.
        tv_content.setTextSize(mTextSize);
        tv_content.setLetterSpacing(mLetterSpace / 10.0f);
        // Adds a fixed px gap between lines; the 1.0 multiplier keeps normal line height
        // otherwise.
        tv_content.setLineSpacing(DeviceUtil.dip2px(mActivity, mLineSpace), 1.0f);
        // Inner padding uses one value for both left and right, and one value for both top and
        // bottom.
        rl_content_layout.setPadding(DeviceUtil.dip2px(mActivity, mLeftRightSpace), DeviceUtil.dip2px(mActivity, mTopBottomSpace), DeviceUtil.dip2px(mActivity, mLeftRightSpace), DeviceUtil.dip2px(mActivity, mTopBottomSpace));

        // The cast needs rl_content_layout to sit in a RelativeLayout parent. Outer margins are
        // set symmetrically in the same way as the padding.
        LayoutParams layoutParams = (LayoutParams) rl_content_layout.getLayoutParams();
        layoutParams.leftMargin = DeviceUtil.dip2px(mActivity, mOutLeftRightSpace);
        layoutParams.rightMargin = DeviceUtil.dip2px(mActivity, mOutLeftRightSpace);
        layoutParams.topMargin = DeviceUtil.dip2px(mActivity, mOutTopBottomSpace);
        layoutParams.bottomMargin = DeviceUtil.dip2px(mActivity, mOutTopBottomSpace);
        rl_content_layout.setLayoutParams(layoutParams);

        try {
            tv_content.setTextColor(mTextColor);
        } catch (Exception e) {
        }
        DeviceUtil.setTextFont(mActivity, tv_content, mTextFont);
        DeviceUtil.setTextFont(mActivity, tv_water_mark, mWaterTextFont);

        DeviceUtil.setTextBold(tv_content, mTextStyle);
        DeviceUtil.setTextLine(tv_content, mTextLine);
        DeviceUtil.setTextDirection(tv_content, mTextDirection);

        // Inner background image path and transparency, both written by the background dialogs;
        // the path falls back to "".
        String bgPath = mActivity.sharedPreferences.getString(LIVE_PHOTO + "_" + "IN_bg_path", "");
        int alpha = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "IN_bg_alpha", 0);
        Glide.with(this).load(bgPath).into(iv_bg_in);
        // The stored value is percent transparency, and ImageView.setAlpha(int) takes 0–255. For
        // example 0 gives 255 (opaque), 40 gives 0.6 × 255 = 153, and 100 gives 0.
        iv_bg_in.setAlpha((int) ((100 - alpha) / 100f * 255));
        //初始化水印
        WaterMarkSettingDialog.initWaterMarkView(mActivity, iv_water_mark, tv_water_mark, LIVE_PHOTO);

        // 处理关键字
        String content = tv_content.getText().toString();
        // Reapplies the current text so PartTextHelper spans and the text background colour pick
        // up the freshly loaded values.
        setTextViewContent(content);

    }

    /**
     * Reloads styles on each resume. The video restarts only outside auto-record mode and when it
     * is stopped; videoView is null after onDestroy, so the null check matters.
     */
    public void onResume() {
        setData();
        if (videoView != null && !isAutoRecord && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    /**
     * Wraps the text in a SpannableStringBuilder, lets PartTextHelper set it on tv_content with
     * its spans, then sets the background colour. Every content or background-colour change goes
     * through this method.
     */
    private void setTextViewContent(String content) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
        PartTextHelper.getInstance().setPartTextView(tv_content, spannableString);
        tv_content.setBackgroundTextColor(mTextBgColor);
    }

    /**
     * 加载本地数据
     */
    public void setData() {
        // Each read replaces a static field, so a reload changes the values for every instance.
        // Views only change when their own fillData runs.
        mTextFont = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "text_font", 0);
        mWaterTextFont = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "water_text_font", 0);
        mTextStyle = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "text_style", 0);
        mTextLine = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "text_line", 0);
        mTextSize = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "text_size", 13);
        mLetterSpace = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "letter_space", 0);
        mLineSpace = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "line_space", 5);
        // Defaults when nothing is stored: 30 dp inner top/bottom, 30 dp outer top/bottom, 20 dp
        // inner left/right and 30 dp outer left/right.
        mTopBottomSpace = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "top_bottom_space", 30);
        mOutTopBottomSpace = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "out_top_bottom_space", 30);

        mLeftRightSpace = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "left_right_space", 20);
        mOutLeftRightSpace = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "out_left_right_space", 30);
        mTextColor = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "text_color_new", ContextCompat.getColor(mActivity, R.color.white));
        mTextBgColor = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "text_bg_color_new", ContextCompat.getColor(mActivity, R.color.transparent));
        // Must come after the text colour read, because its default is the value just loaded into
        // mTextColor.
        mKeyTextColor = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "key_text_color_new", mTextColor);
        mTextDirection = mActivity.sharedPreferences.getInt(LIVE_PHOTO + "_" + "text_direction", 0);
        // Runs last so fillData applies the values loaded above.
        fillData();
    }

    protected void initView() {
        // Inflating with this as root attaches the layout's children to this view.
        LayoutInflater.from(mActivity).inflate(R.layout.view_live_photo, this);
        videoView = findViewById(R.id.video_view);
        // Hidden until playLiveVideo sets a source.
        videoView.setVisibility(GONE);
        // Only an AspectRatioVideoView gets the ratio lock: 1080 / 1920 = 0.5625, matching the
        // frame size set below.
        if (videoView instanceof AspectRatioVideoView) {
            ((AspectRatioVideoView) videoView).setAspectRatio(1080 / 1920f);
        }
        rl_content_layout = findViewById(R.id.rl_content_layout);
        iv_bg_in = findViewById(R.id.iv_bg_in);
        iv_water_mark = findViewById(R.id.iv_water_mark);
        tv_water_mark = findViewById(R.id.tv_water_mark);
        tv_content = findViewById(R.id.tv_content);

        //填充textview里的内容
        String content = mActivity.sharedPreferences.getString(LIVE_PHOTO + "_" + "content", "");
        // Empty text leaves the view and the callback untouched; non-empty text is shown and the
        // editing host is told content exists.
        if (!TextUtils.isEmpty(content)) {
            setTextViewContent(content);
            if (mCallBack != null) {
                mCallBack.callBack(true);
            }
        }

        tv_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs only after all views are found, because fillData dereferences tv_content,
        // rl_content_layout, the watermark views and iv_bg_in.
        setData();

        //宽高比例9:16
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = DeviceUtil.getScreenWidth(mActivity);
        // Height is the screen width scaled by 1920/1080 and rounded up. A width of 1080 gives
        // 1920, and a width of 1000 gives 1777.8, so 1778.
        layoutParams.height = (int) Math.ceil(layoutParams.width * 1920f / 1080f);
        setLayoutParams(layoutParams);

        // Found after setData; view_sticker is read by the mode branch just below.
        view_sticker = findViewById(R.id.view_sticker);

        //预览界面,内容不可编辑,编辑模板界面,内容可编辑
        if (mCallBack == null) {
            //预览界面
            new StickerManager(mActivity, view_sticker, null, LIVE_PHOTO, false);
            view_sticker.setLocked(true);
        } else {
            //编辑模板界面
            setOnTouchListener((v, event) -> {
                view_sticker.clearFocus();
                return false;
            });
        }
    }


    /**
     * 播放视频
     *
     * @param isAutoRecord      是否自动录制
     * @param mCompleteCallBack 播放完成的回调
     */
    public void playLiveVideo(boolean isAutoRecord, ICallBack mCompleteCallBack) {
        // Kept in the field so onResume knows whether to restart playback on its own.
        this.isAutoRecord = isAutoRecord;
        // Falls back to the default path from Constants.configModel. The path is recorded before
        // the null check, so even a call after onDestroy updates currentVideoPath.
        String path = mActivity.sharedPreferences.getString(LIVE_PHOTO + "_" + "OUT_bg_path", Constants.configModel.getDefaultLivePhotoPath());
        currentVideoPath = path;
        if (videoView == null) {
            return;
        }
        videoView.setVideoURI(Uri.parse(path));
        videoView.setVisibility(VISIBLE);
        // In normal mode the video loops and starts. In auto-record mode with a callback, the
        // callback gets false when the video is ready, then the video rewinds to 0 and pauses,
        // leaving the start to the caller (playVideo can do it). In auto-record mode with no
        // callback nothing happens here.
        videoView.setOnPreparedListener(mediaPlayer -> {
            if (!isAutoRecord) {
                mediaPlayer.setLooping(true);
                videoView.start();
            } else {
                if (mCompleteCallBack != null) {
                    mCompleteCallBack.callBack(false);
                    mediaPlayer.seekTo(0);
                    videoView.pause();
                }
            }
        });
        // In auto-record mode with a callback, completion reports true. In normal mode playback
        // starts again. In auto-record mode without a callback nothing happens.
        videoView.setOnCompletionListener(mediaPlayer -> {
            if (isAutoRecord && mCompleteCallBack != null) {
                mCompleteCallBack.callBack(true);
            } else {
                if (!isAutoRecord) {
                    videoView.start();
                }
            }
        });
        videoView.requestFocus();
    }


    /**
     * Starts playback only when it is stopped. A null videoView, for example after onDestroy,
     * makes this do nothing, and any exception is swallowed.
     */
    public void playVideo() {
        try {
            if (videoView != null && !videoView.isPlaying()) {
                videoView.start();
            }
        } catch (Exception e) {
        }
    }

    //销毁
    public void onDestroy() {
        // Unregisters first and then releases the player. Nulling videoView makes later onResume,
        // onPause, playVideo and playLiveVideo calls skip the player.
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            if (videoView != null) {
                videoView.stopPlayback();
                videoView = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 音乐设置弹框
     */
    public void showMusicDialog() {
        // Opens the music fragment for the LIVE_PHOTO key, using an empty tag.
        BackMusicFragment.newInstance(LIVE_PHOTO).show(mActivity.getSupportFragmentManager(), "");
    }

    /**
     * 水印设置弹框
     */
    public void showWaterMarkDialog() {
        // Gives the watermark views and the key to the dialog. A font id coming back as an Integer
        // is stored in mWaterTextFont; any other value is ignored.
        WaterMarkSettingDialog dialog = new WaterMarkSettingDialog(mActivity, iv_water_mark, tv_water_mark, LIVE_PHOTO, value -> {
            if (value instanceof Integer) {
                mWaterTextFont = (int) value;
            }
        });
    }

    /**
     * 文字设置
     */
    public void showTextSettingDialog() {
        // Reloads the stored values first, so every control below starts from what is saved.
        setData();
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.dialog_live_photo_text_setting);
        dialog.setTitle("Custom Dialog");
        Window window = dialog.getWindow();
        // The window is widened to the full display width, placed at the bottom and given a
        // transparent background only after show().
        dialog.show();
        Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = defaultDisplay.getWidth();
        window.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(attributes);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        CommonColorView commonColorView = dialog.findViewById(R.id.view_common_color);
        // Colour picks recolour tv_content at once and are saved. mTextColor itself changes only
        // at the next setData.
        commonColorView.fillView(mActivity, mTextColor, object -> {
            ColorModel colorModel = (ColorModel) object;
            try {
                tv_content.setTextColor(colorModel.color);
            } catch (Exception e) {
            }
            mActivity.saveSharedPreferences("text_color_new", LIVE_PHOTO, colorModel.color);
        });
        //文字背景色
        CommonColorView view_common_color_text_bg = dialog.findViewById(R.id.view_common_color_text_bg);
        view_common_color_text_bg.setTitleText("文字背景：");
        // Unlike the text colour, this updates the field directly, because setTextViewContent
        // reads mTextBgColor when it reapplies the text.
        view_common_color_text_bg.fillView(mActivity, mTextBgColor, true, object -> {
            ColorModel colorModel = (ColorModel) object;
            mTextBgColor = colorModel.color;
            mActivity.saveSharedPreferences("text_bg_color_new", LIVE_PHOTO, colorModel.color);
            setTextViewContent(tv_content.getText().toString());
        });

        //字体大小
        final TextView tv_text_size = dialog.findViewById(R.id.tv_text_size);
        final SeekBar sb_text_size = dialog.findViewById(R.id.sb_text_size);
        tv_text_size.setText(String.valueOf(mTextSize));
        // Seekbar progress equals the text size, for example progress 17 means 17 sp.
        sb_text_size.setProgress(mTextSize);
        ImageView iv_cuti = dialog.findViewById(R.id.iv_cuti);
        ImageView iv_xieti = dialog.findViewById(R.id.iv_xieti);
        ImageView iv_underline = dialog.findViewById(R.id.iv_underline);
        ImageView iv_middleline = dialog.findViewById(R.id.iv_middleline);

        tv_text_size.setText(String.valueOf(mTextSize));
        sb_text_size.setProgress(mTextSize);

        //方向
        RadioGroup radioGroup = dialog.findViewById(R.id.rg_direction);
        RadioButton radioButton_left = dialog.findViewById(R.id.rb_left);
        RadioButton radioButton_center = dialog.findViewById(R.id.rb_middle);
        RadioButton radioButton_right = dialog.findViewById(R.id.rb_right);
        // Values outside 0–2 leave every radio button unchecked.
        if (mTextDirection == 0) {
            radioButton_left.setChecked(true);
        } else if (mTextDirection == 1) {
            radioButton_center.setChecked(true);
        } else if (mTextDirection == 2) {
            radioButton_right.setChecked(true);
        }
        // Maps the checked button to 0 (left), 1 (centre) or 2 (right), saves it, and lets setData
        // apply it through DeviceUtil.setTextDirection.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == radioButton_left.getId()) {
                mTextDirection = 0;
            } else if (checkedId == radioButton_center.getId()) {
                mTextDirection = 1;
            } else if (checkedId == radioButton_right.getId()) {
                mTextDirection = 2;
            }
            mActivity.saveSharedPreferences("text_direction", LIVE_PHOTO, mTextDirection);
            setData();
        });

        // One field holds both bold and italic, so at most one of the two buttons is highlighted.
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

        // Underline and strike-through share mTextLine, so at most one is highlighted.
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

        // Tapping while underline is active clears it to 0; otherwise it sets 1. The strike button
        // is always un-highlighted. setData then reloads the value just saved, so the field and
        // the view agree.
        iv_underline.setOnClickListener(v -> {
            if (mTextLine == 1) {
                mTextLine = 0;
                mActivity.saveSharedPreferences("text_line", LIVE_PHOTO, mTextLine);
                iv_underline.setBackgroundResource(R.color.transparent);
            } else {
                mTextLine = 1;
                mActivity.saveSharedPreferences("text_line", LIVE_PHOTO, mTextLine);
                iv_underline.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_middleline.setBackgroundResource(R.color.transparent);
            setData();
        });

        // Same toggle as underline, using value 2 and clearing the underline highlight.
        iv_middleline.setOnClickListener(v -> {
            if (mTextLine == 2) {
                mTextLine = 0;
                mActivity.saveSharedPreferences("text_line", LIVE_PHOTO, mTextLine);
                iv_middleline.setBackgroundResource(R.color.transparent);
            } else {
                mTextLine = 2;
                mActivity.saveSharedPreferences("text_line", LIVE_PHOTO, mTextLine);
                iv_middleline.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_underline.setBackgroundResource(R.color.transparent);
            setData();
        });

        //点击粗体
        iv_cuti.setOnClickListener(v -> {
            if (mTextStyle == 1) {
                mTextStyle = 0;
                mActivity.saveSharedPreferences("text_style", LIVE_PHOTO, mTextStyle);
                iv_cuti.setBackgroundResource(R.color.transparent);
            } else {
                mTextStyle = 1;
                mActivity.saveSharedPreferences("text_style", LIVE_PHOTO, mTextStyle);
                iv_cuti.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_xieti.setBackgroundResource(R.color.transparent);
            setData();
        });

        //点击斜体
        iv_xieti.setOnClickListener(v -> {
            if (mTextStyle == 2) {
                mTextStyle = 0;
                mActivity.saveSharedPreferences("text_style", LIVE_PHOTO, mTextStyle);
                iv_xieti.setBackgroundResource(R.color.transparent);
            } else {
                mTextStyle = 2;
                mActivity.saveSharedPreferences("text_style", LIVE_PHOTO, mTextStyle);
                iv_xieti.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_cuti.setBackgroundResource(R.color.transparent);
            setData();
        });

        //滑动事件
        sb_text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_content.setTextSize(progress);
                tv_text_size.setText(String.valueOf(progress));
                mActivity.saveSharedPreferences("text_size", LIVE_PHOTO, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //字间距
        TextView tv_letter_spacing = dialog.findViewById(R.id.tv_letter_spacing);
        final SeekBar sb_letter_spacing = dialog.findViewById(R.id.sb_letter_spacing);
        tv_letter_spacing.setText(String.valueOf(mLetterSpace));
        sb_letter_spacing.setProgress(mLetterSpace);
        sb_letter_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //字间距
                tv_content.setLetterSpacing(progress / 10f);
                tv_letter_spacing.setText(String.valueOf(progress));
                mActivity.saveSharedPreferences("letter_space", LIVE_PHOTO, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //行间距
        final TextView tv_line_spacing = dialog.findViewById(R.id.tv_line_spacing);
        final SeekBar sb_line_spacing = dialog.findViewById(R.id.sb_line_spacing);
        tv_line_spacing.setText(String.valueOf(mLineSpace));
        sb_line_spacing.setProgress(mLineSpace);
        //滑动事件
        sb_line_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in dp and is converted to px exactly as fillData does.
                tv_content.setLineSpacing(DeviceUtil.dip2px(mActivity, progress), 1.0f);
                tv_line_spacing.setText(String.valueOf(progress));
                mActivity.saveSharedPreferences("line_space", LIVE_PHOTO, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //内 左右边距
        TextView tv_l_r_margin = dialog.findViewById(R.id.tv_left_right_space);
        SeekBar sb_l_r_margin = dialog.findViewById(R.id.sb_left_right_space);
        tv_l_r_margin.setText(String.valueOf(mLeftRightSpace));
        // The seekbar counts steps of 10 dp, and stored values are truncated when shown. A stored
        // 25 shows as progress 2, and moving the bar then writes 20.
        sb_l_r_margin.setProgress((int) (mLeftRightSpace / 10f));
        sb_l_r_margin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int finalProgress = progress * 10;
                // Only horizontal padding changes; the current top and bottom padding are kept.
                rl_content_layout.setPadding(DeviceUtil.dip2px(mActivity, finalProgress), rl_content_layout.getPaddingTop(), DeviceUtil.dip2px(mActivity, finalProgress), rl_content_layout.getPaddingBottom());
                tv_l_r_margin.setText(String.valueOf(finalProgress));
                mActivity.saveSharedPreferences("left_right_space", LIVE_PHOTO, finalProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //内 上下边距
        TextView tv_t_b_margin = (TextView) dialog.findViewById(R.id.tv_top_bottom_space);
        SeekBar sb_t_b_margin = (SeekBar) dialog.findViewById(R.id.sb_top_bottom_space);
        tv_t_b_margin.setText(String.valueOf(mTopBottomSpace));
        sb_t_b_margin.setProgress((int) (mTopBottomSpace / 10f));
        sb_t_b_margin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int finalProgress = progress * 10;
                // Only vertical padding changes; the current start and end padding are kept.
                rl_content_layout.setPadding(rl_content_layout.getPaddingStart(), DeviceUtil.dip2px(mActivity, finalProgress), rl_content_layout.getPaddingEnd(), DeviceUtil.dip2px(mActivity, finalProgress));
                tv_t_b_margin.setText(String.valueOf(finalProgress));
                mActivity.saveSharedPreferences("top_bottom_space", LIVE_PHOTO, finalProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //外 左右边距
        TextView tv_out_l_r_margin = dialog.findViewById(R.id.tv_out_left_right_space);
        SeekBar sb_out_l_r_margin = dialog.findViewById(R.id.sb_out_left_right_space);
        tv_out_l_r_margin.setText(String.valueOf(mOutLeftRightSpace));
        sb_out_l_r_margin.setProgress((int) (mOutLeftRightSpace / 10f));
        sb_out_l_r_margin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int finalProgress = progress * 10;
                // The outer margin changes through the layout params, with the same cast rule as
                // fillData; top and bottom margins are untouched.
                LayoutParams layoutParams = (LayoutParams) rl_content_layout.getLayoutParams();
                layoutParams.leftMargin = DeviceUtil.dip2px(mActivity, finalProgress);
                layoutParams.rightMargin = DeviceUtil.dip2px(mActivity, finalProgress);
                rl_content_layout.setLayoutParams(layoutParams);
                tv_out_l_r_margin.setText(String.valueOf(finalProgress));
                mActivity.saveSharedPreferences("out_left_right_space", LIVE_PHOTO, finalProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //外部 上下边距
        TextView tv_out_t_b_margin = dialog.findViewById(R.id.tv_out_top_bottom_space);
        SeekBar sb_out_t_b_margin = dialog.findViewById(R.id.sb_out_top_bottom_space);
        tv_out_t_b_margin.setText(String.valueOf(mOutTopBottomSpace));
        sb_out_t_b_margin.setProgress((int) (mOutTopBottomSpace / 10f));
        sb_out_t_b_margin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int finalProgress = progress * 10;
                // Changes only the top and bottom margins of the content block.
                LayoutParams layoutParams = (LayoutParams) rl_content_layout.getLayoutParams();
                layoutParams.topMargin = DeviceUtil.dip2px(mActivity, finalProgress);
                layoutParams.bottomMargin = DeviceUtil.dip2px(mActivity, finalProgress);
                rl_content_layout.setLayoutParams(layoutParams);
                tv_out_t_b_margin.setText(String.valueOf(finalProgress));
                mActivity.saveSharedPreferences("out_top_bottom_space", LIVE_PHOTO, finalProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //字体
        LinearLayout ll_font_layout = dialog.findViewById(R.id.ll_font_layout);
        TextView tv_font = dialog.findViewById(R.id.tv_font);
        // If no font model has an id equal to mTextFont, a fresh TextFontModel with its default id
        // and name is shown.
        TextFontModel textFontModel = new TextFontModel();
        for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
            if (ResourceManager.fontModels.get(i).id == mTextFont) {
                textFontModel = ResourceManager.fontModels.get(i);
                break;
            }
        }
        int font_id = textFontModel.id;
        DeviceUtil.setTextFont(mActivity, tv_font, font_id);
        tv_font.setText(textFontModel.name);
        // The lookup runs again on every tap, because mTextFont may have changed since the dialog
        // opened.
        ll_font_layout.setOnClickListener(v -> {
            TextFontModel temp_font3 = new TextFontModel();
            for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
                if (ResourceManager.fontModels.get(i).id == mTextFont) {
                    temp_font3 = ResourceManager.fontModels.get(i);
                    break;
                }
            }
            // A picked font is saved, stored in mTextFont, previewed in the label, and applied to
            // tv_content by setData.
            TextFontDialog dialog1 = new TextFontDialog(mActivity, temp_font3, object -> {
                TextFontModel textFontModel1 = (TextFontModel) object;
                mActivity.saveSharedPreferences("text_font", LIVE_PHOTO, textFontModel1.id);
                mTextFont = textFontModel1.id;
                int font_id1 = textFontModel1.id;
                DeviceUtil.setTextFont(mActivity, tv_font, font_id1);
                tv_font.setText(textFontModel1.name);
                setData();
            });
            dialog1.show();
        });
    }

    /**
     * 更换背景
     */
    public void showChangeBgDialog() {
        // Opens the background dialog for the LIVE_PHOTO key, using a fixed tag.
        ChangeBgNewDialog dialog = ChangeBgNewDialog.newInstance(LIVE_PHOTO);
        dialog.show(mActivity.getSupportFragmentManager(), "ChangeBgNewDialog");
    }

    /**
     * 接收编辑textiView中的内容
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentEvent(ContentEvent model) {
        // Applies any posted text, including empty text, and always tells an editing host true.
        String content = model.content;
        setTextViewContent(content);
        if (mCallBack != null) {
            mCallBack.callBack(true);
        }
    }

    /**
     * 接收视图设置的变化，刷新数据，背景视频变化时重新播放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewChangeEvent(ViewChangeEvent model) {
        try {
            // Reloads and reapplies every style first. The video restarts in looping mode only
            // when nothing has played yet or the stored path differs. Exceptions are swallowed.
            setData();
            String path = mActivity.sharedPreferences.getString(LIVE_PHOTO + "_" + "OUT_bg_path", Constants.configModel.getDefaultLivePhotoPath());
            if (TextUtils.isEmpty(currentVideoPath) || !TextUtils.equals(currentVideoPath, path)) {
                playLiveVideo(false, null);
            }
        } catch (Exception e) {
        }
    }

    public void onPause() {
        if (tv_content != null) {
            // Saves the current text under "content", which initView restores on the next
            // fillView.
            mActivity.saveSharedPreferences("content", LIVE_PHOTO, tv_content.getText().toString());
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Returns null until fillView has run.
     */
    public TextView getTv_content() {
        return tv_content;
    }

}
