/*
 * Lays out fetched or typed text under an optional title line, over a tiled background picture and
 * a watermark, and exports the whole content as one long picture to the gallery. Every style value
 * lives in shared preferences under keys that begin with getPrefixStr(); setData reads them into
 * fields and fillData pushes those fields onto the views, while the dialogs write new values back
 * and usually call setData again. exportLongPicture waits through posted delays, measures the
 * scroll view's child at full height, and then takes one of two paths: it draws the content at
 * once on the main thread, or, above a height threshold, it draws 3000-pixel slices on a worker
 * thread, writes each slice to a PNG file in the cache, and stitches them together. Both paths end
 * in saveBitmapToGallery, which writes the file on its own thread and closes the progress dialog
 * with a toast.
 */
package com.lanmelia.autozhtoword.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.model.ContentEvent;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.model.TextStyleModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.util.PartTextHelper;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.view.CommonColorView;
import com.lanmelia.autozhtoword.view.dialog.ChangeBgNewDialog;
import com.lanmelia.autozhtoword.view.dialog.CommonSettingTextDialog;
import com.lanmelia.autozhtoword.view.dialog.TextFontDialog;
import com.lanmelia.autozhtoword.view.dialog.WaterMarkSettingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fields used here without a declaration (sharedPreferences, tv_right, tv_title,
 * progress_layout, tv_vip_mask_layout) are inherited, as are the progress-dialog helpers and
 * saveSharedPreferences. Every preference key this screen reads or writes is built from
 * getPrefixStr().
 */
public class ScrollLongPictureActivity extends ProgressBaseActivity implements View.OnClickListener {
    /**
     * Returned by getPrefixStr, so every preference key begins with it. The text-size key, for
     * example, is SCROLL_PICTURE_LONG followed by "_text_size".
     */
    public static final String SCROLL_PICTURE_LONG = "SCROLL_PICTURE_LONG";

    /**
     * Container whose padding comes from the left/right and top/bottom space settings; the spacing
     * seek bars change this padding directly.
     */
    private LinearLayout rl_content_layout;
    /**
     * Export reads this view's first child and draws it. The child's full measured height, not the
     * visible viewport, sets the height of the picture.
     */
    private ScrollView scrollView;
    /**
     * Holds the background picture. Export copies its current drawable to draw the tiled
     * background, and the text watermark uses the same drawable to set its repeat spacing.
     */
    private ImageView iv_bg_out;
    /**
     * Image watermark. drawWaterMark takes this one whenever it is visible and has a drawable, and
     * tv_water_mark is used only otherwise.
     */
    private ImageView iv_water_mark;
    private TextView tv_water_mark;
    /**
     * Placeholder prompting the user to add text. Whichever path first supplies content hides it.
     */
    private LinearLayout rl_add_text;
    private TextView tv_content;
    /**
     * Title line shown above the content. It is visible only when both the content and keyWord are
     * non-blank.
     */
    private TextView tv_keyword;
    
    // 最大段落高度阈值（当图片高度超过此值时启用分段导出）
    private final int MAX_SEGMENT_HEIGHT_THRESHOLD = 8000;
    // 分段导出时的段落高度
    private final int MAX_SEGMENT_HEIGHT = 3000;

    @Override
    protected int getLayout() {
        return R.layout.activity_scroll_long_picture;
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected String getPrefixStr() {
        return SCROLL_PICTURE_LONG;
    }

    
    
    // 最大图片高度（超过此值不允许导出）
    private final int MAX_IMAGE_HEIGHT = 200000;

    
    /**
     * Output quality handed to the gallery save. The quality dialog limits it to 20..100, and
     * setData reloads it from "_export_quality" with a default of 80.
     */
    private int mImageQuality = 80;
    /**
     * These starting values last only until setData runs from onResume, and setData's own defaults
     * differ in places. Top/bottom space defaults to 50 there and left/right space to 40, not 0
     * and 15.
     */
    private int mTextSize = 17;
    private int mLetterSpace = 0;
    private int mLineSpace = 5;
    private int mTopBottomSpace = 0;
    private int mLeftRightSpace = 15;
    /**
     * 0, 1 and 2 match the rb_left, rb_middle and rb_right radio buttons in the text settings
     * dialog.
     */
    private int mTextDirection = 0;
    /**
     * Resolved when the field is initialised, through the static MyApplication.myApplication. That
     * static must therefore be set before this activity is constructed.
     */
    private int mTextColor = ContextCompat.getColor(MyApplication.myApplication, R.color.black);
    /**
     * 0 means neither style is on, 1 is toggled by iv_cuti and 2 by iv_xieti. The two are mutually
     * exclusive because each toggle clears the other's highlight.
     */
    private int mTextStyle = 0;
    /**
     * 0 means no line, 1 is toggled by iv_underline and 2 by iv_middleline, and the two toggles
     * are mutually exclusive.
     */
    private int mTextLine = 0;
    private int mTextFont = 0;

    /**
     * Updated from the watermark dialog's callback and reloaded by setData; fillData applies it to
     * tv_water_mark.
     */
    private int mWaterTextFont = 0;

    /**
     * Title text. setData defaults it to a fixed placeholder phrase, so the title line shows until
     * the user saves something else.
     */
    private String keyWord = "";
    private int mKeyTextColor = ContextCompat.getColor(MyApplication.myApplication, R.color.black);
    private int mKeyTextBgColor = ContextCompat.getColor(MyApplication.myApplication, R.color.transparent);
    private int mKeyTextStyle = 0;
    private int mKeyTextLine = 0;
    private int mKeyTextFont = 0;
    /**
     * Title size in the units TextView.setTextSize(float) uses (sp). setData's default of 26
     * replaces this 18.
     */
    private int mKeWordTextSize = 18;
    /**
     * Gap below the title in dp, applied as the title's bottom margin in fillData.
     */
    private int mKeyWordBottomSpace = 20;

    @Override
    protected void initData() {

    }

    /**
     * Applies the already-loaded fields to the views and reads preferences only for the background
     * and its alphas. Its only caller is setData, so the fields must be loaded before this runs.
     */
    private void fillData() {
        tv_keyword.setText(keyWord);
        tv_keyword.setTextSize(mKeWordTextSize);
        // The title's layout params are cast to LinearLayout.LayoutParams, so the title must stay
        // a direct child of a LinearLayout for this cast to hold.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_keyword.getLayoutParams();
        layoutParams.bottomMargin = DeviceUtil.dip2px(this, mKeyWordBottomSpace);
        tv_keyword.setLayoutParams(layoutParams);

        tv_content.setTextSize(mTextSize);
        // The stored integer is tenths of an em. A stored 3 gives setLetterSpacing(0.3f).
        tv_content.setLetterSpacing(mLetterSpace / 10f);
        // Extra spacing in pixels converted from dp, with a multiplier of 1, so only the added gap
        // changes between lines.
        tv_content.setLineSpacing(DeviceUtil.dip2px(this, mLineSpace), 1);
        // Left and right share one value and top and bottom share another. 40 dp left/right, for
        // example, pads both sides equally.
        rl_content_layout.setPadding(DeviceUtil.dip2px(this, mLeftRightSpace),
                DeviceUtil.dip2px(this, mTopBottomSpace),
                DeviceUtil.dip2px(this, mLeftRightSpace),
                DeviceUtil.dip2px(this, mTopBottomSpace));


        // Exceptions from setting the colours are swallowed, so an unusable stored colour leaves
        // the previous colour in place.
        try {
            tv_content.setTextColor(mTextColor);
            tv_keyword.setTextColor(mKeyTextColor);
        } catch (Exception e) {

        }

        // Fonts are given as ids that DeviceUtil resolves. The content, the title and (below) the
        // watermark text each take their own id.
        DeviceUtil.setTextFont(this, tv_content, mTextFont);
        DeviceUtil.setTextFont(this, tv_keyword, mKeyTextFont);





        DeviceUtil.setTextBold(tv_content, mTextStyle);
        DeviceUtil.setTextBold(tv_keyword, mKeyTextStyle);
        DeviceUtil.setTextLine(tv_content, mTextLine);
        // Applies the 0/1/2 direction chosen in the text dialog to the content's alignment.
        DeviceUtil.setTextDirection(tv_content, mTextDirection);
        DeviceUtil.setTextFont(this, tv_water_mark, mWaterTextFont);
        DeviceUtil.setTextLine(tv_keyword, mKeyTextLine);
        tv_keyword.setBackgroundColor(mKeyTextBgColor);

        // Visibility rule: blank content hides both lines. Otherwise the content shows and the
        // title shows only when keyWord is non-blank after trimming, so "  " counts as no title.
        if (TextUtils.isEmpty(tv_content.getText().toString().trim())) {
            tv_keyword.setVisibility(View.GONE);
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(keyWord.trim())) {
                tv_keyword.setVisibility(View.GONE);
            } else {
                tv_keyword.setVisibility(View.VISIBLE);
            }
        }

        // A background path saved by the background dialog wins. An empty string falls back to the
        // remotely configured default picture.
        String bg_path = sharedPreferences.getString(getPrefixStr() + "_OUT_bg_path", "");
        if (TextUtils.isEmpty(bg_path)) {
            bg_path = Constants.configModel.getDefaultScrollLongPictureBg();
        }

        // Fade percentage, 0..100, with a default of 0 meaning no fade.
        int bg_outShow = sharedPreferences.getInt(getPrefixStr() + "_OUT_bg_alpha", 0);
        Glide.with(this)
                .load(bg_path)
                .placeholder(R.color.light)
                .into(iv_bg_out);
        
        // 设置背景透明度：setAlpha时，透明度数值越小，背景越淡
        // 输入：0-100（0=完全不透明，100=完全透明）
        // 输出：0-255（0=完全透明，255=完全不透明）
        // 公式：(100 - 输入值) / 100 * 255
        float alpha = (100 - bg_outShow) / 100f * 255;
        // A stored 30 gives (100-30)/100*255 = 178.5, cast to 178. A stored 0 gives 255, fully
        // opaque.
        iv_bg_out.setAlpha((int) alpha);

        // A grey backing colour under the picture, taken from a second 0..100 setting divided by
        // 100. It shows through wherever the faded picture is translucent.
        int bg_out_bottom_alpha = sharedPreferences.getInt(getPrefixStr() + "_OUT_bg_alpha_bottom", 0);
        iv_bg_out.setBackgroundColor(DeviceUtil.getGrayColor(bg_out_bottom_alpha / 100f));

        // Hands PartTextHelper the current content string again each time styles are re-applied,
        // so it works on the text as it stands now.
        PartTextHelper.getInstance().setPartTextView(this.tv_content, tv_content.getText().toString());

        // The watermark views are set up from preferences under the same prefix the watermark
        // dialog receives, so both sides use one set of keys.
        WaterMarkSettingDialog.initWaterMarkView(this, iv_water_mark, tv_water_mark, getPrefixStr());

        // Non-VIP users see a mask over the preview. The export confirm button checks the same
        // flag and routes non-VIP users to VipActivity instead.
        if (MainActivity.isVip) {
            tv_vip_mask_layout.setVisibility(View.GONE);
        } else {
            tv_vip_mask_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads everything on each return to the screen, so settings changed in other screens or
     * dialogs take effect. Exceptions are swallowed; the first resume after initView then simply
     * shows whatever initView already set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            setData();
        } catch (Exception e) {

        }
    }

    /**
     * Reads every style field from preferences and finishes with fillData. It is the common
     * refresh point: dialogs, event handlers and both export paths call it after they change
     * something.
     */
    @Override
    public void setData() {
        // The title colour's default is whatever mTextColor holds at this moment, before
        // mTextColor itself is reloaded a few lines below. On a first run it therefore falls back
        // to the field's initial black.
        mKeyTextColor = sharedPreferences.getInt(getPrefixStr() + "_key_text_color_new", mTextColor);
        mKeyTextBgColor = sharedPreferences.getInt(getPrefixStr() + "_key_text_bg_color_new", ContextCompat.getColor(this, R.color.transparent));
        keyWord = sharedPreferences.getString(getPrefixStr() + "_keyword_text", "标题内容");
        mKeWordTextSize = sharedPreferences.getInt(getPrefixStr() + "_keyword_text_size", 26);
        mKeyWordBottomSpace = sharedPreferences.getInt(getPrefixStr() + "_keyword_bottom_space", 20);
        mKeyTextLine = sharedPreferences.getInt(getPrefixStr() + "_key_text_line", 0);
        mKeyTextStyle = sharedPreferences.getInt(getPrefixStr() + "_key_text_style", 0);
        mKeyTextFont = sharedPreferences.getInt(getPrefixStr() + "_key_text_font", 0);

        // Reloaded here so the value saved by the quality dialog is the one saveBitmapToGallery
        // uses; exportLongPicture calls setData before it starts.
        mImageQuality = sharedPreferences.getInt(getPrefixStr() + "_export_quality", 80);


        mTextFont = sharedPreferences.getInt(getPrefixStr() + "_text_font", 0);
        mWaterTextFont = sharedPreferences.getInt(getPrefixStr() + "_water_text_font", 0);

        mTextStyle = sharedPreferences.getInt(getPrefixStr() + "_text_style", 0);
        mTextLine = sharedPreferences.getInt(getPrefixStr() + "_text_line", 0);
        mTextSize = sharedPreferences.getInt(getPrefixStr() + "_text_size", 17);
        mLetterSpace = sharedPreferences.getInt(getPrefixStr() + "_letter_space", 0);
        mLineSpace = sharedPreferences.getInt(getPrefixStr() + "_line_space", 5);
        // Defaults here are larger than the field initialisers: 50 dp top/bottom and 40 dp
        // left/right.
        mTopBottomSpace = sharedPreferences.getInt(getPrefixStr() + "_top_bottom_space", 50);
        mLeftRightSpace = sharedPreferences.getInt(getPrefixStr() + "_left_right_space", 40);
        mTextColor = sharedPreferences.getInt(getPrefixStr() + "_text_color_new", ContextCompat.getColor(this, R.color.black));
        mTextDirection = sharedPreferences.getInt(getPrefixStr() + "_text_direction", 0);

        fillData();
    }

    /**
     * Binds views, wires each toolbar button to its dialog or screen, and loads content from an
     * intent URL, from saved preferences, or from both. The export button stays unclickable until
     * text arrives.
     */
    @Override
    protected void initView() {
        LinearLayout ll_keyword_setting = (LinearLayout) findViewById(R.id.ll_keyword_setting);
        LinearLayout ll_text_setting = (LinearLayout) findViewById(R.id.ll_text_setting);
        LinearLayout ll_change_bg = (LinearLayout) findViewById(R.id.ll_change_bg);
        LinearLayout ll_edit_text = (LinearLayout) findViewById(R.id.ll_edit_text);
        LinearLayout ll_part_text = (LinearLayout) findViewById(R.id.ll_part_text);
        LinearLayout ll_water_mark = (LinearLayout) findViewById(R.id.ll_water_mark);
        LinearLayout ll_add = (LinearLayout) findViewById(R.id.ll_add);

        tv_vip_mask_layout  = (RelativeLayout) findViewById(R.id.tv_vip_mask_layout);
        iv_water_mark = (ImageView) findViewById(R.id.iv_water_mark);
        tv_water_mark = (TextView) findViewById(R.id.tv_water_mark);
        rl_add_text = (LinearLayout) findViewById(R.id.rl_add_text);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        rl_content_layout = (LinearLayout) findViewById(R.id.rl_content_layout);
        iv_bg_out = (ImageView) findViewById(R.id.iv_bg_out);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_keyword = (TextView) findViewById(R.id.tv_keyword);

        // The right-hand title button is reused as the export button.
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
        tv_right.setText("导出");
        tv_title.setText("长图推文");

        // ll_add and ll_edit_text both open EditContentActivity with the current text as the
        // "content" extra. New text is applied here only through onContentEvent.
        ll_add.setOnClickListener(v -> {
            Intent intent = new Intent(this, EditContentActivity.class);
            intent.putExtra("content", tv_content.getText().toString());
            startActivity(intent);
        });

        ll_change_bg.setOnClickListener(v -> showChangeBgDialog());
        ll_text_setting.setOnClickListener(v -> showTextSettingDialog());
        ll_water_mark.setOnClickListener(v -> showWaterMarkDialog());
        ll_keyword_setting.setOnClickListener(v -> showKeyWordSettingDialog());
        ll_part_text.setOnClickListener(v -> {
            startActivity(new Intent(this, PartTextActivity.class));
        });

        ll_edit_text.setOnClickListener(v -> {
            Intent intent = new Intent(this, EditContentActivity.class);
            intent.putExtra("content", tv_content.getText().toString());
            startActivity(intent);
        });


        // Export always goes through the quality dialog first, which is where the VIP check
        // happens.
        tv_right.setOnClickListener(v -> {
            showExportQualityDialog();
        });

        // Export stays disabled until content exists. The fetch callback, the saved-content branch
        // below and onContentEvent each enable it and switch the button's background.
        tv_right.setClickable(false);
        // When the intent carries a ContentModel, its url is fetched in the background and the
        // result replaces the text.
        ContentModel mContentModel = (ContentModel) getIntent().getSerializableExtra("mContentModel");

        if (mContentModel != null) {
            progress_layout.setVisibility(View.VISIBLE);

            // The fetch starts 150 ms after the progress overlay is shown.
            progress_layout.postDelayed(() -> {
                // The callback first returns if the activity is destroyed, so a late result never
                // touches views that are gone. It then fills the text, enables export and
                // re-applies all styles through setData.
                GetContentAsyncTask getContentAsyncTask = new GetContentAsyncTask(this, mContentModel.url, 0, 0, false, str -> {
                    try {
                        if (isActivityDestroy()) {
                            return;
                        }

                        progress_layout.setVisibility(View.GONE);
                        tv_content.setText(str);
                        tv_right.setClickable(true);
                        tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
                        rl_add_text.setVisibility(View.GONE);

                        setData();
                    } catch (Exception e) {

                    }
                });
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queuing behind them on the default serial executor.
                getContentAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }, 150);
        }

        // Restores the text saved by onPause. This runs synchronously, so a pending URL fetch
        // started above overwrites it when it finishes.
        String content = sharedPreferences.getString(getPrefixStr() + "_content","");
        if (!TextUtils.isEmpty(content)) {
            tv_content.setText(content);
            tv_right.setClickable(true);
            tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
            rl_add_text.setVisibility(View.GONE);
        }

        // Passes the configured guide cover and video with this screen's prefix to
        // DeviceUtil.showTeachVideoDialog.
        DeviceUtil.showTeachVideoDialog(this,
                Constants.configModel.getTeachGuideScrollLongPictureCover(),
                Constants.configModel.getTeachGuideScrollLongPictureVideo(), getPrefixStr());
    }

    /**
     * Refreshes the fields, then builds three tab models for CommonSettingTextDialog: text input,
     * colour/style/size/background/bottom space, and font. Each tab gets this screen's prefix and
     * from=2, and receives the values current at open time.
     */
    private void showKeyWordSettingDialog() {

        setData();

        List<TextStyleModel> models = new ArrayList<>();

        TextStyleModel tab1 = new TextStyleModel();
        tab1.setTabIndex(TextStyleModel.TAB_INPUT_KEYBOARD);
        // The input tab is seeded from the title view's text, which fillData set from keyWord.
        tab1.setInputContent(tv_keyword.getText().toString());
        tab1.setHintContent("请输入关键词");
        tab1.setPrefix(getPrefixStr());
        tab1.setFrom(2);

        TextStyleModel tab2 = new TextStyleModel();
        tab2.setTabIndex(TextStyleModel.TAB_TEXT_STYLE);
        tab2.setFrom(2);
        tab2.setPrefix(getPrefixStr());

        tab2.setTextColor(mKeyTextColor);
        tab2.setTextLine(mKeyTextLine);
        tab2.setTextStyle(mKeyTextStyle);
        tab2.setTextSize(mKeWordTextSize);
        tab2.setBottomSpace(mKeyWordBottomSpace);
        tab2.setTextBgColor(mKeyTextBgColor);

        tab2.setShowTextColor(true);
        tab2.setShowTextStyle(true);
        tab2.setShowTextSizeBar(true);
        tab2.setShowTextBgColor(true);
        tab2.setShowKeyBottomSpace(true);

        TextStyleModel tab3 = new TextStyleModel();
        tab3.setTabIndex(TextStyleModel.TAB_TEXT_FONT);
        tab3.setTextFont(mKeyTextFont);
        tab3.setPrefix(getPrefixStr());
        tab3.setFrom(2);

        models.add(tab1);
        models.add(tab2);
        models.add(tab3);

        CommonSettingTextDialog settingTextDialog = CommonSettingTextDialog.newInstance(models);
        settingTextDialog.show(getSupportFragmentManager(), "CommonSettingTextDialog");
    }

    /**
     * The dialog writes straight to the given watermark views. Its callback updates mWaterTextFont
     * only when it passes an Integer; any other object is ignored.
     */
    private void showWaterMarkDialog() {
        new WaterMarkSettingDialog(this, iv_water_mark, tv_water_mark,
                getPrefixStr(), o -> {
            if (o instanceof Integer) {
                mWaterTextFont = (int) o;
            }
        });
    }

    /**
     * Seek bar 0..80 maps to quality 20..100 by adding 20. A quality of 80 opens the bar at 60,
     * and dragging to 0 shows 20. Confirm saves the value and starts export for VIP users; others
     * are sent to VipActivity while the dialog stays open.
     */
    private void showExportQualityDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_export_quality);
        dialog.setTitle("Custom Dialog");
        Window window = dialog.getWindow();
        // The dialog is shown before its window attributes are changed, then widened to the screen
        // width and anchored at the bottom.
        dialog.show();

        Display d = getWindowManager().getDefaultDisplay();   //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth();   //宽度设置为屏幕宽度
        window.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(p);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_quality = (TextView) dialog.findViewById(R.id.tv_quality);
        SeekBar sb_quality = (SeekBar) dialog.findViewById(R.id.sb_quality);
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        sb_quality.setMax(80);

        sb_quality.setProgress(mImageQuality - 20);
        tv_quality.setText(String.valueOf(mImageQuality));

        sb_quality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the effective quality, not the raw bar position: progress 55
                // shows 75.
                tv_quality.setText(String.valueOf(progress + 20));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tv_confirm.setOnClickListener(v -> {
            if (MainActivity.isVip) {
                // Read back from the bar with the same +20 offset. It is saved under
                // "export_quality" with this prefix, so the setData call inside exportLongPicture
                // reloads the same value.
                mImageQuality = sb_quality.getProgress() + 20;

                saveSharedPreferences("export_quality", getPrefixStr(), mImageQuality);
                dialog.dismiss();
                exportLongPicture();
            } else {
                startActivity(new Intent(this, VipActivity.class));
            }
        });

        iv_close.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Refreshes the fields, then opens the text dialog: colour, size, alignment, style and line
     * toggles, four spacing bars, and font. Most controls change the views directly and save to
     * preferences; some also call setData to re-apply everything.
     */
    private void showTextSettingDialog() {
        setData();

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_scroll_long_picture);
        dialog.setTitle("Custom Dialog");
        Window window = dialog.getWindow();
        dialog.show();

        Display d = getWindowManager().getDefaultDisplay();   //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth();   //宽度设置为屏幕宽度
        window.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(p);

        window.setBackgroundDrawableResource(android.R.color.transparent);

        CommonColorView view_common_color = (CommonColorView) dialog.findViewById(R.id.view_common_color);
        // The picker passes a ColorModel. The colour is applied and saved, but mTextColor itself
        // changes only at the next setData.
        view_common_color.fillView(this, mTextColor, o -> {

            ColorModel colorModel = (ColorModel) o;

            try {
                tv_content.setTextColor(colorModel.color);
            } catch (Exception e) {

            }
            saveSharedPreferences("text_color_new", getPrefixStr(), colorModel.color);

        });

        TextView tv_text_size = (TextView) dialog.findViewById(R.id.tv_text_size);
        SeekBar sb_text_size = (SeekBar) dialog.findViewById(R.id.sb_text_size);

        ImageView iv_cuti = (ImageView) dialog.findViewById(R.id.iv_cuti);
        ImageView iv_xieti = (ImageView) dialog.findViewById(R.id.iv_xieti);
        ImageView iv_underline = (ImageView) dialog.findViewById(R.id.iv_underline);
        ImageView iv_middleline = (ImageView) dialog.findViewById(R.id.iv_middleline);

        tv_text_size.setText(String.valueOf(mTextSize));
        // The bar position is the text size itself, so size 17 sits at 17.
        sb_text_size.setProgress(mTextSize);

        RadioGroup rg_direction = (RadioGroup) dialog.findViewById(R.id.rg_direction);
        RadioButton rb_left = (RadioButton) dialog.findViewById(R.id.rb_left);
        RadioButton rb_middle = (RadioButton) dialog.findViewById(R.id.rb_middle);
        RadioButton rb_right = (RadioButton) dialog.findViewById(R.id.rb_right);

        // Pre-selects the stored alignment. Any value other than 0, 1 or 2 leaves no button
        // checked.
        if (mTextDirection == 0) {
            rb_left.setChecked(true);
        } else if (mTextDirection == 1) {
            rb_middle.setChecked(true);
        } else if (mTextDirection == 2) {
            rb_right.setChecked(true);
        }

        // The listener is attached after the initial setChecked, so pre-selecting a button does
        // not save anything.
        rg_direction.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rb_left.getId()) {
                mTextDirection = 0;
            } else if (checkedId == rb_middle.getId()) {
                mTextDirection = 1;
            } else if (checkedId == rb_right.getId()) {
                mTextDirection = 2;
            }
            saveSharedPreferences("text_direction", getPrefixStr(), mTextDirection);

            setData();
        });


        // Highlights whichever style option is active; mTextStyle 0 or any other value clears
        // both.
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

        // Toggle: tapping while mode 1 is on turns lines off (0); otherwise it sets 1, replacing a
        // mode 2. The other button's highlight is always cleared because only one line mode can be
        // active.
        iv_underline.setOnClickListener(v -> {
            if (mTextLine == 1) {
                mTextLine = 0;
                saveSharedPreferences("text_line", getPrefixStr(), mTextLine);
                iv_underline.setBackgroundResource(R.color.transparent);
            } else {
                mTextLine = 1;
                saveSharedPreferences("text_line", getPrefixStr(), mTextLine);
                iv_underline.setBackgroundResource(R.drawable.shape_text_style);
            }

            iv_middleline.setBackgroundResource(R.color.transparent);
            setData();
        });


        // Same toggle logic as the underline button, for mode 2, clearing the underline highlight.
        iv_middleline.setOnClickListener(v -> {
            if (mTextLine == 2) {
                mTextLine = 0;
                saveSharedPreferences("text_line", getPrefixStr(), mTextLine);
                iv_middleline.setBackgroundResource(R.color.transparent);
            } else {
                mTextLine = 2;
                saveSharedPreferences("text_line", getPrefixStr(), mTextLine);
                iv_middleline.setBackgroundResource(R.drawable.shape_text_style);
            }

            iv_underline.setBackgroundResource(R.color.transparent);
            setData();
        });

        // Tapping while style 1 is on clears it to 0; otherwise it sets 1 and drops style 2.
        // setData then re-applies every field.
        iv_cuti.setOnClickListener(v -> {
            if (mTextStyle == 1) {
                mTextStyle = 0;
                saveSharedPreferences("text_style", getPrefixStr(), mTextStyle);
                iv_cuti.setBackgroundResource(R.color.transparent);
            } else {
                mTextStyle = 1;
                saveSharedPreferences("text_style", getPrefixStr(), mTextStyle);
                iv_cuti.setBackgroundResource(R.drawable.shape_text_style);
            }


            iv_xieti.setBackgroundResource(R.color.transparent);
            setData();
        });

        // Mirror of the iv_cuti toggle for style 2.
        iv_xieti.setOnClickListener(v -> {
            if (mTextStyle == 2) {
                mTextStyle = 0;
                saveSharedPreferences("text_style", getPrefixStr(), mTextStyle);

                iv_xieti.setBackgroundResource(R.color.transparent);
            } else {
                mTextStyle = 2;
                saveSharedPreferences("text_style", getPrefixStr(), mTextStyle);
                iv_xieti.setBackgroundResource(R.drawable.shape_text_style);
            }

            iv_cuti.setBackgroundResource(R.color.transparent);
            setData();
        });


        // Each change applies the size immediately and saves it. The listener is attached after
        // the initial setProgress, so opening the dialog saves nothing.
        sb_text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_content.setTextSize(progress);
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

        TextView tv_letter_spacing = (TextView) dialog.findViewById(R.id.tv_letter_spacing);
        SeekBar sb_letter_spacing = (SeekBar) dialog.findViewById(R.id.sb_letter_spacing);

        tv_letter_spacing.setText(String.valueOf(mLetterSpace));
        sb_letter_spacing.setProgress(mLetterSpace);

        sb_letter_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same tenths-of-an-em scale as fillData: progress 5 applies 0.5.
                tv_content.setLetterSpacing(progress / 10f);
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

        TextView tv_line_spacing = (TextView) dialog.findViewById(R.id.tv_line_spacing);
        SeekBar sb_line_spacing = (SeekBar) dialog.findViewById(R.id.sb_line_spacing);

        tv_line_spacing.setText(String.valueOf(mLineSpace));
        sb_line_spacing.setProgress(mLineSpace);

        sb_line_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is dp of extra line gap, converted to pixels the same way fillData does
                // it.
                tv_content.setLineSpacing(DeviceUtil.dip2px(ScrollLongPictureActivity.this, progress), 1);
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

        TextView tv_left_right_space = (TextView) dialog.findViewById(R.id.tv_left_right_space);
        SeekBar sb_left_right_space = (SeekBar) dialog.findViewById(R.id.sb_left_right_space);

        tv_left_right_space.setText(String.valueOf(mLeftRightSpace));
        // The bar works in steps of 10 dp. A stored 45 opens the bar at 4 (integer truncation),
        // and any drag then saves a multiple of 10.
        sb_left_right_space.setProgress((int) (mLeftRightSpace / 10f));

        sb_left_right_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 4 becomes 40 dp, applied to left and right while the current top and
                // bottom padding is kept.
                int leftRightSpace = progress * 10;
                rl_content_layout.setPadding(DeviceUtil.dip2px(ScrollLongPictureActivity.this, leftRightSpace),
                        rl_content_layout.getPaddingTop(),
                        DeviceUtil.dip2px(ScrollLongPictureActivity.this, leftRightSpace),
                        rl_content_layout.getPaddingBottom());

                tv_left_right_space.setText(String.valueOf(leftRightSpace));

                saveSharedPreferences("left_right_space", getPrefixStr(), leftRightSpace);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        TextView tv_top_bottom_space = (TextView) dialog.findViewById(R.id.tv_top_bottom_space);
        SeekBar sb_top_bottom_space = (SeekBar) dialog.findViewById(R.id.sb_top_bottom_space);

        tv_top_bottom_space.setText(String.valueOf(mTopBottomSpace));
        // Same 10-dp step scale as the left/right bar: a stored 50 opens at 5.
        sb_top_bottom_space.setProgress((int) (mTopBottomSpace / 10f));

        sb_top_bottom_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int topBottomSpace = progress * 10;
                // Keeps the current start/end padding and replaces only top and bottom.
                rl_content_layout.setPadding(rl_content_layout.getPaddingStart(),
                        DeviceUtil.dip2px(ScrollLongPictureActivity.this, topBottomSpace),
                        rl_content_layout.getPaddingEnd(),
                        DeviceUtil.dip2px(ScrollLongPictureActivity.this, topBottomSpace));
                tv_top_bottom_space.setText(String.valueOf(topBottomSpace));

                saveSharedPreferences("top_bottom_space", getPrefixStr(), topBottomSpace);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        LinearLayout ll_font_layout = (LinearLayout) dialog.findViewById(R.id.ll_font_layout);
        TextView tv_font = dialog.findViewById(R.id.tv_font);

        // If no loaded font matches mTextFont, a fresh TextFontModel with its default fields is
        // shown.
        TextFontModel showModel = new TextFontModel();

        for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
            if (ResourceManager.fontModels.get(i).id == mTextFont) {
                showModel = ResourceManager.fontModels.get(i);
                break;
            }
        }

        DeviceUtil.setTextFont(this, tv_font, showModel.id);
        tv_font.setText(showModel.name);

        // The font is looked up again at click time because mTextFont may have changed since the
        // dialog opened.
        ll_font_layout.setOnClickListener(v -> {

            TextFontModel defaultModel = new TextFontModel();

            for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
                if (ResourceManager.fontModels.get(i).id == mTextFont) {
                    defaultModel = ResourceManager.fontModels.get(i);
                    break;
                }
            }

            // On selection the id is saved, the field and the preview label are updated, and
            // setData re-applies the font to the content.
            TextFontDialog textFontDialog = new TextFontDialog(this, defaultModel, o -> {
                TextFontModel textFontModel = (TextFontModel) o;
                saveSharedPreferences("text_font", getPrefixStr(), textFontModel.id);

                mTextFont = textFontModel.id;
                DeviceUtil.setTextFont(this, tv_font, textFontModel.id);
                tv_font.setText(textFontModel.name);

                setData();
            });
            textFontDialog.show();
        });
    }

    /**
     * A fragment dialog given the same prefix, so the background path and alpha keys it writes are
     * the ones fillData reads.
     */
    private void showChangeBgDialog() {
        ChangeBgNewDialog changeBgDialog = ChangeBgNewDialog.newInstance(getPrefixStr());
        changeBgDialog.show(getSupportFragmentManager(), "ChangeBgNewDialog");
    }

    /**
     * Required by View.OnClickListener. Every listener in this screen is a lambda set in initView,
     * so this is never the handler and stays empty.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Delivered on the main thread. It sets the text and enables export, but does not call
     * setData, so the title/content visibility rule is next applied on the following setData, for
     * example on resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentEvent(ContentEvent contentEvent) {
        tv_content.setText(contentEvent.content);
        tv_right.setClickable(true);
        tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
        rl_add_text.setVisibility(View.GONE);
    }

    /**
     * Any ViewChangeEvent simply reloads all settings and re-applies them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewChangeEvent(ViewChangeEvent viewChangeEvent) {
        setData();
    }


    /**
     * Saves the current text under "content" so initView can restore it the next time the screen
     * opens.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (tv_content != null) {
            saveSharedPreferences("content", getPrefixStr(), tv_content.getText().toString());
        }
    }


    /**
     * Checks the preconditions, reloads settings and shows the progress dialog. It then runs a
     * timed chain on the scroll view: post, scroll to the bottom, wait 500 ms, scroll back to the
     * top, wait 300 ms, capture. Every step rechecks isActivityDestroy because the activity can
     * finish during the waits.
     */
    private void exportLongPicture() {
        if (scrollView == null) {
            DeviceUtil.showCustomToast(this, "无法导出，请稍后再试");
            return;
        }

        // This check is on untrimmed text, so whitespace-only content passes it, while fillData
        // would hide such content.
        if (TextUtils.isEmpty(tv_content.getText().toString())) {
            DeviceUtil.showCustomToast(this, "请先输入内容");
            return;
        }

        // Reloads fields, mImageQuality above all, so the values used for drawing and saving match
        // what is stored.
        setData();

        openProgressDialog("正在生成长图，请稍候...");
        
        // 使用postDelayed确保布局已完成且图片已加载
        if (isActivityDestroy()) {
            return;
        }

        scrollView.post(() -> {
            if (isActivityDestroy()) {
                return;
            }

            // Capture happens only after this full scroll down and back up, each followed by a
            // delay. The capture itself measures and lays out the child again explicitly.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN); //滚到底部
            scrollView.postDelayed(() -> {
                if (isActivityDestroy()) {
                    return;
                }

                scrollView.scrollTo(0, 0);

                // 延迟更长时间，确保所有视图都已完全渲染和测量，特别是当内容较长时
                scrollView.postDelayed(() -> {
                    try {
                        if (isActivityDestroy()) {
                            return;
                        }

                        // The scroll view's single child holds all the content. Without it the
                        // export stops with a failure toast.
                        View childView = scrollView.getChildAt(0);
                        if (childView == null) {
                            cancelProgressDialog();
                            DeviceUtil.showCustomToast(this, "导出失败，请稍后再试");
                            return;
                        }

                        // 确保子视图已经正确测量和布局
                        // 计算ScrollView的可用宽度（扣除padding）
                        int scrollViewWidth = scrollView.getWidth();
                        int scrollViewPaddingLeft = scrollView.getPaddingLeft();
                        int scrollViewPaddingRight = scrollView.getPaddingRight();
                        // Width minus horizontal padding. 1080 with 0 padding gives 1080; a
                        // non-positive result falls back to the raw width.
                        int availableWidth = scrollViewWidth - scrollViewPaddingLeft - scrollViewPaddingRight;

                        // 强制测量子视图，确保尺寸正确
                        childView.measure(
                                View.MeasureSpec.makeMeasureSpec(availableWidth > 0 ? availableWidth : scrollViewWidth, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        // Laying the child out at (0,0) with its measured size makes the
                        // draw(canvas) calls below render the whole content.
                        childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());

                        // 获取最终尺寸
                        int finalWidth = childView.getMeasuredWidth();
                        int finalHeight = childView.getMeasuredHeight();

                        // 如果宽度无效，使用可用宽度
                        if (finalWidth <= 0) {
                            finalWidth = availableWidth > 0 ? availableWidth : scrollViewWidth;
                        }

                        // 如果高度无效，使用measuredHeight
                        if (finalHeight <= 0) {
                            finalHeight = childView.getMeasuredHeight();
                        }

                        // Final copies so the lambdas and helper calls below can use them.
                        final int contentWidth = finalWidth;
                        final int contentHeight = finalHeight;

                        // 验证尺寸是否有效
                        if (contentWidth <= 0 || contentHeight <= 0) {
                            cancelProgressDialog();
                            DeviceUtil.showCustomToast(this, "导出失败，请稍后再试");
                            return;
                        }

                        // 判断是否需要分段导出（图片过长）
                        boolean needSegmentedExport = contentHeight > MAX_SEGMENT_HEIGHT_THRESHOLD;

                        if (isActivityDestroy()) {
                            return;
                        }

                        Bitmap iv_bg_out_bitmap = null;
                        // 如果是正常导出，需要合并视图为一张图
                        Bitmap viewBitmap = null;
                        if (!needSegmentedExport) {
                            // A full-size ARGB_8888 capture costs 4 bytes per pixel. 1080 × 8000
                            // is 34,560,000 bytes, and the final composite needs the same amount
                            // again.
                            viewBitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(viewBitmap);
                            
                            // 保存画布状态
                            int saveCount = canvas.save();
                            
                            // 计算偏移量，补偿ScrollView的padding
                            int paddingLeft = scrollView.getPaddingLeft();
                            int paddingTop = scrollView.getPaddingTop();
                            int translateX = -paddingLeft;
                            int translateY = -paddingTop;
                            
                            // 应用偏移，将childView绘制到正确位置
                            canvas.translate(translateX, translateY);
                            childView.draw(canvas);
                            
                            // 恢复画布状态
                            canvas.restoreToCount(saveCount);
                        }

                        // 使用DeviceUtil的drawableToBitmap确保bitmap有效
                        if (iv_bg_out != null && iv_bg_out.getDrawable() != null) {
                            try {
                                Bitmap source = DeviceUtil.drawableToBitmap(iv_bg_out.getDrawable());
                                if (source != null && !source.isRecycled()) {
                                    iv_bg_out_bitmap = source.copy(source.getConfig(), true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (isActivityDestroy()) {
                            return;
                        }

                        // 检查图片尺寸
                        if (contentHeight > MAX_IMAGE_HEIGHT) {
                            cancelProgressDialog();
                            DeviceUtil.showCustomToast(this, "图片太长，请减少文字内容");
                            return;
                        }

                        // Stored as 0..10 with a default of 3, scaled to a paint alpha: 3 / 10 ×
                        // 255 = 76.5, cast to 76.
                        int waterBgAlpha = (int) (sharedPreferences.getInt(getPrefixStr() + "_water_mark_alpha_size", 3) / 10f * 255);

                        // Both paths get margin 0 and the same size twice, as content size and as
                        // final size.
                        if (needSegmentedExport) {
                            // 使用分段导出方式（需要在后台线程中执行）
                            exportLongPictureSegmented(contentWidth, contentHeight, 0,
                                    childView, scrollView, iv_bg_out_bitmap, waterBgAlpha, contentWidth, contentHeight);
                        } else {
                            // 使用原来的方式导出
                            exportLongPictureNormal(contentWidth, contentHeight, 0,
                                    viewBitmap, iv_bg_out_bitmap, waterBgAlpha, contentWidth, contentHeight);
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(this, "内存不足，请尝试减少内容长度");
                    } catch (Exception e) {
                        e.printStackTrace();
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(this, "导出失败：" + e.getMessage());
                    }
                }, 300); // 延迟300ms确保所有视图（包括图片背景）都已完成测量和布局
            }, 500);
        });
    }

    /**
     * 普通方式导出（图片不太长时使用）
     */
    private void exportLongPictureNormal(int contentWidth, int contentHeight, int margin,
                                  Bitmap viewBitmap, Bitmap iv_bg_out_bitmap, int waterBgAlpha,
                                  int finalContentWidth, int finalContentHeight) {
        // Runs on the main thread, inside the posted capture step. Layers go down white, then
        // tiled background, then watermark, then the content capture on top, so the content is
        // never covered.
        try {
            // 创建最终bitmap
            Bitmap finalBitmap = Bitmap.createBitmap(
                    contentWidth,
                    contentHeight,
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(finalBitmap);

            // 先绘制白色背景，防止透明
            canvas.drawColor(Color.WHITE);

            // 绘制背景
            drawBackground(canvas, contentWidth, contentHeight, iv_bg_out_bitmap);

            // 绘制水印
            drawWaterMark(canvas, contentWidth, contentHeight, waterBgAlpha);

            // 绘制内容
            if (viewBitmap != null && !viewBitmap.isRecycled()) {
                // With margin 0 the capture is drawn at the origin and covers the composite
                // exactly.
                canvas.drawBitmap(viewBitmap, margin, margin, null);
            }

            // 回收临时bitmap
            if (viewBitmap != null && !viewBitmap.isRecycled()) {
                viewBitmap.recycle();
            }
            if (iv_bg_out_bitmap != null && !iv_bg_out_bitmap.isRecycled()) {
                iv_bg_out_bitmap.recycle();
            }

            if (isActivityDestroy()) {
                return;
            }

            // 在主线程刷新视图（UI操作必须在主线程）
            runOnUiThread(() -> {
                setData();
            });

            // 保存到相册
            saveBitmapToGallery(finalBitmap);

        } catch (Exception e) {
            e.printStackTrace();
            cancelProgressDialog();
            DeviceUtil.showCustomToast(this, "导出失败：" + e.getMessage());
        }
    }

    /**
     * 分段方式导出（图片过长时使用，避免内存溢出）
     */
    private void exportLongPictureSegmented(final int contentWidth, final int contentHeight, int margin,
                                     View childView, View scrollView, Bitmap iv_bg_out_bitmap,
                                     int waterBgAlpha, final int finalContentWidth, final int finalContentHeight) {
        // Runs on a new worker thread. Each 3000-pixel slice is drawn, written as a PNG to a
        // temporary cache folder and recycled, so the capture stage holds one slice at a time; the
        // slices are then decoded back and stitched.
        new Thread(() -> {
            if (isActivityDestroy()) {
                return;
            }

            List<String> segmentPaths = new ArrayList<>();
            String tempDir = null;

            try {
                // A height of 9000 gives 3 slices. 10000 gives ceil(3.33) = 4, the last one 1000
                // tall.
                int segmentCount = (int) Math.ceil(finalContentHeight / (double) MAX_SEGMENT_HEIGHT);
                // 进度包括：绘制每段图片（segmentCount次）+ 合并（1次）
                int totalProgress = segmentCount + 1;

                // 创建临时目录
                tempDir = getCacheDir().getAbsolutePath() + "/long_picture_segments_" + System.currentTimeMillis();
                File dir = new File(tempDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // 分段绘制
                for (int i = 0; i < segmentCount; i++) {
                    if (isActivityDestroy()) {
                        return;
                    }

                    // Slice i covers content rows startY up to startY plus its height. For 10000,
                    // slice 3 starts at 9000 and is min(3000, 1000) = 1000 tall.
                    int startY = i * MAX_SEGMENT_HEIGHT;
                    int currentSegmentHeight = Math.min(MAX_SEGMENT_HEIGHT, finalContentHeight - startY);
                    // Margin is added to the first and last slices only. With margin 0, as passed
                    // today, the heights are unchanged.
                    if (i == 0) {
                        currentSegmentHeight += margin;
                    }
                    if (i == segmentCount - 1) {
                        currentSegmentHeight += margin;
                    }

                    // 计算该段在背景图上的偏移量，保证各段背景无缝拼接
                    int segmentBgOffset = margin;
                    for (int s = 0; s < i; s++) {
                        int sHeight = Math.min(MAX_SEGMENT_HEIGHT, finalContentHeight - s * MAX_SEGMENT_HEIGHT);
                        if (s == 0) sHeight += margin;
                        if (s == segmentCount - 1) sHeight += margin;
                        segmentBgOffset += sHeight;
                    }

                    // 创建当前段的bitmap
                    Bitmap segmentBitmap = Bitmap.createBitmap(
                            contentWidth,
                            currentSegmentHeight,
                            Bitmap.Config.ARGB_8888
                    );
                    Canvas segmentCanvas = new Canvas(segmentBitmap);

                    // 先绘制白色背景，防止透明
                    segmentCanvas.drawColor(Color.WHITE);

                    // 绘制背景（带偏移）
                    if (iv_bg_out_bitmap != null && !iv_bg_out_bitmap.isRecycled()) {
                        // The background is drawn here on the worker thread, since it uses only
                        // the copied bitmap and no views.
                        drawBackground(segmentCanvas, contentWidth, currentSegmentHeight, iv_bg_out_bitmap, segmentBgOffset);
                    }

                    // 计算绘制内容时的偏移量
                    int contentOffsetY = i == 0 ? margin : 0; // 第一段有顶部margin
                    final int segmentHeight = currentSegmentHeight;
                    // 水印和内容的绘制需要访问视图，在主线程上执行并等待完成
                    final CountDownLatch drawLatch = new CountDownLatch(1);
                    runOnUiThread(() -> {
                        try {
                            // 绘制水印（每段都绘制）
                            drawWaterMark(segmentCanvas, contentWidth, segmentHeight, waterBgAlpha);

                            // 绘制当前段的内容
                            segmentCanvas.save();

                            // 应用偏移，让内容在每段bitmap中正确显示
                            // 注意：需要同时考虑ScrollView的padding偏移
                            int paddingLeft = scrollView.getPaddingLeft();
                            int paddingTop = scrollView.getPaddingTop();

                            // 先应用margin偏移和分段偏移，再应用ScrollView的padding偏移
                            segmentCanvas.translate(margin, contentOffsetY - startY);
                            segmentCanvas.translate(-paddingLeft, -paddingTop);

                            // 绘制完整的childView，画布范围之外的部分不会出现在当前段
                            childView.draw(segmentCanvas);
                            segmentCanvas.restore();
                        } finally {
                            drawLatch.countDown();
                        }
                    });
                    // An interrupt here throws InterruptedException, which the general catch below
                    // turns into the failure toast and cleanup.
                    drawLatch.await();

                    // 保存段落到文件
                    String segmentPath = tempDir + "/segment_" + i + ".png";
                    // PNG is lossless, so the quality argument has no effect and the stitched
                    // picture matches the drawn slices exactly. The stream is closed in finally
                    // even if compress throws.
                    FileOutputStream fos = new FileOutputStream(segmentPath);
                    try {
                        segmentBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } finally {
                        fos.close();
                    }
                    segmentPaths.add(segmentPath);

                    // Recycling each slice right after writing it keeps at most one slice bitmap
                    // alive during this loop.
                    segmentBitmap.recycle();

                    // 更新进度
                    int progress = (int) (((float) (i + 1) / totalProgress) * 100);
                    if (isActivityDestroy()) {
                        return;
                    }

                    runOnUiThread(() -> {
                        setProgressDialog(progress, "正在生成图片，请稍后...");
                    });
                }

                // 回收背景bitmap
                if (iv_bg_out_bitmap != null && !iv_bg_out_bitmap.isRecycled()) {
                    iv_bg_out_bitmap.recycle();
                }

                // 合并所有段落
                Bitmap finalBitmap = Bitmap.createBitmap(
                        contentWidth,
                        contentHeight,
                        Bitmap.Config.ARGB_8888
                );
                Canvas finalCanvas = new Canvas(finalBitmap);

                if (isActivityDestroy()) {
                    return;
                }

                // 在主线程刷新视图（UI操作必须在主线程）
                runOnUiThread(() -> {
                    setData();
                });

                // Each slice is drawn at the running y and advances it by its own decoded height.
                // A missing file is skipped, and a file that fails to decode is deleted without
                // advancing y.
                int currentY = 0;
                for (String segmentPath : segmentPaths) {
                    if (isActivityDestroy()) {
                        return;
                    }

                    File segmentFile = new File(segmentPath);
                    if (segmentFile.exists()) {
                        Bitmap segmentBitmap = BitmapFactory.decodeFile(segmentPath);
                        if (isActivityDestroy()) {
                            return;
                        }
                        if (segmentBitmap != null && !segmentBitmap.isRecycled()) {
                            finalCanvas.drawBitmap(segmentBitmap, 0, currentY, null);
                            currentY += segmentBitmap.getHeight();
                            segmentBitmap.recycle();
                        }
                        // Each slice file is deleted as soon as it has been stitched.
                        segmentFile.delete();
                    }
                }

                // 删除临时目录
                if (dir.exists()) {
                    dir.delete();
                }

                if (isActivityDestroy()) {
                    return;
                }

                // 更新最终进度
                runOnUiThread(() -> {
                    setProgressDialog(100, "正在生成图片，请稍后...");
                });

                // 保存到相册
                saveBitmapToGallery(finalBitmap);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (isActivityDestroy()) {
                    return;
                }
                cleanupTempFiles(tempDir, segmentPaths);
                if (isActivityDestroy()) {
                    return;
                }
                runOnUiThread(() -> {
                    cancelProgressDialog();
                    DeviceUtil.showCustomToast(this, "内存不足，请尝试减少内容长度");
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (isActivityDestroy()) {
                    return;
                }
                cleanupTempFiles(tempDir, segmentPaths);
                runOnUiThread(() -> {
                    cancelProgressDialog();
                    DeviceUtil.showCustomToast(this, "导出失败：" + e.getMessage());
                });
            }
        }).start();
    }

    /**
     * 绘制背景
     * @param yOffset 背景在Y轴上的偏移量（用于分段导出时，表示当前段在背景图上的起始位置）
     *                必须让背景图根据这个偏移量正确定位，确保各段背景无缝拼接
     */
    private void drawBackground(Canvas canvas, int width, int height, Bitmap iv_bg_out_bitmap, int yOffset) {
        // Scales the background to the target width, keeping its aspect ratio, and tiles it with a
        // repeating shader over the area. yOffset shifts the tiling so a slice continues the
        // pattern from where the previous one ended.
        if (isActivityDestroy()) {
            return;
        }

        // 绘制背景（如果存在）
        if (iv_bg_out_bitmap != null && !iv_bg_out_bitmap.isRecycled()) {
            int bgWidth = iv_bg_out_bitmap.getWidth();
            int bgHeight = iv_bg_out_bitmap.getHeight();

            // A zero-size background is skipped quietly, so export goes on with only the white
            // fill under the content.
            if (bgWidth <= 0 || bgHeight <= 0) {
                // 背景图尺寸无效，跳过背景绘制，但不要中断整个导出
                return;
            }

            // 按宽度比例缩放背景图，保持原始比例，避免拉伸
            float scaleX = width / (float) bgWidth;
            int scaledHeight = (int) (bgHeight * scaleX);
            // 创建高质量缩放的bitmap，避免模糊
            Bitmap displayBitmap = Bitmap.createScaledBitmap(iv_bg_out_bitmap, width, scaledHeight, true);

            // 使用 BitmapShader 实现自适应重复填充
            BitmapShader shader = new BitmapShader(displayBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint paint = new Paint();
            paint.setShader(shader);

            // 有偏移时按偏移对齐背景，保证：1. 各段背景无缝拼接 2. 背景与内容正确对齐
            if (yOffset != 0 && scaledHeight > 0) {
                // 计算实际需要从背景图的哪个位置开始绘制（处理重复填充逻辑）
                int backgroundOffsetY = yOffset % scaledHeight;
                // 使用Matrix来精确控制背景绘制位置
                Matrix matrix = new Matrix();
                matrix.setTranslate(0, -backgroundOffsetY);
                shader.setLocalMatrix(matrix);
                // 从 -backgroundOffsetY 开始，并扩展绘制区域，确保背景填满整个height区域
                canvas.drawRect(0, -backgroundOffsetY, width, height + scaledHeight - backgroundOffsetY, paint);
            } else {
                // 没有偏移，正常绘制整个背景
                canvas.drawRect(0, 0, width, height, paint);
            }
            
            // 释放创建的临时bitmap（如果与原始不同）
            if (displayBitmap != null && displayBitmap != iv_bg_out_bitmap && !displayBitmap.isRecycled()) {
                displayBitmap.recycle();
            }
        }
    }

    /**
     * 绘制背景（无偏移）
     */
    private void drawBackground(Canvas canvas, int width, int height, Bitmap iv_bg_out_bitmap) {
        // Used by the one-piece export, where the background tiling starts at the top of the
        // picture.
        drawBackground(canvas, width, height, iv_bg_out_bitmap, 0);
    }

    /**
     * 绘制水印
     */
    private void drawWaterMark(Canvas canvas, int width, int height, int waterBgAlpha) {
        // The image watermark wins whenever it is visible and has a drawable; the text watermark
        // is used only otherwise. Both paint with waterBgAlpha, and any exception is logged so the
        // export goes on without a watermark.
        if (iv_water_mark != null && iv_water_mark.getVisibility() == View.VISIBLE && iv_water_mark.getDrawable() != null) {
            try {
                if (isActivityDestroy()) {
                    return;
                }
                // 使用DeviceUtil的drawableToBitmap确保bitmap有效
                Drawable drawable = iv_water_mark.getDrawable();
                Bitmap source = DeviceUtil.drawableToBitmap(drawable);

                // 确保source不为null且不是已回收的状态
                if (source != null && !source.isRecycled()) {
                    int bitmapWidth = source.getWidth();
                    int bitmapHeight = source.getHeight();

                    // 确保bitmap尺寸有效
                    if (bitmapWidth > 0 && bitmapHeight > 0) {
                        // 按宽度比例缩放水印，保持原始比例
                        float scaleX = width / (float) bitmapWidth;
                        int scaledHeight = (int) (bitmapHeight * scaleX);
                        Bitmap waterMarkBitmap = Bitmap.createScaledBitmap(source, width, scaledHeight, true);

                        // 使用 BitmapShader 实现自适应重复填充水印
                        android.graphics.BitmapShader shader = new android.graphics.BitmapShader(
                                waterMarkBitmap,
                                android.graphics.Shader.TileMode.REPEAT,
                                android.graphics.Shader.TileMode.REPEAT
                        );
                        Paint paint = new Paint();
                        paint.setShader(shader);
                        // The same alpha applies to every tile. With the default setting it is 76
                        // of 255.
                        paint.setAlpha(waterBgAlpha);
                        canvas.drawRect(0, 0, width, height, paint);
                        // 释放创建的临时bitmap（如果与原始不同）
                        if (waterMarkBitmap != null && waterMarkBitmap != source && !waterMarkBitmap.isRecycled()) {
                            waterMarkBitmap.recycle();
                        }
                    }
                }
            } catch (Exception e) {
                // 水印绘制失败不影响整体导出，记录日志即可
                e.printStackTrace();
            }
        } else if (tv_water_mark != null && tv_water_mark.getVisibility() == View.VISIBLE) {
            try {
                if (isActivityDestroy()) {
                    return;
                }
                // 文字水印支持旋转，需要处理旋转后的尺寸
                // 读取原始旋转角度
                float rotation = tv_water_mark.getRotation();

                // 先测量水印文字以获取正确尺寸
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
                tv_water_mark.measure(widthMeasureSpec, heightMeasureSpec);
                tv_water_mark.layout(0, 0, tv_water_mark.getMeasuredWidth(), tv_water_mark.getMeasuredHeight());

                // 获取水印文字的尺寸
                int textWidth = tv_water_mark.getMeasuredWidth();
                int textHeight = tv_water_mark.getMeasuredHeight();

                if (textWidth <= 0 || textHeight <= 0) {
                    return;
                }

                // 计算旋转后的实际边界框尺寸
                // 对于旋转后的矩形，实际边界是：宽度 * cos(θ) + 高度 * sin(θ)，高度 * cos(θ) + 宽度 * sin(θ)
                double angle = Math.toRadians(rotation);
                double cos = Math.abs(Math.cos(angle));
                double sin = Math.abs(Math.sin(angle));
                // Bounding box of the rotated text. For 300 × 60 at 30°, cos 0.866 and sin 0.5
                // give a width of 259.8 + 30 = 289 and a height of 150 + 51.96 = 201 after
                // truncation.
                int rotatedWidth = (int) (textWidth * cos + textHeight * sin);
                int rotatedHeight = (int) (textWidth * sin + textHeight * cos);

                // 创建临时bitmap来绘制旋转后的水印，确保不会超出边界
                int waterMarkWidth = Math.max(rotatedWidth, rotatedHeight) + 20; // 增加边距
                int waterMarkHeight = waterMarkWidth;
                Bitmap waterMarkBitmap = Bitmap.createBitmap(waterMarkWidth, waterMarkHeight, Bitmap.Config.ARGB_8888);
                Canvas waterMarkCanvas = new Canvas(waterMarkBitmap);

                // 在临时bitmap中绘制旋转后的水印
                waterMarkCanvas.save();
                float centerX = waterMarkWidth / 2f;
                float centerY = waterMarkHeight / 2f;
                float textCenterX = textWidth / 2f;
                float textCenterY = textHeight / 2f;
                // Moves the text's centre to the square's centre, then rotates about the text's
                // own centre, so the rotated text stays centred in the square.
                waterMarkCanvas.translate(centerX - textCenterX, centerY - textCenterY);
                waterMarkCanvas.rotate(rotation, textCenterX, textCenterY);
                tv_water_mark.draw(waterMarkCanvas);
                waterMarkCanvas.restore();

                // 获取背景按宽度缩放后的高度，作为水印重复的间距
                int finalBgWidth = 0;
                if (iv_bg_out != null && iv_bg_out.getDrawable() != null) {
                    Bitmap bgSource = DeviceUtil.drawableToBitmap(iv_bg_out.getDrawable());
                    if (isActivityDestroy()) {
                        return;
                    }
                    if (bgSource != null && !bgSource.isRecycled()) {
                        int bgWidth = bgSource.getWidth();
                        int bgHeight = bgSource.getHeight();
                        if (bgWidth > 0 && bgHeight > 0) {
                            float scaleX = width / (float) bgWidth;
                            finalBgWidth = (int) (bgHeight * scaleX);
                        }
                    }
                }
                if (finalBgWidth <= 0) {
                    finalBgWidth = height;
                }

                // 计算重复次数，确保水印填满区域
                int repeatCount = (int) Math.ceil((double) height / (double) finalBgWidth);
                Paint paint = new Paint();
                paint.setAlpha(waterBgAlpha);
                for (int i = 0; i < repeatCount; i++) {
                    // Each copy is centred horizontally and at the middle of band i (i × spacing +
                    // spacing / 2). Subtracting half the square's padding centres the whole square
                    // on that point, not just its corner.
                    int singleLeft = (width - rotatedWidth) / 2;
                    int singleTop = i * finalBgWidth + (finalBgWidth / 2) - (rotatedHeight / 2);
                    canvas.drawBitmap(
                            waterMarkBitmap,
                            singleLeft - (waterMarkWidth - rotatedWidth) / 2,
                            singleTop - (waterMarkHeight - rotatedHeight) / 2,
                            paint
                    );
                }

                if (waterMarkBitmap != null && !waterMarkBitmap.isRecycled()) {
                    waterMarkBitmap.recycle();
                }
            } catch (Exception e) {
                // 水印绘制失败不影响整体导出，记录日志即可
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存图片到相册
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        // Runs on its own thread. It checks that the bitmap is present, not recycled and of
        // positive size, saves it with mImageQuality, and confirms the returned file exists and is
        // non-empty. Every outcome closes the progress dialog with a toast unless the activity is
        // already destroyed.
        new Thread(() -> {
            try {
                if (isActivityDestroy()) {
                    return;
                }

                // 检查bitmap是否有效
                if (bitmap == null || bitmap.isRecycled()) {
                    if (isActivityDestroy()) {
                        return;
                    }
                    runOnUiThread(() -> {
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(this, "图片保存失败，图片数据无效");
                    });
                    return;
                }

                // 检查bitmap尺寸是否有效
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                    if (isActivityDestroy()) {
                        return;
                    }
                    runOnUiThread(() -> {
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(this, "图片保存失败，图片尺寸无效");
                    });
                    return;
                }

                // A null path is reported as a save failure that suggests checking storage
                // permission; a file that is missing or empty gets its own message.
                String imagePath = DeviceUtil.saveImageToGalleryWithQualityAndReturnPath(
                        this,
                        bitmap,
                        mImageQuality
                );

                if (imagePath != null) {
                    java.io.File file = new java.io.File(imagePath);
                    if (file.exists() && file.length() > 0) {
                        if (isActivityDestroy()) {
                            return;
                        }
                        runOnUiThread(() -> {
                            cancelProgressDialog();
                            DeviceUtil.showCustomToast(this, "长图已保存到相册");
                        });
                    } else {
                        if (isActivityDestroy()) {
                            return;
                        }
                        runOnUiThread(() -> {
                            cancelProgressDialog();
                            DeviceUtil.showCustomToast(this, "图片保存失败，文件未创建或为空");
                        });
                    }
                } else {
                    if (isActivityDestroy()) {
                        return;
                    }
                    runOnUiThread(() -> {
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(this, "图片保存失败，请检查存储权限");
                    });
                }

                // 回收bitmap
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (isActivityDestroy()) {
                    return;
                }
                runOnUiThread(() -> {
                    cancelProgressDialog();
                    DeviceUtil.showCustomToast(this, "内存不足，图片太大，请减少文字内容");
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (isActivityDestroy()) {
                    return;
                }
                runOnUiThread(() -> {
                    cancelProgressDialog();
                    DeviceUtil.showCustomToast(this, "保存失败：" + e.getMessage());
                });
            }
        }).start();
    }

    /**
     * 清理临时文件
     */
    private void cleanupTempFiles(String tempDir, List<String> segmentPaths) {
        // Called only from the segmented export's error handlers. It deletes any slice files still
        // present and then the folder; a null tempDir, meaning failure before the folder was
        // named, skips the folder step.
        try {
            // 删除所有段落文件
            for (String path : segmentPaths) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }

            // 删除临时目录
            if (tempDir != null) {
                File dir = new File(tempDir);
                if (dir.exists()) {
                    dir.delete();
                }
            }
        } catch (Exception e) {
            // Cleanup failures are only logged, so the error toast after cleanup is still shown.
            e.printStackTrace();
        }
    }
}
