/*
 * Builds and previews a styled text card: it loads text style, spacing, backgrounds, a title and a
 * subtitle from SharedPreferences keys that start with MARKET_TEXT, then splits the cached content
 * into pages of lines. fillView must run first, since it sets mActivity, inflates the layout,
 * applies settings and may restore a cached draft. Settings dialogs save values and post a
 * ViewChangeEvent (or call notifyDataSetChanged directly); the EventBus handler then rebuilds the
 * view after a short delay. Each rebuild re-reads settings, re-pages the text once layout is done,
 * and hands the pages to MarketTextHelper along with the cached voice and subtitle paths.
 * onDestroy stops audio and unregisters from EventBus.
 */
package com.lanmelia.autozhtoword.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.TextToVoiceNewActivity;
import com.lanmelia.autozhtoword.fragment.BackMusicFragment;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.model.TextStyleModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.AudioPlayBackMusicInstance;
import com.lanmelia.autozhtoword.util.AudioPlayMixtureInstance;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.MarketTextHelper;
import com.lanmelia.autozhtoword.util.PartTextHelper;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.util.TextLineCountHelper;
import com.lanmelia.autozhtoword.view.dialog.ChangeBgNewDialog;
import com.lanmelia.autozhtoword.view.dialog.CommonSettingTextDialog;
import com.lanmelia.autozhtoword.view.dialog.LayoutRatioDialog;
import com.lanmelia.autozhtoword.view.dialog.TextFontDialog;
import com.lanmelia.autozhtoword.view.dialog.WaterMarkSettingDialog;
import com.xiaopo.flying.sticker.StickerCacheHelper;
import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Constructors only chain to FrameLayout and inflate nothing, so every view field stays null until
 * fillView runs initView.
 */
public class MarketTextView extends FrameLayout {
    /**
     * Prefix for the preference keys read here. It is also the scope given to StickerCacheHelper,
     * the dialogs and the edit activity, so they all read and write the same entries.
     */
    public static final String MARKET_TEXT = "MARKET_TEXT";
    /**
     * Set in fillView by casting getContext(), so the host context must be a BaseActivity. Until
     * then it is null, and isActivityDestroy returns true.
     */
    private BaseActivity mActivity;

    public TextView tv_content;
    /**
     * Also mapped to a Typeface for the first page's StyleSpan and passed to MarketTextHelper with
     * the pages.
     */
    public int mTextStyle = 0;/*0正常  1粗体  2斜体*/
    public int mTextLine = 0;/*0无下划线 1下划线  2中划线*/
    /**
     * Text size in sp, because setTextSize(int) uses sp units. setData replaces this with the
     * saved value, which defaults to 17.
     */
    public int mTextSize = 14;
    public int mFirstTextSize = 14;
    public int mTextFont = 0;
    public int mWaterTextFont = 0;
    /**
     * Field initialisers use the application context. setData overwrites them with saved colours
     * once fillView runs.
     */
    public int mTextColor = ContextCompat.getColor(MyApplication.myApplication, R.color.black);
    /**
     * Stored in tenths of an em. For example, 5 becomes setLetterSpacing(0.5f).
     */
    public int mLetterSpace = 0;
    /**
     * Extra line spacing in dp. setData converts it to px and adds it with a multiplier of 1.
     */
    public int mLineSpace = 0;
    public int mFirstLetterSpace = 0;
    public int mFirstLineSpace = 0;
    public int mTextDirection = 0;/*0居左 1居中 2居右*/
    public int mFirstTextColor = ContextCompat.getColor(MyApplication.myApplication, R.color.black);
    /**
     * Colour for the text being read aloud. It is loaded here and edited in the text setting
     * dialog.
     */
    public int mSpeakTextColor = ContextCompat.getColor(MyApplication.myApplication, R.color.red_a);
    /**
     * Top, bottom and side spacing in dp, applied as padding of rl_content_layout. The saved
     * defaults are 40, 40 and 50.
     */
    private int mTopSpace = 0;
    private int mBottomSpace = 0;
    private int mLeftRightSpace = 15;
    private String mContent;
    /**
     * Pages of the current content, each a run of whole layout lines. notifyDataSetChanged clears
     * it before re-paging, and only non-blank pages are added.
     */
    private final ArrayList<String> mContentLists = new ArrayList<>();

    private String inputContent = "";

    private StickerView view_sticker;
    private RelativeLayout rl_save_album_layout;
    private RelativeLayout rl_content_layout;
    private ImageView iv_bg_out;
    private ImageView iv_bg_in;
    private ImageView iv_water_mark;
    private TextView tv_water_mark;
    //标题
    private int mKeWordTextSize = 20, mKeywordFont = 52, mKeywordStrokeSize = 8;
    /**
     * Title style values. The initialisers are overwritten by setData, whose saved defaults are
     * font 43, size 30 and stroke 15.
     */
    private int mKeywordStrokeColor, mKeywordTextColor, mKeywordTextBgColor;
    /**
     * Built in fillView as MARKET_TEXT + "_keyword". The title uses the same key names as the
     * subtitle, so only this prefix keeps their settings apart.
     */
    private String PREFIX_KEYWORD;
    /**
     * Saved title text. When empty, the title shows a placeholder while editing and is hidden in
     * preview or locked mode.
     */
    private String keyword;
    //字幕
    private int mSubtitleTextSize = 30, mSubtitleFont = 52, mSubtitleStrokeSize = 8;
    /**
     * Subtitle style values, loaded by setData with saved defaults of font 43, size 15 and stroke
     * 6.
     */
    private int mSubtitleStrokeColor, mSubtitleTextColor, mSubtitleTextBgColor;
    /**
     * Built in fillView as MARKET_TEXT + "_subtitle". It is handed to the subtitle touch listener
     * and the subtitle style dialog.
     */
    private String PREFIX_SUBTITLE;
    private OutlinedTextView tv_keyword;
    private OutlinedTextView tv_subtitle;

    public MarketTextView(@NonNull Context context) {
        this(context, null);
    }

    public MarketTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Nothing is inflated here; the host must call fillView before using any other method.
     */
    public MarketTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters here. The prefixes and the isPreview/isLocked flags are set before initView,
     * because initView reads the flags to decide whether to attach touch listeners. The cache is
     * initialised before any content is read, and the views must exist before setData and
     * changeLayoutRatio touch them. With isNeedCheckDraft the user is asked before a cached draft
     * is restored; otherwise the draft is loaded straight away.
     */
    public void fillView(boolean isNeedCheckDraft, boolean isPreview, boolean isLockArea) {
        mActivity = (BaseActivity) getContext();
        if (isActivityDestroy()) {
            return;
        }
        this.PREFIX_KEYWORD = MARKET_TEXT + "_" + "keyword";
        this.PREFIX_SUBTITLE = MARKET_TEXT + "_" + "subtitle";
        this.isPreview = isPreview;
        this.isLocked = isLockArea;
        // Binds the sticker cache to MARKET_TEXT, so the getCacheMarketModel calls below and in
        // notifyDataSetChanged read this screen's saved content.
        StickerCacheHelper.getInstance().init(mActivity, MARKET_TEXT);

        initView();

        setData();

        changeLayoutRatio();

        if (!TextUtils.isEmpty(StickerCacheHelper.getInstance().getCacheMarketModel().getContent())) {
            if (isNeedCheckDraft) {
                // The dialog returns a Boolean. Only true loads the draft and schedules a rebuild;
                // false leaves mContent unset.
                DeviceUtil.showWechatCacheDialog(mActivity, o -> {
                    if ((boolean) o) {
                        mContent = StickerCacheHelper.getInstance().getCacheMarketModel().getContent();
                        notifyDataSetChanged();
                    }
                });
            } else {
                mContent = StickerCacheHelper.getInstance().getCacheMarketModel().getContent();
                notifyDataSetChanged();
            }
        }

        // The mask is shown only for non-VIP users who have content. If the draft dialog is still
        // open, mContent is null here, so the mask stays GONE until notifyDataSetChanged
        // recomputes it.
        if (tv_vip_mask_layout != null) {
            tv_vip_mask_layout.setVisibility(!MainActivity.isVip && !TextUtils.isEmpty(mContent) ? VISIBLE : GONE);
        }
    }

    /**
     * Re-reads every style setting and applies it to the views. fillView calls it once, each
     * delayed rebuild in notifyDataSetChanged calls it, and both style dialogs call it first so
     * their models carry the latest saved values.
     */
    public void setData() {
        if (isActivityDestroy()) {
            return;
        }
        //水印
        WaterMarkSettingDialog.initWaterMarkView(mActivity, iv_water_mark, tv_water_mark, MARKET_TEXT);

        mTextFont = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "text_font", 0);
        mWaterTextFont = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "water_text_font", 0);
        // A missing size key yields 17. The first-* keys below default to these base values, so
        // they must be read after them.
        mTextSize = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "text_size", 17);
        mTextStyle = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "text_style", 0);
        mTextLine = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "text_line", 0);
        mLetterSpace = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "letter_space", 0);
        mLineSpace = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "line_space", 10);
        mTopSpace = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "top_space", 40);
        mBottomSpace = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "bottom_space", 40);
        mLeftRightSpace = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "left_right_space", 50);
        mTextColor = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "text_color_new", ContextCompat.getColor(mActivity, R.color.black));
        mSpeakTextColor = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "speak_text_color_new", ContextCompat.getColor(mActivity, R.color.red_a));
        mFirstTextColor = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "first_text_color_new", mTextColor);
        mFirstTextSize = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "first_text_size", mTextSize);
        mFirstLetterSpace = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "first_letter_space", mLetterSpace);
        mFirstLineSpace = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "first_line_space", mLineSpace);
        mTextDirection = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "text_direction", 0);
        tv_content.setTextSize(mTextSize);
        DeviceUtil.setTextBold(tv_content, mTextStyle);
        DeviceUtil.setTextLine(tv_content, mTextLine);
        DeviceUtil.setTextDirection(tv_content, mTextDirection);
        // Any exception from setTextColor is swallowed, leaving the previous colour in place.
        try {
            tv_content.setTextColor(mTextColor);
        } catch (Exception e) {
        }
        // Converts the stored tenths to em. For example, 3 becomes 0.3 em.
        tv_content.setLetterSpacing((float) mLetterSpace / 10);
        tv_content.setLineSpacing(DeviceUtil.dip2px(mActivity, mLineSpace), 1);
        // The left and right padding both use mLeftRightSpace, so the text block stays
        // horizontally centred within its padding.
        rl_content_layout.setPadding(DeviceUtil.dip2px(mActivity, mLeftRightSpace),
                DeviceUtil.dip2px(mActivity, mTopSpace),
                DeviceUtil.dip2px(mActivity, mLeftRightSpace),
                DeviceUtil.dip2px(mActivity, mBottomSpace));
        DeviceUtil.setTextFont(mActivity, tv_content, mTextFont);

        //外层背景图
        String bgPath = mActivity.sharedPreferences.getString(MARKET_TEXT + "_" + "OUT_bg_path", Constants.configModel.getDefaultMarketOutBg());
        int bgAlpha = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "OUT_bg_alpha", 0);
        Glide.with(this).load(bgPath).into(iv_bg_out);
        // The saved value is a transparency percentage from 0 to 100, turned into a 0–255 alpha.
        // For example, 0 gives 255 (opaque) and 30 gives (70 / 100) × 255 = 178.5, which truncates
        // to 178.
        iv_bg_out.setAlpha((int) ((100 - bgAlpha) / 100.0f * 255));

        //内层背景图
        String inBgPath = mActivity.sharedPreferences.getString(MARKET_TEXT + "_" + "IN_bg_path", Constants.configModel.getDefaultMarketInBg());
        int inBgAlpha = mActivity.sharedPreferences.getInt(MARKET_TEXT + "_" + "IN_bg_alpha", 0);
        Glide.with(this).load(inBgPath).into(iv_bg_in);
        iv_bg_in.setAlpha((int) ((100 - inBgAlpha) / 100.0f * 255));

        // Title keys are PREFIX_KEYWORD plus a suffix. The subtitle reads the same suffixes under
        // PREFIX_SUBTITLE.
        mKeywordFont = mActivity.sharedPreferences.getInt(PREFIX_KEYWORD + "_" + "key_text_font", 43);
        mKeWordTextSize = mActivity.sharedPreferences.getInt(PREFIX_KEYWORD + "_" + "keyword_text_size", 30);
        mKeywordTextColor = mActivity.sharedPreferences.getInt(PREFIX_KEYWORD + "_" + "key_text_color_new", ContextCompat.getColor(mActivity, R.color.text_color16));
        mKeywordStrokeSize = mActivity.sharedPreferences.getInt(PREFIX_KEYWORD + "_" + "stroke_size", 15);
        mKeywordStrokeColor = mActivity.sharedPreferences.getInt(PREFIX_KEYWORD + "_" + "stroke_color", ContextCompat.getColor(mActivity, R.color.black));
        mKeywordTextBgColor = mActivity.sharedPreferences.getInt(PREFIX_KEYWORD + "_" + "key_text_bg_color_new", ContextCompat.getColor(mActivity, R.color.transparent));
        mSubtitleFont = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_" + "key_text_font", 43);
        mSubtitleTextSize = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_" + "keyword_text_size", 15);
        mSubtitleTextColor = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_" + "key_text_color_new", ContextCompat.getColor(mActivity, R.color.text_color16));
        mSubtitleStrokeSize = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_" + "stroke_size", 6);
        mSubtitleStrokeColor = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_" + "stroke_color", ContextCompat.getColor(mActivity, R.color.black));
        mSubtitleTextBgColor = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_" + "key_text_bg_color_new", ContextCompat.getColor(mActivity, R.color.transparent));
        keyword = mActivity.sharedPreferences.getString(PREFIX_KEYWORD + "_" + "keyword_text", "");
        // The placeholder is shown only as text. It is never stored in keyword, so the dialogs
        // still see an empty title.
        tv_keyword.setText(TextUtils.isEmpty(keyword) ? "#请输入标题" : keyword);
        tv_keyword.setTextSize(mKeWordTextSize);
        tv_keyword.setTextColor(mKeywordTextColor);
        tv_keyword.setStrokeColor(mKeywordStrokeColor);
        tv_keyword.setStrokeWidth(mKeywordStrokeSize);
        tv_keyword.setBackgroundColor(mKeywordTextBgColor);
        tv_subtitle.setTextSize(mSubtitleTextSize);
        tv_subtitle.setTextColor(mSubtitleTextColor);
        tv_subtitle.setStrokeColor(mSubtitleStrokeColor);
        tv_subtitle.setStrokeWidth(mSubtitleStrokeSize);
        tv_subtitle.setBackgroundColor(mSubtitleTextBgColor);
        DeviceUtil.setTextFont(mActivity, tv_keyword, mKeywordFont);
        DeviceUtil.setTextFont(mActivity, tv_subtitle, mSubtitleFont);
        // A title_show of false always hides the title. When it is true, preview or locked mode
        // still hides an empty title so the placeholder never appears there.
        if (mActivity.sharedPreferences.getBoolean(PREFIX_KEYWORD + "_" + "title_show", true)) {
            tv_keyword.setVisibility(VISIBLE);
            if (isPreview || isLocked) {
                tv_keyword.setVisibility(TextUtils.isEmpty(keyword) ? GONE : VISIBLE);
            }
        } else {
            tv_keyword.setVisibility(GONE);
        }
        // While editing, the subtitle shows a fixed placeholder. In preview or locked mode its
        // text is left alone, since tv_subtitle is passed to MarketTextHelper in startScrollView.
        if (mActivity.sharedPreferences.getBoolean(PREFIX_SUBTITLE + "_" + "subtitle_show", true)) {
            tv_subtitle.setVisibility(VISIBLE);
            if (!(isPreview || isLocked)) {
                tv_subtitle.setText("字幕位置");
            }
        } else {
            tv_subtitle.setVisibility(GONE);
        }
    }

    /**
     * Inflates view_market_text into this FrameLayout and looks up the child views. It attaches
     * edit listeners only when the view is neither a preview nor locked, registers for EventBus
     * and places the title and subtitle.
     */
    protected void initView() {
        if (isActivityDestroy()) {
            return;
        }
        LayoutInflater.from(mActivity).inflate(R.layout.view_market_text, this);
        view_sticker = findViewById(R.id.view_sticker);
        iv_bg_out = findViewById(R.id.iv_bg_out);
        iv_bg_in = findViewById(R.id.iv_bg_in);
        tv_content = findViewById(R.id.tv_content);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_keyword = findViewById(R.id.tv_keyword);
        iv_water_mark = findViewById(R.id.iv_water_mark);
        tv_water_mark = findViewById(R.id.tv_water_mark);
        rl_content_layout = findViewById(R.id.rl_content_layout);
        tv_vip_mask_layout = findViewById(R.id.tv_vip_mask_layout);
        rl_save_album_layout = findViewById(R.id.rl_save_album_layout);
        if (!(isPreview || isLocked)) {
            // MyOnTouchListener receives the view, its preference prefix and a flag that is true
            // only for the title. Its callback opens the matching style dialog.
            tv_keyword.setOnTouchListener(new MyOnTouchListener(mActivity, tv_keyword, PREFIX_KEYWORD, true, o -> {
                showKeywordSettingDialog();
            }));
            tv_subtitle.setOnTouchListener(new MyOnTouchListener(mActivity, tv_subtitle, PREFIX_SUBTITLE, false, o -> {
                showSubtitleSettingDialog();
            }));
        }
        // The guard prevents a second registration if this view is filled again. onDestroy
        // performs the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Tapping the outer layout removes focus from the sticker view.
        rl_save_album_layout.setOnClickListener(v -> view_sticker.clearFocus());

        setTextLocalPosition();
    }

    /**
     * Positions the title from a saved "left，top" string, split on the full-width comma, with both
     * numbers parsed as floats and truncated. For example, "120.7，300.2" gives margins 120 and
     * 300. With nothing saved, the title is centred horizontally one quarter of the screen width
     * from the top (270 px on a 1080 px screen).
     */
    private void setTextLocalPosition() {
        //关键字位置
        String position = mActivity.sharedPreferences.getString(PREFIX_KEYWORD + "_" + "view_local_position", "");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_keyword.getLayoutParams();
        if (TextUtils.isEmpty(position)) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            tv_keyword.setLayoutParams(layoutParams);
            // These margins change the same LayoutParams object that was just set, so they take
            // effect at the next layout pass.
            layoutParams.setMargins(0, DeviceUtil.getScreenWidth(mActivity) / 4, 0, 0);
        } else {
            int leftMargin = (int) Float.parseFloat(position.split("，")[0]);
            int topMargin = (int) Float.parseFloat(position.split("，")[1]);
            layoutParams.setMargins(leftMargin, topMargin, 0, 0);
        }

        //字幕位置
        int subTitleMargin = mActivity.sharedPreferences.getInt(PREFIX_SUBTITLE + "_" + "view_local_position", -1);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tv_subtitle.getLayoutParams();
        if (subTitleMargin == -1) {
            int topMargin = DeviceUtil.getScreenWidth(mActivity) * 4 / 3 + DeviceUtil.dip2px(mActivity, 6);
            layoutParams2.setMargins(0, topMargin, 0, 0);
            tv_subtitle.setLayoutParams(layoutParams2);
        } else {
            layoutParams2.topMargin = subTitleMargin;
        }
    }

    /**
     * Opens the background music sheet scoped to MARKET_TEXT.
     */
    public void showMusicDialog() {
        BackMusicFragment.newInstance(MARKET_TEXT).show(mActivity.getSupportFragmentManager(), "");
    }

    /**
     * Opens the background picker scoped to MARKET_TEXT. The new choice is read by setData on the
     * next refresh.
     */
    public void showChangeBgDialog() {
        ChangeBgNewDialog.newInstance(MARKET_TEXT)
                .show(mActivity.getSupportFragmentManager(), "ChangeBgNewDialog");
    }

    /**
     * When a ratio is chosen, the callback resizes the content area first and then rebuilds, so
     * paging measures the new height.
     */
    public void showLayoutRatioDialog() {
        LayoutRatioDialog dialog = LayoutRatioDialog.newInstance(MARKET_TEXT, o -> {
            changeLayoutRatio();
            notifyDataSetChanged();
        });
        if (mActivity != null) {
            dialog.show(mActivity.getSupportFragmentManager(), "LayoutRatioDialog");
        }
    }

    /**
     * Opens the text editor with the current content, which may be null before anything is loaded.
     * The new text is expected to be read back from the sticker cache on a later refresh.
     */
    public void showEditContentDialog() {
        Intent intent = new Intent(getContext(), TextToVoiceNewActivity.class);
        intent.putExtra("fromMarket", true);
        intent.putExtra("prefix", MARKET_TEXT);
        intent.putExtra("content", mContent);
        getContext().startActivity(intent);
    }

    /**
     * Calls setData first so the tabs start from the saved values. Then it builds three tabs for
     * CommonSettingTextDialog: text input (one third of the screen height tall, with a title
     * hint), style, and font, all under PREFIX_KEYWORD with from set to 2.
     */
    public void showKeywordSettingDialog() {
        setData();
        List<TextStyleModel> tabList = new ArrayList<>();
        TextStyleModel textStyleModel1 = new TextStyleModel();
        textStyleModel1.setTabIndex(TextStyleModel.TAB_INPUT_KEYBOARD);
        textStyleModel1.setInputContent(keyword);
        textStyleModel1.setDialogHeight(DeviceUtil.getScreenHeight(mActivity) / 3);
        textStyleModel1.setHintContent("请输入标题");
        textStyleModel1.setPrefix(PREFIX_KEYWORD);
        textStyleModel1.setFrom(2);
        TextStyleModel textStyleModel2 = getKeywordStyleModel();
        TextStyleModel textStyleModel3 = new TextStyleModel();
        textStyleModel3.setTabIndex(TextStyleModel.TAB_TEXT_FONT);
        textStyleModel3.setTextFont(mKeywordFont);
        textStyleModel3.setPrefix(PREFIX_KEYWORD);
        textStyleModel3.setFrom(2);
        tabList.add(textStyleModel1);
        tabList.add(textStyleModel2);
        tabList.add(textStyleModel3);
        CommonSettingTextDialog.newInstance(tabList).show(mActivity.getSupportFragmentManager(), "showKeywordSettingDialog");
    }

    /**
     * The title style tab shows colour, size, stroke and background colour controls, filled from
     * the current title fields.
     */
    private TextStyleModel getKeywordStyleModel() {
        TextStyleModel textStyleModel2 = new TextStyleModel();
        textStyleModel2.setTabIndex(TextStyleModel.TAB_TEXT_STYLE);
        textStyleModel2.setFrom(2);
        textStyleModel2.setPrefix(PREFIX_KEYWORD);
        textStyleModel2.setTextSize(mKeWordTextSize);
        textStyleModel2.setTextColor(mKeywordTextColor);
        textStyleModel2.setTextStrokeSize(mKeywordStrokeSize);
        textStyleModel2.setTextStrokeColor(mKeywordStrokeColor);
        textStyleModel2.setTextBgColor(mKeywordTextBgColor);
        textStyleModel2.setShowTitle(true);
        textStyleModel2.setShowTextColor(true);
        textStyleModel2.setShowTextSizeBar(true);
        textStyleModel2.setShowTextStroke(true);
        textStyleModel2.setShowTextBgColor(true);
        return textStyleModel2;
    }

    /**
     * Like the title dialog but with only two tabs, style and font, under PREFIX_SUBTITLE. There
     * is no text input tab, because the subtitle text is not entered here.
     */
    public void showSubtitleSettingDialog() {
        setData();
        List<TextStyleModel> tabList = new ArrayList<>();
        TextStyleModel textStyleModel1 = getSubtitleStyleModel();
        TextStyleModel textStyleModel2 = new TextStyleModel();
        textStyleModel2.setTabIndex(TextStyleModel.TAB_TEXT_FONT);
        textStyleModel2.setTextFont(mSubtitleFont);
        textStyleModel2.setPrefix(PREFIX_SUBTITLE);
        textStyleModel2.setFrom(2);
        tabList.add(textStyleModel1);
        tabList.add(textStyleModel2);
        CommonSettingTextDialog.newInstance(tabList).show(mActivity.getSupportFragmentManager(), "showSubtitleSettingDialog");
    }

    /**
     * Unlike the title model, this one enables neither the background colour control nor
     * setShowTitle. It uses setShowSubtitle instead.
     */
    private TextStyleModel getSubtitleStyleModel() {
        TextStyleModel textStyleModel1 = new TextStyleModel();
        textStyleModel1.setTabIndex(TextStyleModel.TAB_TEXT_STYLE);
        textStyleModel1.setFrom(2);
        textStyleModel1.setPrefix(PREFIX_SUBTITLE);
        textStyleModel1.setTextSize(mSubtitleTextSize);
        textStyleModel1.setTextColor(mSubtitleTextColor);
        textStyleModel1.setTextStrokeSize(mSubtitleStrokeSize);
        textStyleModel1.setTextStrokeColor(mSubtitleStrokeColor);
        textStyleModel1.setTextBgColor(mSubtitleTextBgColor);
        textStyleModel1.setShowSubtitle(true);
        textStyleModel1.setShowTextColor(true);
        textStyleModel1.setShowTextSizeBar(true);
        textStyleModel1.setShowTextStroke(true);
        return textStyleModel1;
    }

    /**
     * The width is always the screen width, and the height follows the saved ratio type, which
     * defaults to RATIO_4_3_TYPE. For a 1080 px width: 3_4 gives 1440, 4_3 gives 810, 9_16 gives
     * 1920, 16_9 gives 607, 1_1 gives 1080 and 2_3 gives 1620. An unknown type keeps the current
     * size.
     */
    public void changeLayoutRatio() {
        // The literal key prefix equals MARKET_TEXT, so this reads the same entry that
        // LayoutRatioDialog writes under that prefix.
        int mLayoutType = mActivity.sharedPreferences.getInt("MARKET_TEXT" + "_" + "layout_type", LayoutRatioDialog.RATIO_4_3_TYPE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_content_layout.getLayoutParams();
        if (mLayoutType == LayoutRatioDialog.RATIO_3_4_TYPE) {
            layoutParams.width = DeviceUtil.getScreenWidth(mActivity) - DeviceUtil.dip2px(mActivity, 0);
            layoutParams.height = (int) (layoutParams.width * 4.0f / 3);
        } else if (mLayoutType == LayoutRatioDialog.RATIO_4_3_TYPE) {
            layoutParams.width = DeviceUtil.getScreenWidth(mActivity) - DeviceUtil.dip2px(mActivity, 0);
            layoutParams.height = (int) (layoutParams.width * 3.0f / 4);
        } else if (mLayoutType == LayoutRatioDialog.RATIO_9_16_TYPE) {
            layoutParams.width = DeviceUtil.getScreenWidth(mActivity) - DeviceUtil.dip2px(mActivity, 0);
            layoutParams.height = (int) (layoutParams.width * 16.0f / 9);
        } else if (mLayoutType == LayoutRatioDialog.RATIO_16_9_TYPE) {
            layoutParams.width = DeviceUtil.getScreenWidth(mActivity) - DeviceUtil.dip2px(mActivity, 0);
            layoutParams.height = (int) (layoutParams.width * 9.0f / 16);
        } else if (mLayoutType == LayoutRatioDialog.RATIO_1_1_TYPE) {
            layoutParams.width = DeviceUtil.getScreenWidth(mActivity) - DeviceUtil.dip2px(mActivity, 0);
            layoutParams.height = layoutParams.width;
        } else if (mLayoutType == LayoutRatioDialog.RATIO_2_3_TYPE) {
            layoutParams.width = DeviceUtil.getScreenWidth(mActivity) - DeviceUtil.dip2px(mActivity, 0);
            layoutParams.height = (int) (layoutParams.width * 3.0f / 2);
        }
        rl_content_layout.setLayoutParams(layoutParams);

        // The outer save area is always screen width by width × 16 / 9, whatever ratio is chosen.
        // For example, 1080 px becomes 1920 px.
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) rl_save_album_layout.getLayoutParams();
        layoutParams1.width = DeviceUtil.getScreenWidth(mActivity) - DeviceUtil.dip2px(mActivity, 0);
        layoutParams1.height = (int) (layoutParams1.width * 16.0f / 9);
        rl_save_album_layout.setLayoutParams(layoutParams1);
    }

    /**
     * Runs on the main thread for every ViewChangeEvent posted while registered, including those
     * this view's own dialogs post on each seek bar step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewChangeEvent(ViewChangeEvent event) {
        notifyDataSetChanged();
    }

    /**
     * Schedules a rebuild 200 ms later on a Handler bound to the calling thread's Looper. Calls
     * are not merged, so each one runs its own rebuild. The rebuild re-reads content from the
     * cache rather than trusting mContent, then refreshes the mask, clears the pages, reapplies
     * styles, resets the page size and re-pages the text.
     */
    public void notifyDataSetChanged() {
        if (isActivityDestroy()) {
            return;
        }
        new Handler().postDelayed(() -> {
            if (isActivityDestroy()) {
                return;
            }
            mContent = StickerCacheHelper.getInstance().getCacheMarketModel().getContent();
            tv_vip_mask_layout.setVisibility(!MainActivity.isVip && !TextUtils.isEmpty(mContent) ? VISIBLE : GONE);
            mContentLists.clear();
            setData();
            // Resetting to 0 together with the cleared list makes the layout listener measure the
            // page size again.
            this.mCurrentShowLine = 0;
            substringContent(mContent);
            // callBack fires right after the paging listener is registered, before that listener
            // has split the text into pages.
            if (!TextUtils.isEmpty(mContent) && callBack != null) {
                callBack.callBack(null);
            }
        }, 200);
    }

    /**
     * 每一页显示的行数
     */
    private int mCurrentShowLine;

    /**
     * Holds the pending layout listener so a new substringContent call can remove the old one
     * first, leaving at most one paging pass queued.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mPagingListener;

    /**
     * Sets the text and waits for the next global layout to measure it. The one-shot listener
     * works out lines per page, cuts the text into pages, shows the first page with the chosen
     * style and starts the preview.
     */
    private void substringContent(final String str) {
        if (isActivityDestroy()) {
            return;
        }
        tv_content.setTextSize(mTextSize);
        tv_content.setText(str);
        if (mPagingListener != null) {
            tv_content.getViewTreeObserver().removeOnGlobalLayoutListener(mPagingListener);
        }
        tv_content.getViewTreeObserver().addOnGlobalLayoutListener(mPagingListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (isActivityDestroy()) {
                        return;
                    }
                    // Removed first so the pass runs once; the pages must not be rebuilt on every
                    // later layout.
                    tv_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Layout layout = tv_content.getLayout();
                    // After a refresh the list is empty, so the page size is measured. It starts
                    // as the layout line at the bottom of the visible area. If the view's height
                    // divided by line height, minus 3, is positive and the text fits within it,
                    // that count is used instead. For example, 600 px / 40 px − 3 = 12, so 10
                    // lines of text gives 12 lines per page.
                    if (mContentLists.size() <= 1) {
                        int height2 = tv_content.getMeasuredHeight();
                        int charHeight = tv_content.getLineHeight();
                        int viewHeight = tv_content.getHeight();
                        int offset = tv_content.getScrollY();
                        mCurrentShowLine = layout.getLineForVertical(viewHeight + offset);
                        int showLine = (height2 / charHeight) - 3;
                        if (showLine > 0) {
                            if (tv_content.getLineCount() <= showLine) {
                                mCurrentShowLine = showLine;
                            }
                        }
                    }
                    // The total line count comes from TextLineCountHelper, measured at the screen
                    // width minus the content padding.
                    int totalLine = TextLineCountHelper.getTextViewLines(tv_content, DeviceUtil.getScreenWidth(mActivity) - rl_content_layout.getPaddingStart() - rl_content_layout.getPaddingEnd());
                    String content = layout.getText().toString();
                    // Text that fits becomes one page. Otherwise it is cut into full pages plus a
                    // remainder page. For example, 25 lines at 12 per page gives pages [0,12),
                    // [12,24) and [24,25). If the page size is 0 while totalLine is positive, the
                    // division throws, and the catch below ends the pass with no pages.
                    if (totalLine <= mCurrentShowLine) {
                        addPageContent(content, layout, 0, totalLine);
                    } else {
                        int eachPageNum = (totalLine / mCurrentShowLine);
                        int yushu = (totalLine % mCurrentShowLine);
                        for (int i = 0; i < eachPageNum; i++) {
                            addPageContent(content, layout, i * mCurrentShowLine, (i + 1) * mCurrentShowLine);
                        }
                        if (yushu != 0) {
                            addPageContent(content, layout, eachPageNum * mCurrentShowLine, eachPageNum * mCurrentShowLine + yushu);
                        }
                    }

                    // Only the first page is put on screen here, with bold, italic or normal
                    // spanning its whole length. With no pages, get(0) throws and the catch skips
                    // the preview.
                    SpannableStringBuilder spannableString = new SpannableStringBuilder();
                    spannableString.append(mContentLists.get(0));
                    int mTextStyleTemp = (mTextStyle == 1 ? Typeface.BOLD : (mTextStyle == 2 ? Typeface.ITALIC : Typeface.NORMAL));
                    spannableString.setSpan(new StyleSpan(mTextStyleTemp), 0, mContentLists.get(0).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_content.getPaint().setAntiAlias(true);
                    PartTextHelper.getInstance().setPartTextView(tv_content, spannableString);
                    // In preview mode, the prepared step starts the mixture player if it exists;
                    // otherwise it forwards to preparedCallback. The complete step always forwards
                    // to completeCallback and then stops the background music.
                    startScrollView(o -> {
                        if (isPreview) {
                            if (AudioPlayMixtureInstance.getInstance().mediaPlayer != null) {
                                AudioPlayMixtureInstance.getInstance().mediaPlayer.start();
                            }
                        } else {
                            if (preparedCallback != null) {
                                preparedCallback.callBack(null);
                            }
                        }
                    }, o -> {
                        if (completeCallback != null) {
                            completeCallback.callBack(null);
                        }
                        AudioPlayBackMusicInstance.getInstance().stopAudio();
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Passes the cached voice and subtitle paths, the page list, the style, the content view and
     * the subtitle view to MarketTextHelper, together with the two step callbacks.
     */
    private void startScrollView(ICallBack preparedCallback, ICallBack completeCallback) {
        if (isActivityDestroy()) {
            return;
        }
        MarketTextHelper.getInstance().previewMarketText(mActivity, StickerCacheHelper.getInstance().getCacheMarketModel().getVoicePath(),
                StickerCacheHelper.getInstance().getCacheMarketModel().getSubtitlePath(),
                mContentLists, mTextStyle, tv_content, tv_subtitle, preparedCallback, completeCallback);
    }

    /**
     * Joins layout lines from start up to but not including end, using the layout's character
     * offsets. Line ends keep their trailing newline, so page text keeps its original breaks.
     * Pages that are blank after trimming are dropped.
     */
    private void addPageContent(String content, Layout layout, int start, int end) {
        if (isActivityDestroy()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            sb.append(content.substring(layout.getLineStart(i), layout.getLineEnd(i)));
        }
        if (!TextUtils.isEmpty(sb.toString().trim())) {
            mContentLists.add(sb.toString());
        }
    }

    /**
     * The host should call this when it is destroyed. It stops the mixture audio, releases
     * MarketTextHelper and unregisters from EventBus, so events no longer reach this view.
     * Exceptions from any of these steps are swallowed.
     */
    public void onDestroy() {
        try {
            AudioPlayMixtureInstance.getInstance().stopAudio();
            MarketTextHelper.getInstance().onDestroy();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hands the watermark views and prefix to WaterMarkSettingDialog. The dismiss listener does
     * nothing, and onResume re-reads the watermark settings.
     */
    public void showWaterMarkDialog() {
        new WaterMarkSettingDialog(mActivity, iv_water_mark, tv_water_mark, MARKET_TEXT).setOnDismissListener(dialog -> {
        });
    }

    /**
     * Builds a bottom-anchored dialog for text colour, reading colour, alignment, bold and italic,
     * underline and strike-through, size, spacing and font. Each control saves its value under
     * MARKET_TEXT and then either posts a ViewChangeEvent or calls notifyDataSetChanged, so the
     * card rebuilds from the saved settings.
     */
    public void showTextSettingDialog() {
        Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.dialog_text_setting);
        dialog.setTitle("Custom Dialog");
        Window window = dialog.getWindow();
        // Shown before the window attributes are changed. The width is then set to the full
        // display width in pixels, with a transparent window background.
        dialog.show();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        window.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        CommonColorView common_color_view = dialog.findViewById(R.id.view_common_color);
        // Colour picks are saved and broadcast as events, so onViewChangeEvent performs the
        // refresh.
        common_color_view.fillView(mActivity, mTextColor, o -> {
            ColorModel item = (ColorModel) o;
            mActivity.saveSharedPreferences("text_color_new", MARKET_TEXT, item.color);
            EventBus.getDefault().post(new ViewChangeEvent());
        });

        CommonColorView common_color_view1 = dialog.findViewById(R.id.view_common_speak_text_color);
        common_color_view1.setVisibility(VISIBLE);
        common_color_view1.setTitleText("朗读颜色：");
        common_color_view1.fillView(mActivity, mSpeakTextColor, o -> {
            ColorModel item = (ColorModel) o;
            mActivity.saveSharedPreferences("speak_text_color_new", MARKET_TEXT, item.color);
            EventBus.getDefault().post(new ViewChangeEvent());
        });

        TextView tv_text_size = dialog.findViewById(R.id.tv_text_size);
        SeekBar sb_text_size = dialog.findViewById(R.id.sb_text_size);
        ImageView iv_cuti = dialog.findViewById(R.id.iv_cuti);
        ImageView iv_xieti = dialog.findViewById(R.id.iv_xieti);
        ImageView iv_underline = dialog.findViewById(R.id.iv_underline);
        ImageView iv_middleline = dialog.findViewById(R.id.iv_middleline);

        RadioGroup rg_direction = dialog.findViewById(R.id.rg_direction);
        RadioButton rb_left = dialog.findViewById(R.id.rb_left);
        RadioButton rb_middle = dialog.findViewById(R.id.rb_middle);
        RadioButton rb_right = dialog.findViewById(R.id.rb_right);
        // A direction outside 0–2 leaves no radio button checked.
        if (mTextDirection == 0) {
            rb_left.setChecked(true);
        } else if (mTextDirection == 1) {
            rb_middle.setChecked(true);
        } else if (mTextDirection == 2) {
            rb_right.setChecked(true);
        }
        // The field is updated at once, saved, and followed by a rebuild, which reapplies the
        // alignment through setData.
        rg_direction.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rb_left.getId()) {
                mTextDirection = 0;
            } else if (checkedId == rb_middle.getId()) {
                mTextDirection = 1;
            } else if (checkedId == rb_right.getId()) {
                mTextDirection = 2;
            }
            mActivity.saveSharedPreferences("text_direction", MARKET_TEXT, mTextDirection);
            notifyDataSetChanged();
        });

        tv_text_size.setText(String.valueOf(mTextSize));
        sb_text_size.setProgress(mTextSize);
        // Highlights match mTextStyle. Bold and italic are exclusive, so at most one is marked.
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
        // Tapping the active line style clears it to 0. Tapping the other one switches to it and
        // un-highlights its sibling, so at most one line style is ever active.
        iv_underline.setOnClickListener(v -> {
            if (mTextLine == 1) {
                mTextLine = 0;
                mActivity.saveSharedPreferences("text_line", MARKET_TEXT, 0);
                iv_underline.setBackgroundResource(R.color.transparent);
            } else {
                mTextLine = 1;
                mActivity.saveSharedPreferences("text_line", MARKET_TEXT, 1);
                iv_underline.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_middleline.setBackgroundResource(R.color.transparent);
            notifyDataSetChanged();
        });
        iv_middleline.setOnClickListener(v -> {
            if (mTextLine == 2) {
                mTextLine = 0;
                mActivity.saveSharedPreferences("text_line", MARKET_TEXT, 0);
                iv_middleline.setBackgroundResource(R.color.transparent);
            } else {
                mTextLine = 2;
                mActivity.saveSharedPreferences("text_line", MARKET_TEXT, 2);
                iv_middleline.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_underline.setBackgroundResource(R.color.transparent);
            notifyDataSetChanged();
        });
        // Same toggle rule as the line buttons: bold and italic replace each other, and tapping
        // the active one returns to normal.
        iv_cuti.setOnClickListener(v -> {
            if (mTextStyle == 1) {
                mTextStyle = 0;
                mActivity.saveSharedPreferences("text_style", MARKET_TEXT, 0);
                iv_cuti.setBackgroundResource(R.color.transparent);
            } else {
                mTextStyle = 1;
                mActivity.saveSharedPreferences("text_style", MARKET_TEXT, 1);
                iv_cuti.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_xieti.setBackgroundResource(R.color.transparent);
            notifyDataSetChanged();
        });
        iv_xieti.setOnClickListener(v -> {
            if (mTextStyle == 2) {
                mTextStyle = 0;
                mActivity.saveSharedPreferences("text_style", MARKET_TEXT, 0);
                iv_xieti.setBackgroundResource(R.color.transparent);
            } else {
                mTextStyle = 2;
                mActivity.saveSharedPreferences("text_style", MARKET_TEXT, 2);
                iv_xieti.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_cuti.setBackgroundResource(R.color.transparent);
            notifyDataSetChanged();
        });

        // Every progress step saves the size and posts an event, which queues a delayed rebuild.
        // Releasing the bar queues one more. mTextSize itself changes only when setData re-reads
        // it.
        sb_text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_text_size.setText(String.valueOf(progress));
                mActivity.saveSharedPreferences("text_size", MARKET_TEXT, progress);
                EventBus.getDefault().post(new ViewChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });

        TextView tv_letter_spacing = dialog.findViewById(R.id.tv_letter_spacing);
        SeekBar sb_letter_spacing = dialog.findViewById(R.id.sb_letter_spacing);
        tv_letter_spacing.setText(String.valueOf(mLetterSpace));
        sb_letter_spacing.setProgress(mLetterSpace);
        sb_letter_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applied to the view immediately for live feedback, in tenths of an em. For
                // example, 4 becomes 0.4 em. The saved value is picked up on rebuild.
                tv_content.setLetterSpacing((float) progress / 10);
                tv_letter_spacing.setText(String.valueOf(progress));
                mActivity.saveSharedPreferences("letter_space", MARKET_TEXT, progress);
                EventBus.getDefault().post(new ViewChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });

        TextView tv_line_spacing = dialog.findViewById(R.id.tv_line_spacing);
        SeekBar sb_line_spacing = dialog.findViewById(R.id.sb_line_spacing);
        // Caps the extra line spacing at 20 dp.
        sb_line_spacing.setMax(20);
        tv_line_spacing.setText(String.valueOf(mLineSpace));
        sb_line_spacing.setProgress(mLineSpace);
        sb_line_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_line_spacing.setText(String.valueOf(progress));
                mActivity.saveSharedPreferences("line_space", MARKET_TEXT, progress);
                EventBus.getDefault().post(new ViewChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });

        TextView tv_left_right_space = dialog.findViewById(R.id.tv_left_right_space);
        SeekBar sb_left_right_space = dialog.findViewById(R.id.sb_left_right_space);
        tv_left_right_space.setText(String.valueOf(mLeftRightSpace));
        // The three spacing bars move in steps of 10 dp. The bar holds the stored value divided by
        // 10 and saves progress × 10. For example, 45 shows progress 4, and moving to 5 saves 50.
        sb_left_right_space.setProgress((int) (mLeftRightSpace / 10f));
        sb_left_right_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = 10 * progress;
                tv_left_right_space.setText(String.valueOf(progress));
                mActivity.saveSharedPreferences("left_right_space", MARKET_TEXT, progress);
                EventBus.getDefault().post(new ViewChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });

        TextView tv_top_space = dialog.findViewById(R.id.tv_top_space);
        SeekBar sb_top_space = dialog.findViewById(R.id.sb_top_space);
        tv_top_space.setText(String.valueOf(mTopSpace));
        sb_top_space.setProgress((int) (mTopSpace / 10f));
        sb_top_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = 10 * progress;
                tv_top_space.setText(String.valueOf(progress));
                mActivity.saveSharedPreferences("top_space", MARKET_TEXT, progress);
                EventBus.getDefault().post(new ViewChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });

        TextView tv_bottom_space = dialog.findViewById(R.id.tv_bottom_space);
        SeekBar sb_bottom_space = dialog.findViewById(R.id.sb_bottom_space);
        tv_bottom_space.setText(String.valueOf(mBottomSpace));
        sb_bottom_space.setProgress((int) (mBottomSpace / 10f));
        sb_bottom_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = 10 * progress;
                tv_bottom_space.setText(String.valueOf(progress));
                mActivity.saveSharedPreferences("bottom_space", MARKET_TEXT, progress);
                EventBus.getDefault().post(new ViewChangeEvent());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });

        // Looks up the current font by id in ResourceManager.fontModels to label the font row. If
        // none matches, a new TextFontModel is used instead.
        LinearLayout ll_font_layout = dialog.findViewById(R.id.ll_font_layout);
        TextView tv_font = dialog.findViewById(R.id.tv_font);
        TextFontModel textFontItem = null;
        for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
            if (ResourceManager.fontModels.get(i).id == mTextFont) {
                textFontItem = ResourceManager.fontModels.get(i);
                break;
            }
        }
        if (textFontItem != null) {
            DeviceUtil.setTextFont(mActivity, tv_font, textFontItem.id);
            tv_font.setText(textFontItem.name);
        } else {
            textFontItem = new TextFontModel();
        }
        DeviceUtil.setTextFont(mActivity, tv_font, textFontItem.id);
        tv_font.setText(textFontItem.name);
        // The font is looked up again on each click, because mTextFont may have changed since the
        // dialog opened. The chosen font is saved, stored in mTextFont, shown on the label and
        // followed by a rebuild.
        ll_font_layout.setOnClickListener(v -> {
            TextFontModel textFontItem1 = new TextFontModel();
            for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
                if (ResourceManager.fontModels.get(i).id == mTextFont) {
                    textFontItem1 = ResourceManager.fontModels.get(i);
                    break;
                }
            }
            new TextFontDialog(mActivity, textFontItem1, o -> {
                TextFontModel item = (TextFontModel) o;
                mActivity.saveSharedPreferences("text_font", MARKET_TEXT, item.id);
                mTextFont = item.id;
                DeviceUtil.setTextFont(mActivity, tv_font, item.id);
                tv_font.setText(item.name);
                notifyDataSetChanged();
            }).show();
        });
    }

    public StickerView getView_sticker() {
        return view_sticker;
    }

    /**
     * Returns the content loaded by the last rebuild or draft restore. It is null before any
     * content has been read.
     */
    public String getContent() {
        return mContent;
    }

    /**
     * True before fillView has set mActivity and once the activity is finishing or destroyed. Most
     * methods check it and return early.
     */
    private boolean isActivityDestroy() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    /**
     * Set through setCallBack. preparedCallback runs only when the view is not a preview;
     * completeCallback runs at every completion.
     */
    private ICallBack preparedCallback;
    private ICallBack completeCallback;

    public void setCallBack(ICallBack preparedCallback, ICallBack completeCallback) {
        this.preparedCallback = preparedCallback;
        this.completeCallback = completeCallback;
    }

    /**
     * Called after each rebuild that finds non-empty content.
     */
    private ICallBack callBack;

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * VIP mask found in initView. It is shown only when the user is not VIP and there is content.
     */
    protected RelativeLayout tv_vip_mask_layout;
    /**
     * Set by fillView before initView. Either flag disables touch editing and hides an empty
     * title.
     */
    private boolean isPreview;
    private boolean isLocked;

    /**
     * Re-reads the watermark settings so changes made while this screen was in the background
     * appear when it resumes.
     */
    public void onResume() {
        //水印
        WaterMarkSettingDialog.initWaterMarkView(mActivity, iv_water_mark, tv_water_mark, MARKET_TEXT);
    }
}
