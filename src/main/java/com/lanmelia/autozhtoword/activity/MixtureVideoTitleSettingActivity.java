/*
 * Lets the user preview and adjust how a title line and a subtitle line sit over a video frame at
 * a chosen aspect ratio, storing every choice in shared preferences under keys built from the
 * "prefix" intent extra. initData derives the two key prefixes that initView, setData and the
 * dialogs all read, so it has to run before them. initView wires the views, sizes the preview once
 * layout has measured it and restores the saved text positions. Tapping a text or its settings row
 * calls setData to reload the stored style and then opens a CommonSettingTextDialog built from
 * TextStyleModel tabs. A ViewChangeEvent makes setData re-apply the stored style to the preview.
 */
package com.lanmelia.autozhtoword.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.TextStyleModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.view.MixtureVideoView;
import com.lanmelia.autozhtoword.view.MyOnTouchListener;
import com.lanmelia.autozhtoword.view.OutlinedTextView;
import com.lanmelia.autozhtoword.view.dialog.CommonSettingTextDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MixtureVideoTitleSettingActivity extends BaseActivity {

    //preferencesName
    private String prefix;
    /**
     * Title keys are prefix + "_keyword"; with prefix "mix" the title size is read from
     * "mix_keyword_keyword_text_size".
     */
    private String PREFIX_KEYWORD;
    private String PREFIX_SUBTITLE;

    //宽度
    private int bgWidth;

    /**
     * Last saved title text; when it is empty the preview shows a placeholder and the input tab
     * starts empty.
     */
    private String keyword;

    //标题
    private int mKeWordTextSize = 20;
    /**
     * These initial values hold only until setData runs, which replaces them with its own
     * preference defaults (font 43, size 30, stroke 15 for the title).
     */
    private int mKeywordFont = 52;
    private int mKeywordTextColor;
    private int mKeywordTextBgColor;
    private int mKeywordStrokeColor;
    private int mKeywordStrokeSize = 8;

    //字幕
    private int mSubtitleTextSize = 30;
    /**
     * Replaced the same way by setData, whose subtitle defaults are size 20, stroke 6 and font 43.
     */
    private int mSubtitleFont = 52;
    private int mSubtitleTextColor;
    private int mSubtitleTextBgColor;
    private int mSubtitleStrokeColor;
    private int mSubtitleStrokeSize = 8;

    /**
     * setVideoRatio gives one of these the selected background when its index matches a known
     * ratio.
     */
    private TextView tv_ratio_9_16, tv_ratio_16_9, tv_ratio_1_1, tv_ratio_3_4, tv_ratio_4_3;
    /**
     * Preview frame whose width is bgWidth and whose height follows the chosen ratio.
     */
    private ImageView iv_bg;
    private OutlinedTextView tv_keyword, tv_subtitle;

    @Override
    protected int getLayout() {
        return R.layout.activity_mixture_video_title_setting;
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected void initData() {
        prefix = getIntent().getStringExtra("prefix");
        PREFIX_KEYWORD = prefix + "_keyword";
        PREFIX_SUBTITLE = prefix + "_subtitle";
    }

    @Override
    protected void initView() {
        tv_title.setText("标题字幕设置");

        iv_bg = findViewById(R.id.iv_bg);

        tv_keyword = findViewById(R.id.tv_keyword);
        tv_subtitle = findViewById(R.id.tv_subtitle);

        tv_ratio_9_16 = findViewById(R.id.tv_ratio_9_16);
        tv_ratio_16_9 = findViewById(R.id.tv_ratio_16_9);
        tv_ratio_1_1 = findViewById(R.id.tv_ratio_1_1);
        tv_ratio_3_4 = findViewById(R.id.tv_ratio_3_4);
        tv_ratio_4_3 = findViewById(R.id.tv_ratio_4_3);

        // Each button resizes the preview frame and saves its ratio index.
        tv_ratio_9_16.setOnClickListener(view -> setVideoRatio(MixtureVideoView.RATIO_9_16));
        tv_ratio_16_9.setOnClickListener(view -> setVideoRatio(MixtureVideoView.RATIO_16_9));
        tv_ratio_1_1.setOnClickListener(view -> setVideoRatio(MixtureVideoView.RATIO_1_1));
        tv_ratio_3_4.setOnClickListener(view -> setVideoRatio(MixtureVideoView.RATIO_3_4));
        tv_ratio_4_3.setOnClickListener(view -> setVideoRatio(MixtureVideoView.RATIO_4_3));

        LinearLayout ll_keyword_setting = findViewById(R.id.ll_keyword_setting);
        LinearLayout ll_subtitle_setting = findViewById(R.id.ll_subtitle_setting);

        RelativeLayout rl_content_layout = findViewById(R.id.rl_content_layout);


        // Deferred with post so the container has been measured; its width becomes height * 9 / 16
        // (a 1600 px height gives 900), and screen width / preview width is saved as video_scale
        // (1080 / 900 = 1.2).
        rl_content_layout.post(() -> {

            ViewGroup.LayoutParams textureLayoutParams = rl_content_layout.getLayoutParams();
            int bgWidth = rl_content_layout.getMeasuredHeight() * 9 / 16;
            textureLayoutParams.width = bgWidth;
            // The local bgWidth shadows the field, so the result is copied into the field that
            // setVideoRatio reads.
            MixtureVideoTitleSettingActivity.this.bgWidth = textureLayoutParams.width;
            rl_content_layout.setLayoutParams(textureLayoutParams);

            //保存屏幕宽度与预览宽度的比例 video_scale
            saveSharedPreferences("video_scale", prefix, (float) DeviceUtil.getScreenWidth(MixtureVideoTitleSettingActivity.this) / this.bgWidth);

            // Restores the saved ratio (default 9:16) only after bgWidth is set, because
            // setVideoRatio derives the frame size from it.
            int ratio = sharedPreferences.getInt(prefix + "_video_ratio", MixtureVideoView.RATIO_9_16);
            setVideoRatio(ratio);
        });


        // Both the text and its settings row open the same dialog.
        tv_keyword.setOnClickListener(view -> showKeywordSettingDialog());
        ll_keyword_setting.setOnClickListener(view -> showKeywordSettingDialog());

        tv_subtitle.setOnClickListener(view -> showSubtitleSettingDialog());
        ll_subtitle_setting.setOnClickListener(view -> showSubtitleSettingDialog());


        // The touch listener gets the title key prefix, and its callback opens the title dialog
        // just as a click does.
        tv_keyword.setOnTouchListener(new MyOnTouchListener(this, tv_keyword, PREFIX_KEYWORD, true, o -> {
            showKeywordSettingDialog();
        }));

        tv_subtitle.setOnTouchListener(new MyOnTouchListener(this, tv_subtitle, PREFIX_SUBTITLE, false, o -> {
            showSubtitleSettingDialog();
        }));


        CheckBox cb_keyword = findViewById(R.id.cb_keyword);
        CheckBox cb_subtitle = findViewById(R.id.cb_subtitle);

        // Visibility defaults to shown; GONE also takes the view out of the layout.
        boolean showKeyword = sharedPreferences.getBoolean(prefix + "_show_keyword", true);
        cb_keyword.setChecked(showKeyword);
        tv_keyword.setVisibility(showKeyword ? View.VISIBLE : View.GONE);

        // Attached after setChecked, so restoring the saved state does not write it back.
        cb_keyword.setOnCheckedChangeListener((compoundButton, b) -> {
            saveSharedPreferences("show_keyword", prefix, b);
            tv_keyword.setVisibility(b ? View.VISIBLE : View.GONE);
        });

        boolean showSubtitle = sharedPreferences.getBoolean(prefix + "_show_subtitle", true);
        tv_subtitle.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
        cb_subtitle.setChecked(showSubtitle);
        // Registered after setChecked for the same reason as the title listener.
        cb_subtitle.setOnCheckedChangeListener((compoundButton, b) -> {
            saveSharedPreferences("show_subtitle", prefix, b);
            tv_subtitle.setVisibility(b ? View.VISIBLE : View.GONE);
        });

        // Runs after the views are found because it edits their existing RelativeLayout params.
        setTextLocalPosition();
    }

    /**
     * The title position is stored as a string "x，y" split on a full-width comma, while the
     * subtitle stores only an int top margin. When nothing is stored the title is centred
     * horizontally 50 dp from the top, and a subtitle value of -1 means it is centred in the
     * parent.
     */
    private void setTextLocalPosition() {
        String keyWordViewLocalPosition = sharedPreferences.getString(PREFIX_KEYWORD + "_view_local_position", "");
        RelativeLayout.LayoutParams keywordLayoutParams = (RelativeLayout.LayoutParams) tv_keyword.getLayoutParams();
        if (TextUtils.isEmpty(keyWordViewLocalPosition)) {
            keywordLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tv_keyword.setLayoutParams(keywordLayoutParams);
            keywordLayoutParams.setMargins(0, DeviceUtil.dip2px(this, 50), 0, 0);
        } else {
            // The floats are truncated: "120.5，300.0" gives a left margin of 120 and a top margin
            // of 300. A string without the full-width comma throws here.
            keywordLayoutParams.setMargins((int) Float.parseFloat(keyWordViewLocalPosition.split("，")[0]), (int) Float.parseFloat(keyWordViewLocalPosition.split("，")[1]), 0, 0);
        }

        int subTitleTop = sharedPreferences.getInt(PREFIX_SUBTITLE + "_view_local_position", -1);
        RelativeLayout.LayoutParams subTitleLayoutParams = (RelativeLayout.LayoutParams) tv_subtitle.getLayoutParams();
        if (subTitleTop == -1) {
            subTitleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_subtitle.setLayoutParams(subTitleLayoutParams);
        } else {
            subTitleLayoutParams.topMargin = subTitleTop;
        }
    }

    /**
     * Clears all five highlights, then sizes the frame from bgWidth with integer division. With
     * width 900 the heights are 1600 for 9:16, 506 for 16:9, 900 for 1:1, 1200 for 3:4 and 675 for
     * 4:3. An unknown index keeps the old height and highlights nothing, but it is still saved.
     */
    private void setVideoRatio(int index) {
        ViewGroup.LayoutParams layoutParams = iv_bg.getLayoutParams();
        layoutParams.width = bgWidth;
        tv_ratio_9_16.setBackgroundResource(R.drawable.shape_ratio_unselect_bg);
        tv_ratio_16_9.setBackgroundResource(R.drawable.shape_ratio_unselect_bg);
        tv_ratio_1_1.setBackgroundResource(R.drawable.shape_ratio_unselect_bg);
        tv_ratio_3_4.setBackgroundResource(R.drawable.shape_ratio_unselect_bg);
        tv_ratio_4_3.setBackgroundResource(R.drawable.shape_ratio_unselect_bg);
        if (index == MixtureVideoView.RATIO_9_16) {
            tv_ratio_9_16.setBackgroundResource(R.drawable.shape_ratio_select_bg);
            layoutParams.height = layoutParams.width * 16 / 9;
        } else if (index == MixtureVideoView.RATIO_16_9) {
            tv_ratio_16_9.setBackgroundResource(R.drawable.shape_ratio_select_bg);
            layoutParams.height = layoutParams.width * 9 / 16;
        } else if (index == MixtureVideoView.RATIO_1_1) {
            tv_ratio_1_1.setBackgroundResource(R.drawable.shape_ratio_select_bg);
            layoutParams.height = layoutParams.width;
        } else if (index == MixtureVideoView.RATIO_3_4) {
            tv_ratio_3_4.setBackgroundResource(R.drawable.shape_ratio_select_bg);
            layoutParams.height = layoutParams.width * 4 / 3;
        } else if (index == MixtureVideoView.RATIO_4_3) {
            tv_ratio_4_3.setBackgroundResource(R.drawable.shape_ratio_select_bg);
            layoutParams.height = layoutParams.width * 3 / 4;
        }

        iv_bg.setLayoutParams(layoutParams);

        // The saved ratio is read back at startup from prefix + "_video_ratio".
        saveSharedPreferences("video_ratio", prefix, index);
    }

    /**
     * Reloads every style value from preferences and applies it to both preview texts, setting the
     * font last through DeviceUtil.setTextFont. Only the title text is set here; the subtitle
     * keeps its layout text.
     */
    @Override
    public void setData() {
        mKeywordFont = sharedPreferences.getInt(PREFIX_KEYWORD + "_key_text_font", 43);
        mKeWordTextSize = sharedPreferences.getInt(PREFIX_KEYWORD + "_keyword_text_size", 30);
        mKeywordTextColor = sharedPreferences.getInt(PREFIX_KEYWORD + "_key_text_color_new", ContextCompat.getColor(this, R.color.black));
        mKeywordStrokeSize = sharedPreferences.getInt(PREFIX_KEYWORD + "_stroke_size", 15);
        mKeywordStrokeColor = sharedPreferences.getInt(PREFIX_KEYWORD + "_stroke_color", ContextCompat.getColor(this, R.color.white));
        mKeywordTextBgColor = sharedPreferences.getInt(PREFIX_KEYWORD + "_key_text_bg_color_new", ContextCompat.getColor(this, R.color.transparent));

        mSubtitleFont = sharedPreferences.getInt(PREFIX_SUBTITLE + "_key_text_font", 43);
        mSubtitleTextSize = sharedPreferences.getInt(PREFIX_SUBTITLE + "_keyword_text_size", 20);
        mSubtitleTextColor = sharedPreferences.getInt(PREFIX_SUBTITLE + "_key_text_color_new", ContextCompat.getColor(this, R.color.black));
        mSubtitleStrokeSize = sharedPreferences.getInt(PREFIX_SUBTITLE + "_stroke_size", 6);
        mSubtitleStrokeColor = sharedPreferences.getInt(PREFIX_SUBTITLE + "_stroke_color", ContextCompat.getColor(this, R.color.white));
        mSubtitleTextBgColor = sharedPreferences.getInt(PREFIX_SUBTITLE + "_key_text_bg_color_new", ContextCompat.getColor(this, R.color.transparent));

        keyword = sharedPreferences.getString(PREFIX_KEYWORD + "_keyword_text", "");
        // An empty stored title shows a placeholder hint instead.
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

        DeviceUtil.setTextFont(this, tv_keyword, mKeywordFont);
        DeviceUtil.setTextFont(this, tv_subtitle, mSubtitleFont);
    }

    /**
     * setData runs first so the tabs carry the stored values rather than stale fields. The tabs
     * are added in this order: text input (one third of the screen height, so 2400 px gives 800),
     * style, then font. Every tab is tagged with from 2 and the title prefix.
     */
    private void showKeywordSettingDialog() {
        setData();

        List<TextStyleModel> textStyleModels = new ArrayList<>();

        TextStyleModel textStyleModel = new TextStyleModel();
        textStyleModel.setTabIndex(TextStyleModel.TAB_INPUT_KEYBOARD);
        textStyleModel.setInputContent(keyword);
        textStyleModel.setDialogHeight(DeviceUtil.getScreenHeight(this) / 3);
        textStyleModel.setHintContent("请输入标题");
        textStyleModel.setPrefix(PREFIX_KEYWORD);
        textStyleModel.setFrom(2);

        TextStyleModel textStyleModel2 = getKeywordStyleModel();

        TextStyleModel textStyleModel3 = new TextStyleModel();
        textStyleModel3.setTabIndex(TextStyleModel.TAB_TEXT_FONT);
        textStyleModel3.setTextFont(mKeywordFont);
        textStyleModel3.setPrefix(PREFIX_KEYWORD);
        textStyleModel3.setFrom(2);

        textStyleModels.add(textStyleModel);
        textStyleModels.add(textStyleModel2);
        textStyleModels.add(textStyleModel3);

        CommonSettingTextDialog commonSettingTextDialog = CommonSettingTextDialog.newInstance(textStyleModels);
        commonSettingTextDialog.show(getSupportFragmentManager(), "showKeywordSettingDialog");
    }

    /**
     * Unlike the subtitle style tab, this one also enables the background-colour control.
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
        textStyleModel2.setShowTextColor(true);
        textStyleModel2.setShowTextSizeBar(true);
        textStyleModel2.setShowTextStroke(true);
        textStyleModel2.setShowTextBgColor(true);
        return textStyleModel2;
    }

    /**
     * Builds the same way as the title dialog, but with only the style and font tabs; there is no
     * text input tab.
     */
    private void showSubtitleSettingDialog() {
        setData();

        List<TextStyleModel> textStyleModels = new ArrayList<>();

        TextStyleModel textStyleModel2 = getSubtitleStyleModel();

        TextStyleModel textStyleModel3 = new TextStyleModel();
        textStyleModel3.setTabIndex(TextStyleModel.TAB_TEXT_FONT);
        textStyleModel3.setTextFont(mSubtitleFont);
        textStyleModel3.setPrefix(PREFIX_SUBTITLE);
        textStyleModel3.setFrom(2);

        textStyleModels.add(textStyleModel2);
        textStyleModels.add(textStyleModel3);

        CommonSettingTextDialog commonSettingTextDialog = CommonSettingTextDialog.newInstance(textStyleModels);
        commonSettingTextDialog.show(getSupportFragmentManager(), "showSubtitleSettingDialog");
    }

    private TextStyleModel getSubtitleStyleModel() {
        TextStyleModel textStyleModel2 = new TextStyleModel();
        textStyleModel2.setTabIndex(TextStyleModel.TAB_TEXT_STYLE);
        textStyleModel2.setFrom(2);
        textStyleModel2.setPrefix(PREFIX_SUBTITLE);
        textStyleModel2.setTextSize(mSubtitleTextSize);
        textStyleModel2.setTextColor(mSubtitleTextColor);
        textStyleModel2.setTextStrokeSize(mSubtitleStrokeSize);
        textStyleModel2.setTextStrokeColor(mSubtitleStrokeColor);
        textStyleModel2.setTextBgColor(mSubtitleTextBgColor);
        textStyleModel2.setShowTextColor(true);
        textStyleModel2.setShowTextSizeBar(true);
        textStyleModel2.setShowTextStroke(true);
        return textStyleModel2;
    }

    /**
     * Delivered on the main thread so setData can touch the views directly; it re-applies whatever
     * is now stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewChangeEvent(ViewChangeEvent viewChangeEvent) {
        setData();
    }


}
