/*
 * Turns a block of text into a horizontally swiped preview of fixed-ratio picture pages and saves
 * those pages to the gallery, one page or all of them. Style settings are kept in shared
 * preferences under the PICTURE_TEXT prefix, and setData copies them into static fields.
 * Pagination and the page-number label read those fields. The text comes from a draft, from the
 * last saved text or, when a ContentModel is passed in, from an async fetch that arrives as a
 * ContentEvent. Every content or style change goes through notifyDataSetChanged, which measures
 * the text in tv_content, cuts a first page at the first-screen size and then equal-height pages
 * at the regular size. Exporting renders each page view to a bitmap in turn, driven by delayed
 * posts rather than a loop.
 */
package com.lanmelia.autozhtoword.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.PictureTextAdapter;
import com.lanmelia.autozhtoword.fragment.ChangeBgForPictureFragment;
import com.lanmelia.autozhtoword.manager.DraftPictureTextManager;
import com.lanmelia.autozhtoword.manager.StickerManager;
import com.lanmelia.autozhtoword.model.ActivityFinishEvent;
import com.lanmelia.autozhtoword.model.ColorModel;
import com.lanmelia.autozhtoword.model.ContentEvent;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.model.DraftPictureTextModel;
import com.lanmelia.autozhtoword.model.DraftTitleChangeEvent;
import com.lanmelia.autozhtoword.model.ImageModel;
import com.lanmelia.autozhtoword.model.TextFontModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.util.TextLineCountHelper;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.CommonColorView;
import com.lanmelia.autozhtoword.view.dialog.EditContentDialog;
import com.lanmelia.autozhtoword.view.dialog.LayoutRatioDialog;
import com.lanmelia.autozhtoword.view.dialog.PageSettingDialog;
import com.lanmelia.autozhtoword.view.dialog.StickerImageDialog;
import com.lanmelia.autozhtoword.view.dialog.TextFontDialog;
import com.lanmelia.autozhtoword.view.dialog.WaterMarkSettingDialog;
import com.google.gson.reflect.TypeToken;
import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureTextActivity extends BaseActivity {
    /**
     * Prefix for the preference keys this screen reads and writes. It is also passed to the
     * sticker manager and to the watermark, background, ratio and page-setting dialogs.
     */
    public static final String PICTURE_TEXT = "PICTURE_TEXT";
    /**
     * These static style values are reloaded from preferences by setData and read during
     * pagination and page labelling. Because they are public static, they are shared with any
     * class that reads them. The colour defaults resolve against the application context when the
     * class is initialised.
     */
    public static int mTextColor = ContextCompat.getColor(MyApplication.myApplication, R.color.black);
    public static int mTextSize = 14;
    public static int mFirstTextSize = 14;
    public static int mTextLine;
    public static int mTextStyle;
    public static int mTextFont;
    public static int mWaterTextFont;
    public static int mLetterSpace = 0;
    public static int mLineSpace = 0;
    public static int mFirstLetterSpace = 0;
    public static int mFirstLineSpace = 0;
    public static int mTextDirection = 0;
    public static int mFirstTextColor = ContextCompat.getColor(MyApplication.myApplication, R.color.black);
    /**
     * Static measuring view. Pagination sets its text and size, then reads its Layout to find
     * where each page ends, so its size and padding decide the lines per page.
     */
    public static TextView tv_content;
    private TextView tv_page;
    private TextView tv_water_mark;
    private LinearLayout rl_add_text;
    private LinearLayout ll_edit_layout;
    private RecyclerView rv_picture_text;
    private PictureTextAdapter mContentAdapter;
    private ImageView iv_bg;
    private RelativeLayout rl_content_layout;
    private RelativeLayout rl_save_album_layout;
    private RelativeLayout rl_available_layout; // 可用区域布局
    /**
     * Content padding in dp. setData overwrites these with the stored values (defaults 40, 40 and
     * 50), so the initial values only hold until the first setData.
     */
    private int mTopSpace = 0;
    private int mBottomSpace = 0;
    private int mLeftRightSpace = 15;
    /**
     * Text of each page, in order. It is final and mutated in place because every adapter is built
     * over this same list instance.
     */
    private final ArrayList<String> mContentLists = new ArrayList<>();
    /**
     * Full text being paginated. finishAllCalculate rebuilds it by joining the pages, so after
     * each pagination it equals the concatenation of mContentLists.
     */
    private String mContent = "";
    private ContentModel mContentModel;
    /**
     * Index of the page on screen. showTvPage clamps it to at least 0. The idle-scroll handler can
     * leave it at -1 when no page is fully visible and there is no content.
     */
    private int mCurrentPosition;
    /**
     * Number of lines a regular (non-first) page holds, measured in substringContent.
     * notifyDataSetChanged resets it to 0 so the next full pagination measures it again.
     */
    private int mCurrentShowLine;
    private ImageView iv_water_mark;
    private StickerView view_sticker;
    private StickerManager stickerManager;
    private DraftPictureTextModel mDraftPictureTextModel;
    private DraftPictureTextManager draftManager;
    private Dialog exportDialog; // 导出进度弹窗
    private TextView tv_progress_text; // 进度文本
    /**
     * Set by startExport and cleared by finish, cancel or the error path. saveBitmap checks it
     * before and after each delay, so clearing it stops the chain of page saves.
     */
    private boolean isExporting = false; // 是否正在导出
    /**
     * True from the start of notifyDataSetChanged or substringContent until finishAllCalculate.
     * While it is set, the edit-text button refuses to open the editor.
     */
    private boolean isCalculating = false; // 是否正在分页计算
    private int mAvailableWidth = 0; // 可用区域宽度（用于快速计算）
    private int mAvailableHeight = 0; // 可用区域高度（用于快速计算）
    /**
     * Unscaled frame size for the chosen ratio, computed in applyLayoutRatio. When both values are
     * positive, saves render at this size instead of the smaller on-screen size.
     */
    private int mOriginalTargetWidth = 0; // 原始目标宽度（用于高清导出）
    private int mOriginalTargetHeight = 0; // 原始目标高度（用于高清导出）
    private boolean isMultiPicMode = false; // 是否多图轮播模式
    /**
     * Background images used in turn across pages in multi-picture mode. updateMultiPicMode fills
     * it with only the selected images whose files exist.
     */
    private final ArrayList<ImageModel> bgMultiImages = new ArrayList<>(); // 多图列表
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Keeps the display awake while this window is showing, which matters during the
            // one-second-per-page export. A failure to add the flag is ignored so that creation
            // continues.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
    }

    private void initDraft() {
        // Drops one cached entry under this screen's prefix before any content source is chosen.
        sharedPreferences.remove(PICTURE_TEXT+ "cacheMarketModel");
        draftManager = DraftPictureTextManager.getInstance();
        // A non-null mContentModel means initData is fetching the text. In that case no draft or
        // saved text is loaded here; only the frame size and the sticker manager are set up.
        if (mContentModel == null) {
            // 先检查是否有指定的草稿（从DraftPictureTextActivity跳转过来）
            DraftPictureTextModel draftModel = (DraftPictureTextModel) getIntent().getSerializableExtra("mDraftPictureTextModel");
            if (draftModel != null) {
                // 打开指定的草稿
                mDraftPictureTextModel = draftModel;
                mContent = mDraftPictureTextModel.getContent();
                // Order on this path: draft data first, then the frame ratio, then the
                // StickerManager over view_sticker and tv_content, then pagination, which runs on
                // a 200 ms delayed post.
                draftManager.resetDraftData(PictureTextActivity.this, mDraftPictureTextModel);
                changeLayoutRatio();
                stickerManager = new StickerManager(PictureTextActivity.this, view_sticker,tv_content,PICTURE_TEXT,true);
                notifyDataSetChanged();
            } else {
                // 检查是否请求新建草稿
                // notifyDataSetChanged()内部会通过setData()重新加载设置，所以这里不需要再调用setData()
                boolean isNewDraft = getIntent().getBooleanExtra("isNewDraft", false);
                // A new-draft request skips restoring, so mContent stays empty. The delayed
                // notifyDataSetChanged then shows the add-text button instead of pages.
                if (isNewDraft) {
                    // 确保不加载任何草稿数据
                    changeLayoutRatio();
                    stickerManager = new StickerManager(PictureTextActivity.this, view_sticker,tv_content,PICTURE_TEXT,true);
                    // 新建草稿，清空内容并显示编辑按钮
                    notifyDataSetChanged();
                    return;
                }
                // 检查是否有草稿需要恢复
                draftManager.checkCurrentDraft(PictureTextActivity.this, (successObj) -> {
                    if (successObj instanceof DraftPictureTextModel) {
                        mDraftPictureTextModel = (DraftPictureTextModel) successObj;
                        mContent = mDraftPictureTextModel.getContent();
                        draftManager.resetDraftData(PictureTextActivity.this, mDraftPictureTextModel);
                    }else {
                        if (successObj == null) {
                            // In the no-draft case, styles are applied at once, before the delayed
                            // repagination that follows.
                            mContent = sharedPreferences.getString(PICTURE_TEXT+"_content", "");
                            setData();//初始化设置样式
                        }
                    }
                    changeLayoutRatio();
                    stickerManager = new StickerManager(PictureTextActivity.this, view_sticker, tv_content, PICTURE_TEXT, true);
                    notifyDataSetChanged();
                }, (failedObj) -> setData());
            }
        } else {
            // 有contentModel时，只需要初始化布局比例和stickerManager
            changeLayoutRatio();
            stickerManager = new StickerManager(PictureTextActivity.this, view_sticker,tv_content,PICTURE_TEXT,true);
        }
    }

    @Override
    protected void initData() {
        // A ContentModel in the intent means the text must be fetched from its url. initDraft sees
        // the field set and does not restore a draft.
        mContentModel = (ContentModel) getIntent().getSerializableExtra("mContentModel");
        if (mContentModel != null) {
            progress_layout.setVisibility(View.VISIBLE);
            // The fetch runs on the shared thread-pool executor while the progress view is shown.
            // The callback hides the progress view and posts the text as a ContentEvent, which
            // onContentEvent receives on the main thread because it is declared with
            // ThreadMode.MAIN.
            GetContentAsyncTask getContentTask = new GetContentAsyncTask(this, mContentModel.url, 0, 0, false, result -> {
                progress_layout.setVisibility(View.GONE);
                EventBus.getDefault().post(new ContentEvent(result));   //执行完异步任务通过eventBus通知ui操作
            });
            getContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void setData() {
        try{
            // Returns at once when the activity is gone, because this method is reached from
            // delayed posts and event callbacks.
            if(isActivityDestroy())return;
            // Each stored style falls back to a default: size 17, line space 4, top and bottom
            // padding 40, side padding 50. The first-screen colour, size and spacings default to
            // the regular values just loaded, so they follow the regular style until set on their
            // own.
            mTextFont = sharedPreferences.getInt(PICTURE_TEXT+"_text_font", 0);
            mWaterTextFont = sharedPreferences.getInt(PICTURE_TEXT+"_water_text_font", 0);
            mTextSize = sharedPreferences.getInt(PICTURE_TEXT+"_text_size", 17);
            mTextStyle = sharedPreferences.getInt(PICTURE_TEXT+"_text_style", 0);
            mTextLine = sharedPreferences.getInt(PICTURE_TEXT+"_text_line", 0);
            mLetterSpace = sharedPreferences.getInt(PICTURE_TEXT+"_letter_space", 0);
            mLineSpace = sharedPreferences.getInt(PICTURE_TEXT+"_line_space", 4);
            mTopSpace = sharedPreferences.getInt(PICTURE_TEXT+"_top_space", 40);
            mBottomSpace = sharedPreferences.getInt(PICTURE_TEXT+"_bottom_space", 40);
            mLeftRightSpace = sharedPreferences.getInt(PICTURE_TEXT+"_left_right_space", 50);
            mTextColor = sharedPreferences.getInt(PICTURE_TEXT+"_text_color_new", ContextCompat.getColor(PictureTextActivity.this, R.color.black));
            mFirstTextColor = sharedPreferences.getInt(PICTURE_TEXT+"_first_text_color_new", mTextColor);
            mFirstTextSize = sharedPreferences.getInt(PICTURE_TEXT+"_first_text_size", mTextSize);
            mFirstLetterSpace = sharedPreferences.getInt(PICTURE_TEXT+"_first_letter_space", mLetterSpace);
            mFirstLineSpace = sharedPreferences.getInt(PICTURE_TEXT+"_first_line_space", mLineSpace);

            mTextDirection = sharedPreferences.getInt(PICTURE_TEXT+"_text_direction", 0);

            int bg_alpha = sharedPreferences.getInt(PICTURE_TEXT+"_OUT_bg_alpha",0);
            int pageTextSize = sharedPreferences.getInt(PICTURE_TEXT+"_page_text_size",8);
            int pageTextPosition = sharedPreferences.getInt(PICTURE_TEXT+"_page_text_position",1);
            // Applies the regular text size. substringFirstContent later switches tv_content to
            // mFirstTextSize for measuring the first page.
            tv_page.setTextSize(pageTextSize);//设置页码大小
            tv_content.setTextSize(mTextSize); // 设置大小

            DeviceUtil.setTextFont(this,tv_content,mTextFont);//设置字体
            DeviceUtil.setTextBold(tv_content,mTextStyle);//字体加粗
            DeviceUtil.setTextLine(tv_content,mTextLine);//字体线条
            DeviceUtil.setTextDirection(tv_page,pageTextPosition);//页码位置
            try{
                tv_content.setTextColor(mTextColor); //设置颜色
                tv_page.setTextColor(mTextColor); //设置颜色
            }catch (Exception ignored){
            }
            // Stored letter spacing is in tenths of an em, so a stored 5 becomes 0.5 em. Line
            // spacing is extra space in dp, converted to pixels, with a multiplier of 1.
            tv_content.setLetterSpacing(mLetterSpace / 10f);//设置字间距
            tv_content.setLineSpacing(DeviceUtil.dip2px(this, mLineSpace), 1);//设置行间距
            // The padding of the content area sets the text box that pagination measures. Changing
            // any of these values changes how many lines fit on a page.
            rl_content_layout.setPadding(DeviceUtil.dip2px(this, mLeftRightSpace), DeviceUtil.dip2px(this, mTopSpace), DeviceUtil.dip2px(this, mLeftRightSpace), DeviceUtil.dip2px(this, mBottomSpace));//设置位置
            
            // 初始化背景图
            String bg = sharedPreferences.getString(PICTURE_TEXT+"_OUT_bg_path","");
            // Background lookup order: the path under the _OUT_ keys used by the background
            // picker, then the plain per-screen path, then the default from the app config.
            if(TextUtils.isEmpty(bg)){
                bg = sharedPreferences.getString(PICTURE_TEXT+"_bg_path","");
                if (TextUtils.isEmpty(bg)) {
                    bg = Constants.configModel.getDefaultPictureBg();
                }
            }
            Glide.with(this).load(bg).placeholder(R.color.light).into(iv_bg);
            // bg_alpha is a transparency percentage turned into an opacity from 0 to 255. For
            // example, 0 gives 255 and 30 gives (70/100)*255 = 178 after truncation.
            iv_bg.setAlpha((int) (((100 - bg_alpha) / 100f) * 255));//背景透明度
            
            // 初始化背景蒙层透明度
            int bg_alpha_bottom = sharedPreferences.getInt(PICTURE_TEXT+"_OUT_bg_alpha_bottom", 0);
            // Colour behind the image, derived from a 0 to 100 setting scaled to 0 to 1.
            iv_bg.setBackgroundColor(DeviceUtil.getGrayColor(bg_alpha_bottom / 100f));
            
            // 初始化水印显示
            WaterMarkSettingDialog.initWaterMarkView(this, iv_water_mark, tv_water_mark, PICTURE_TEXT);
            // Runs after the single background has been loaded, so in multi-picture mode the
            // current page's own image replaces it.
            updateMultiPicMode(); // 更新多图模式
            // Enables and styles the export button according to whether there is any content.
            changeTvRightButtonBg();
        }catch (Exception ignored){
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_picture_text;
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected void initView() {
        iv_bg = findViewById(R.id.iv_bg);//背景图
        tv_page = findViewById(R.id.tv_page);//页码
        tv_content = findViewById(R.id.tv_content);//预览内容
        rl_add_text = findViewById(R.id.rl_add_text);//添加文案按钮
        iv_water_mark = findViewById(R.id.iv_water_mark);//水印
        TextView tv_first_style = findViewById(R.id.tv_first_style);//首屏样式
        ll_edit_layout = findViewById(R.id.ll_edit_layout);//编辑整个文案区域
        TextView tv_save_current = findViewById(R.id.tv_save_current);//保存本页按钮
        TextView tv_jump_last = findViewById(R.id.tv_jump_last);//跳至最后按钮
        TextView tv_jump_first = findViewById(R.id.tv_jump_first);//跳至开始按钮
        tv_water_mark = findViewById(R.id.tv_water_mark);//水印文字用于获取到水印文字的样式
        TextView tv_edit_current = findViewById(R.id.tv_edit_current);//编辑本页按钮
        TextView tv_draft = findViewById(R.id.tv_draft);
        rv_picture_text = findViewById(R.id.rv_picture_text);//预览内容
        rl_content_layout = findViewById(R.id.rl_content_layout);//预览内容
        rl_save_album_layout = findViewById(R.id.rl_save_album_layout);//需要保存到相册的区域
        rl_available_layout = findViewById(R.id.rl_available_layout);//可用区域布局
        // A horizontal list with a PagerSnapHelper makes each swipe settle on exactly one page.
        // The page on screen is the one the save-page and edit-page buttons act on.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rv_picture_text.setLayoutManager(linearLayoutManager);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper(); // 实例化PagerSnapHelper
        pagerSnapHelper.attachToRecyclerView(rv_picture_text);
        // Tapping a page removes focus from any selected sticker. view_sticker is read when the
        // tap happens, after it has been looked up further down.
        mContentAdapter = new PictureTextAdapter(mContentLists, v -> view_sticker.clearFocus());
        rv_picture_text.setAdapter(mContentAdapter);
        LinearLayout ll_first_setting = findViewById(R.id.ll_first_setting);
        LinearLayout ll_text_setting = findViewById(R.id.ll_text_setting);
        LinearLayout ll_water_mark = findViewById(R.id.ll_water_mark);
        LinearLayout ll_edit_text = findViewById(R.id.ll_edit_text);
        LinearLayout ll_change_bg = findViewById(R.id.ll_change_bg);
        LinearLayout ll_other_setting = findViewById(R.id.ll_other_setting);
        LinearLayout ll_layout_ratio = findViewById(R.id.ll_layout_ratio);
        LinearLayout ll_part_text = findViewById(R.id.ll_part_text);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("导出");
        tv_title.setText("图文推文");

        //点击我的草稿
        tv_draft.setOnClickListener(v -> {
            startActivity(new Intent(PictureTextActivity.this, DraftPictureTextActivity.class));
        });
        
        //水印
        ll_water_mark.setOnClickListener(v -> {
            showWaterMarkDialog();
        });
        //背景区域
        ll_change_bg.setOnClickListener(v -> {
            showChangeBgDialog();
        });
        //文本区域
        ll_text_setting.setOnClickListener(v -> {
            showTextSettingDialog();
        });
        //其他设置
        ll_other_setting.setOnClickListener(v -> {
            showOtherSettingDialog();
        });
        // 布局比例
        ll_layout_ratio.setOnClickListener(v -> {
            showLayoutRatioDialog();
        });
        //首屏区域
        tv_first_style.setOnClickListener(v -> {
            showFirstTextSettingDialog();
        });
        ll_first_setting.setOnClickListener(v -> {
            showFirstTextSettingDialog();
        });
        ll_part_text.setOnClickListener(v -> {
            startActivity(new Intent(PictureTextActivity.this, PartTextActivity.class));
        });
        //跳至最后
        tv_jump_last.setOnClickListener(v -> {
            try{
                // Jumps to the last page and updates its label. Exceptions from either call are
                // ignored.
                showTvPage(mContentLists.size() - 1);
                rv_picture_text.scrollToPosition(mContentLists.size() - 1);
            }catch (Exception ignored){
            }
        });
        //跳至开始
        tv_jump_first.setOnClickListener(v -> {
            try{
                showTvPage(0);
                rv_picture_text.scrollToPosition(0);
            }catch (Exception ignored){
            }
        });
        //编辑文案
        ll_edit_text.setOnClickListener(v -> {
            // Editing is allowed only once finishAllCalculate has marked the pages ready.
            if (isCalculating) {
                DeviceUtil.showCustomToast(PictureTextActivity.this, "数据加载中，请稍后...");
                return;
            }
            // The editor receives the text rebuilt from the current pages rather than the stored
            // field, so it sees exactly what the pages show.
            Intent intent = new Intent(PictureTextActivity.this, EditContentActivity.class);
            changeContentValue();
            intent.putExtra("content", mContent);
            startActivity(intent);
        });
        //导出全部图片
        tv_right.setOnClickListener(v -> {
            showExportConfirmDialog();
        });
        //保存本页到相册
        tv_save_current.setOnClickListener(v -> {
            // Runs only after the permission prompt's callback. Stickers are locked and the
            // progress view shown. The capture waits 200 ms so that these UI changes are drawn
            // before the frame is rendered.
            WordHelper.showPermissionDialog(this,"用于保存图片到相册",(data) -> {
                progress_layout.setVisibility(View.VISIBLE);
                view_sticker.setLocked(true);
                progress_layout.postDelayed(() -> {
                    if(isActivityDestroy())return;
                    // 使用保存的原始目标尺寸进行高清导出
                    Bitmap resultBitmap;
                    // Renders at the ratio's full target size when applyLayoutRatio has set it;
                    // otherwise uses the view's on-screen size.
                    if (mOriginalTargetWidth > 0 && mOriginalTargetHeight > 0) {
                        resultBitmap = DeviceUtil.convertViewToHighResBitmap(rl_save_album_layout, mOriginalTargetWidth, mOriginalTargetHeight);
                    } else {
                        resultBitmap = DeviceUtil.convertViewToBitmap(rl_save_album_layout);
                    }
                    DeviceUtil.saveImageToGallery(PictureTextActivity.this, resultBitmap); // 保存当前页图片
                    DeviceUtil.showCustomToast(PictureTextActivity.this, "当前页已保存到相册");
                    progress_layout.setVisibility(View.GONE);
                    view_sticker.setLocked(false);
                }, 200);
            });
        });
        //编辑本页文案
        tv_edit_current.setOnClickListener(v -> {
            try{
                // The dialog edits only the page at mCurrentPosition. Its callback keeps the pages
                // before that page, joins the edited text with all later pages, and splits only
                // that tail again.
                EditContentDialog editChildContentDialog = new EditContentDialog(PictureTextActivity.this, mContentLists.get(mCurrentPosition), mCurrentPosition, data -> {
                    List<String> before = new ArrayList<>();
                    before.addAll(mContentLists.subList(0, mCurrentPosition));

                    StringBuilder sb = new StringBuilder();
                    sb.append((String) data);

                    // Example: pages [A, B, C] with B edited to B2 at index 1. Here before = [A],
                    // the tail is B2 + C, and the list is cut back to [A] before the tail is
                    // split.
                    for (int i = mCurrentPosition + 1; i < mContentLists.size(); i++) {
                        sb.append(mContentLists.get(i));
                    }
                    mContentLists.clear();
                    mContentLists.addAll(before);
                    mContentAdapter.notifyDataSetChanged();
                    // For now mContent holds only the tail. finishAllCalculate joins all pages
                    // back into mContent once the tail has been split.
                    mContent = sb.toString();
                    // When page 0 is edited there are no earlier pages, so the whole text goes
                    // through the first-screen pagination. Otherwise the tail is split at the
                    // regular size and its pages are appended after the kept ones.
                    if (mContentLists.isEmpty()) {
                        notifyDataSetChanged();
                    } else {
                        substringContent(sb.toString());
                    }
                });
                // Redraws the pages 200 ms after the dialog closes, unless the activity has been
                // destroyed in the meantime.
                editChildContentDialog.setOnDismissListener(dialog -> new Handler().postDelayed(() -> {
                    if(isActivityDestroy())return;
                    mContentAdapter.notifyDataSetChanged();
                }, 200));
            }catch (Exception ignored){}
        });
        //添加文本
        rl_add_text.setOnClickListener(v -> {
            Intent intent = new Intent(PictureTextActivity.this, EditContentActivity.class);
            changeContentValue();
            intent.putExtra("content", mContent);
            startActivity(intent);
        });
        rv_picture_text.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The page index is updated only when scrolling goes idle, after the snap helper
                // has settled on one page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findFirstCompletelyVisibleItemPosition returns -1 when no page is fully
                    // visible. showTvPage clamps that to 0, but it is only called when there is
                    // content.
                    mCurrentPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (!TextUtils.isEmpty(mContent)) {
                        showTvPage(mCurrentPosition);
                    }
                    view_sticker.clearFocus();
                }
            }
        });
        // Passes this screen's prefix to the tutorial dialog, together with the cover and video
        // from the app config.
        DeviceUtil.showTeachVideoDialog(PictureTextActivity.this, Constants.configModel.getTeachGuideTextToPicCover(), Constants.configModel.getTeachGuideTextToPicVideo(), PICTURE_TEXT);
        UMEventHelper.INSTANCE.onEventObject(this, "click_tweet_picture");

        // 初始化StickerView
        view_sticker = findViewById(R.id.view_sticker);
        LinearLayout ll_text_sticker_text = findViewById(R.id.ll_text_sticker_text);
        LinearLayout ll_image_sticker_text = findViewById(R.id.ll_image_sticker_text);
        
        ll_text_sticker_text.setOnClickListener(v -> {
            // initDraft may create stickerManager later, inside the draft manager's callback, or
            // not at all when that call fails, so it can still be null here.
            if(stickerManager != null){
                stickerManager.addTextStickerView("请输入标题");//默认添加文本消息
            }
        });

        ll_image_sticker_text.setOnClickListener(v -> {
            StickerImageDialog dialog = StickerImageDialog.newInstance(PICTURE_TEXT);
            dialog.show(getSupportFragmentManager(), "StickerImageDialog");
            dialog.setOnStickerImageSelectedListener(imageModel -> {
                if (stickerManager != null) {
                    stickerManager.addImageStickerView(imageModel);
                }
            });
        });
        
        rl_save_album_layout.setOnClickListener(v -> { view_sticker.clearFocus(); });

        // initDraft must run after every view above has been found, because it builds the
        // StickerManager from view_sticker and tv_content and may start pagination.
        initDraft();

        // 初始化可用区域大小（延迟初始化，等布局完成后再获取）
        initAvailableSize();
    }

    /**
     * Measures the area the save frame may fill. The size is read in a posted runnable so that the
     * view has been laid out first. Zero readings fall back to the screen width, and to the screen
     * height minus two fixed dp amounts. Once both values are positive, later calls return at
     * once.
     */
    private void initAvailableSize() {
        if (mAvailableWidth > 0 && mAvailableHeight > 0) {
            return; // 已初始化，直接返回
        }
        
        rl_available_layout.post(() -> {
            if (mAvailableWidth == 0 || mAvailableHeight == 0) {
                mAvailableWidth = rl_available_layout.getWidth();
                mAvailableHeight = rl_available_layout.getHeight();

                // 如果还是 0，使用屏幕尺寸作为备用
                if (mAvailableWidth <= 0) {
                    mAvailableWidth = DeviceUtil.getScreenWidth(PictureTextActivity.this);
                }
                if (mAvailableHeight <= 0) {
                    mAvailableHeight = DeviceUtil.getScreenHeight(PictureTextActivity.this) - DeviceUtil.dip2px(PictureTextActivity.this, 44) - DeviceUtil.dip2px(PictureTextActivity.this, 200);
                }
            }
        });
    }

    private void showExportConfirmDialog() {
        // 弹出确认对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.mAlertDialog);
        builder.setTitle("导出图片");
        builder.setMessage("是否将所有图片保存到系统相册？");
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("保存", (dialog, which) -> {
            dialog.dismiss();
            
            //判断有没有内容
            if (!TextUtils.isEmpty(mContent)) {
                // 先请求权限，然后执行导出
                WordHelper.showPermissionDialog(this, "用于保存图片到相册", (data) -> {
                    // The export starts only from the permission callback.
                    startExport();
                });
            } else {
                DeviceUtil.showCustomToast(PictureTextActivity.this, "请输入内容");
            }
        });

        AlertDialog dialog = builder.create();
        // Only the two buttons close the confirmation dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Joins the pages into one string. Pages are contiguous slices of the laid-out text, so the
     * join reproduces that text except for blank pages, which pagination leaves out.
     */
    private void changeContentValue() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mContentLists.size(); i++) {
            sb.append(mContentLists.get(i));
        }
        mContent = sb.toString();
    }

    /**
     * Refreshes the page label and the background for one page. Two stored flags decide whether
     * the label shows and whether it reads "3" or "3/7" (page index 2 of 7). The first page uses
     * the first-screen colour, and the label is repositioned inside the bottom padding.
     */
    private void showTvPage(int position) {
        mCurrentPosition = position <= 0 ? 0 : position;
        boolean is_single_page = sharedPreferences.getBoolean(PICTURE_TEXT+"_is_single_page", true);
        boolean is_show_page = sharedPreferences.getBoolean(PICTURE_TEXT+"_is_show_page", true);
        // Empty content always hides the label, whatever the show-page flag says.
        if(TextUtils.isEmpty(mContent)){
            tv_page.setVisibility(View.GONE);
        }else{
            tv_page.setVisibility(is_show_page ? View.VISIBLE : View.GONE);
        }
        if(is_single_page){
            tv_page.setText(String.format("%s", mCurrentPosition + 1));
        }else{
            tv_page.setText(String.format("%s/%s", mCurrentPosition + 1, mContentLists.size()));
        }
        try{
            if (mCurrentPosition == 0) {
                tv_page.setTextColor(mFirstTextColor);
            } else {
                tv_page.setTextColor(mTextColor);
            }
        }catch (Exception ignored){
        }
        setTvPagePadding();
        
        // 更新多图背景
        updateBgView();
    }

    private void showChangeBgDialog() {
        // The background picker receives the prefix plus "_OUT". setData and updateMultiPicMode
        // read their keys under that same extended prefix.
        ChangeBgForPictureFragment.newInstance(PICTURE_TEXT + "_OUT").show(getSupportFragmentManager(), "ChangeBgForPictureFragment");
    }

    private void showOtherSettingDialog() {
        // The dialog receives tv_page and the prefix. Its callback redraws the label for the
        // current page with the new settings.
        PageSettingDialog pageSettingDialog = new PageSettingDialog(PictureTextActivity.this, tv_page, PICTURE_TEXT, data -> showTvPage(mCurrentPosition));
    }

    private void showLayoutRatioDialog() {
        // A new ratio invalidates sticker positions, so all stickers are removed, the frame is
        // resized and the text is paginated again. The sticker view is reset in a post so that it
        // sees the frame's new size.
        LayoutRatioDialog.newInstance(PICTURE_TEXT, data -> {
            // 移除所有贴纸
            if (stickerManager != null) {
                stickerManager.view_sticker.removeAllStickers();
            }
            changeLayoutRatio();
            notifyDataSetChanged();
            // 重置贴纸View大小
            if (stickerManager != null) {
                stickerManager.view_sticker.post(() -> {
                    if(isActivityDestroy())return;
                    stickerManager.resetTetStickerView();
                });
            }
        }).show(getSupportFragmentManager(), "LayoutRatioDialog");
    }

    private void changeLayoutRatio() {
        // When no ratio has been stored, 3:4 is used.
        int layoutType = sharedPreferences.getInt(PICTURE_TEXT + "_layout_type", LayoutRatioDialog.RATIO_3_4_TYPE);
        
        // 如果可用区域尺寸还未初始化，延迟执行
        if (mAvailableWidth == 0 || mAvailableHeight == 0) {
            initAvailableSize();
            rl_available_layout.post(() -> {
                if (mAvailableWidth == 0 || mAvailableHeight == 0) {
                    mAvailableWidth = rl_available_layout.getWidth();
                    mAvailableHeight = rl_available_layout.getHeight();
                    if (mAvailableWidth <= 0) mAvailableWidth = DeviceUtil.getScreenWidth(PictureTextActivity.this);
                    if (mAvailableHeight <= 0) mAvailableHeight = DeviceUtil.getScreenHeight(PictureTextActivity.this) - DeviceUtil.dip2px(PictureTextActivity.this, 44) - DeviceUtil.dip2px(PictureTextActivity.this, 200);
                }
                // layoutType was read before posting, so this applies the ratio that was stored
                // when changeLayoutRatio was called.
                applyLayoutRatio(layoutType);
            });
        } else {
            applyLayoutRatio(layoutType);
        }
    }

    /**
     * Picks a target size from the available width and the ratio, stores it for high-resolution
     * saves, then shrinks the on-screen frame to fit the available height while keeping the ratio.
     * Example: an available area of 1080 by 1500 with 9:16 gives a target of 1080 by 1920. The
     * height exceeds 1500, so the scale is 0.78125, giving 843 by 1500 on screen, while saves
     * still use 1080 by 1920.
     */
    private void applyLayoutRatio(int layoutType) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_save_album_layout.getLayoutParams();
        
        // 根据比例计算目标尺寸（用于高清渲染）
        int targetWidth = mAvailableWidth;
        // The width always starts at the full available width and each ratio derives the height
        // from it. An unrecognised type gives a square.
        int targetHeight;
        if (layoutType == LayoutRatioDialog.RATIO_3_4_TYPE) {
            // 3:4 (0.75)
            targetHeight = (int) (targetWidth * 4f / 3f);
        } else if (layoutType == LayoutRatioDialog.RATIO_4_3_TYPE) {
            // 4:3 (1.33)
            targetHeight = (int) (targetWidth * 3f / 4f);
        } else if (layoutType == LayoutRatioDialog.RATIO_9_16_TYPE) {
            // 9:16 (0.5625)
            targetHeight = (int) (targetWidth * 16f / 9f);
        } else if (layoutType == LayoutRatioDialog.RATIO_16_9_TYPE) {
            // 16:9 (1.777)
            targetHeight = (int) (targetWidth * 9f / 16f);
        } else if (layoutType == LayoutRatioDialog.RATIO_1_1_TYPE) {
            // 1:1
            targetHeight = targetWidth;
        } else if (layoutType == LayoutRatioDialog.RATIO_2_3_TYPE) {
            // 2:3 (0.666)
            targetHeight = (int) (targetWidth * 3f / 2f);
        } else {
            targetHeight = targetWidth;
        }

        mOriginalTargetWidth = targetWidth;
        mOriginalTargetHeight = targetHeight;
        
        // 计算显示尺寸，确保不超出可用区域，保持比例
        int actualWidth = targetWidth;
        int actualHeight = targetHeight;
        
        // Height is checked first, since width starts at the available width. Scaling by height
        // keeps the ratio and only makes the width smaller.
        if (targetHeight > mAvailableHeight) {
            // 高度超出，按高度缩放
            float scale = mAvailableHeight / (float) targetHeight;
            actualHeight = mAvailableHeight;
            actualWidth = (int) (targetWidth * scale);
        }
        
        if (actualWidth > mAvailableWidth) {
            // 宽度也超出，按宽度缩放
            float scale = mAvailableWidth / (float) actualWidth;
            actualWidth = mAvailableWidth;
            actualHeight = (int) (actualHeight * scale);
        }
        
        // Only the on-screen frame changes. mOriginalTargetWidth and mOriginalTargetHeight keep
        // the unscaled size.
        layoutParams.width = actualWidth;
        layoutParams.height = actualHeight;
        rl_save_album_layout.setLayoutParams(layoutParams);
    }

    private void showWaterMarkDialog() {
        // 200 ms after the watermark dialog closes, re-syncs the add-text button, the edit bar and
        // the pages, unless the activity is gone.
        WaterMarkSettingDialog waterMarkSettingDialog = new WaterMarkSettingDialog(PictureTextActivity.this, iv_water_mark, tv_water_mark, PICTURE_TEXT);
        waterMarkSettingDialog.setOnDismissListener(dialog -> new Handler().postDelayed(() -> {
            if(isActivityDestroy())return;
            rl_add_text.setVisibility(TextUtils.isEmpty(mContent) ? View.VISIBLE : View.GONE);
            ll_edit_layout.setVisibility(TextUtils.isEmpty(mContent) ? View.INVISIBLE : View.VISIBLE);
            mContentAdapter.notifyDataSetChanged();
        }, 200));
    }

    /**
     * 开始导出全部图片
     */
    private void startExport() {
        // While an export is running, further export requests are ignored.
        if (isExporting) {
            return; // 防止重复点击
        }
        
        // Disables the export button and locks the stickers for the whole run; finishExport,
        // cancelExport or the error path undo both. The pages are then saved from the last one to
        // the first, each save scheduled by the one before it.
        isExporting = true;
        tv_right.setClickable(false);
        view_sticker.setLocked(true);
        
        // 显示进度弹窗
        showExportProgressDialog();
        // 开始从最后一页开始保存
        saveBitmap(mContentLists.size() - 1);
        // 统计上报
        UMEventHelper.INSTANCE.onEventObject(this, "tweet_picture_save");
    }

    /**
     * 显示导出进度弹窗
     */
    private void showExportProgressDialog() {
        // Keeps at most one progress dialog on screen.
        if (exportDialog != null && exportDialog.isShowing()) {
            return;
        }
        
        exportDialog = new Dialog(this, R.style.TransparentDialog);
        exportDialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes it. It goes away through the cancel
        // button, finishExport or the error path.
        exportDialog.setCancelable(false);
        
        View view = getLayoutInflater().inflate(R.layout.dialog_export_progress, null);
        exportDialog.setContentView(view);
        
        tv_progress_text = view.findViewById(R.id.tv_progress_text);
        TextView tv_cancel_export = view.findViewById(R.id.tv_cancel_export);
        
        tv_cancel_export.setOnClickListener(v -> {
            cancelExport();
        });
        
        exportDialog.show();
    }

    /**
     * 取消导出
     */
    private void cancelExport() {
        // Clearing the flag is what stops the export: the pending saveBitmap post returns at its
        // check without saving again. Cancel and the saves both run on the main thread, so a save
        // that has already started finishes first.
        isExporting = false;
        if (exportDialog != null && exportDialog.isShowing()) {
            exportDialog.dismiss();
        }
        tv_right.setClickable(true);
        view_sticker.setLocked(false);
        DeviceUtil.showCustomToast(PictureTextActivity.this, "已取消导出");
    }

    /**
     * 完成导出
     */
    private void finishExport() {
        isExporting = false;
        if (exportDialog != null && exportDialog.isShowing()) {
            exportDialog.dismiss();
        }
        tv_right.setClickable(true);
        // 显示第一页
        rv_picture_text.scrollToPosition(0);
        showTvPage(0);
        DeviceUtil.showCustomToast(PictureTextActivity.this, "所有图片已保存到相册");
        view_sticker.setLocked(false);
    }

    /**
     * 递归保存图片
     * @param position 当前要保存的位置索引
     */
    private void saveBitmap(int position) {
        // A cancel that happened before this step ends the chain without touching the view.
        if (!isExporting) {
            return; // 用户已取消
        }
        
        // Scrolls to the page and updates its label and background, so that rl_save_album_layout
        // shows this page when it is captured.
        showTvPage(position);
        rv_picture_text.scrollToPosition(position);
        
        // 更新进度文本
        if (tv_progress_text != null) {
            // The count goes up while position goes down. With 5 pages, position 4 shows as 1/5
            // and position 0 as 5/5.
            int currentPage = mContentLists.size() - position;
            int totalPages = mContentLists.size();
            tv_progress_text.setText(String.format("正在保存第 %d/%d 张图片...", currentPage, totalPages));
        }
        
        // 延迟保存，确保UI已刷新
        rv_picture_text.postDelayed(() -> {
            // The one-second delay lets the list scroll and bind the page before it is captured.
            // The next page is scheduled from inside this callback, so pages are saved one at a
            // time on the main thread and the call stack does not grow.
            try {
                // Both conditions are checked again because the activity can be destroyed, or the
                // export cancelled, during the delay.
                if (isActivityDestroy() || !isExporting) {
                    return;
                }
                
                // 使用保存的原始目标尺寸进行高清导出
                Bitmap resultBitmap;
                if (mOriginalTargetWidth > 0 && mOriginalTargetHeight > 0) {
                    resultBitmap = DeviceUtil.convertViewToHighResBitmap(rl_save_album_layout, mOriginalTargetWidth, mOriginalTargetHeight);
                } else {
                    resultBitmap = DeviceUtil.convertViewToBitmap(rl_save_album_layout);
                }
                DeviceUtil.saveImageToGallery(PictureTextActivity.this, resultBitmap);
                
                int previousPosition = position - 1;
                // The export is finished once index 0 has been saved.
                if (previousPosition >= 0) {
                    // 继续保存上一页
                    saveBitmap(previousPosition);
                } else {
                    // 所有图片保存完成
                    finishExport();
                }
            } catch (Exception e) {
                // Any exception ends the export and restores the export button and the stickers;
                // no further pages are saved.
                if (isExporting) {
                    isExporting = false;
                    if (exportDialog != null && exportDialog.isShowing()) {
                        exportDialog.dismiss();
                    }
                    tv_right.setClickable(true);
                    view_sticker.setLocked(false);
                    DeviceUtil.showCustomToast(PictureTextActivity.this, "导出失败");
                }
            }
        }, 1000); // 延迟1秒，确保UI完全刷新
    }

    private void showFirstTextSettingDialog() {
        // Reloads the statics from preferences first, so the controls below open at the stored
        // first-screen values.
        setData();
        Dialog dialog = new Dialog(PictureTextActivity.this);
        dialog.setContentView(R.layout.dialog_first_text_setting);
        // The dialog is shown before its window is adjusted. It is then given the display's width,
        // gravity at the bottom and a transparent background.
        dialog.setTitle("Custom Dialog");
        Window window = dialog.getWindow();
        dialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth(); //设置宽度
        window.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        CommonColorView view_common_color = dialog.findViewById(R.id.view_common_color);//颜色
        // A colour change restyles and redraws the pages without paginating again, since colour
        // does not move line breaks.
        view_common_color.fillView(PictureTextActivity.this, mFirstTextColor, data -> {
            saveSharedPreferences("first_text_color_new",PICTURE_TEXT, ((ColorModel) data).color);
            setData();
            mContentAdapter.notifyDataSetChanged();
        });
        //重置样式
        LinearLayout ll_reset = dialog.findViewById(R.id.ll_reset);


        //文本大小
        TextView tv_text_size = dialog.findViewById(R.id.tv_text_size);
        SeekBar sb_text_size = dialog.findViewById(R.id.sb_text_size);
        //文本间距
        TextView tv_letter_spacing = dialog.findViewById(R.id.tv_letter_spacing);
        SeekBar sb_letter_spacing = dialog.findViewById(R.id.sb_letter_spacing);
        //行间距
        TextView tv_line_spacing = dialog.findViewById(R.id.tv_line_spacing);
        SeekBar sb_line_spacing = dialog.findViewById(R.id.sb_line_spacing);

        ll_reset.setOnClickListener(v -> {
            // Reset deletes the four first-screen keys, so setData falls back to the regular
            // values, and then paginates again.
            sharedPreferences.remove(PICTURE_TEXT+"_first_text_color_new");
            sharedPreferences.remove(PICTURE_TEXT+"_first_text_size");
            sharedPreferences.remove(PICTURE_TEXT+"_first_letter_space");
            sharedPreferences.remove(PICTURE_TEXT+"_first_line_space");
            dialog.dismiss();
            notifyDataSetChanged();
        });
        //文本大小
        tv_text_size.setText(String.valueOf(mFirstTextSize));
        // The bar and label open at the current first-screen size.
        sb_text_size.setProgress(mFirstTextSize);

        sb_text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_text_size.setText(String.valueOf(progress));
                // The size is saved on every move, but pagination waits until the bar is released,
                // because each pagination measures the whole text again.
                saveSharedPreferences("first_text_size",PICTURE_TEXT, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });
        //文本间距
        tv_letter_spacing.setText(String.valueOf(mFirstLetterSpace));
        sb_letter_spacing.setProgress(mFirstLetterSpace);

        sb_letter_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Letter spacing is shown live on tv_content, in the tenths-of-an-em unit that
                // setData uses. The full pagination runs when the bar is released.
                tv_content.setLetterSpacing(progress / 10f);
                tv_letter_spacing.setText(String.valueOf(progress));
                saveSharedPreferences("first_letter_space",PICTURE_TEXT, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });
        //行间距
        tv_line_spacing.setText(String.valueOf(mFirstLineSpace));
        sb_line_spacing.setProgress(mFirstLineSpace);

        sb_line_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_line_spacing.setText(String.valueOf(progress));
                // Line spacing is only saved while the bar moves. It reaches tv_content through
                // the setData call inside the pagination on release.
                saveSharedPreferences("first_line_space",PICTURE_TEXT, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });
    }

    private void showTextSettingDialog() {
        setData();
        Dialog dialog = new Dialog(PictureTextActivity.this);
        dialog.setContentView(R.layout.dialog_text_setting);
        dialog.setTitle("Custom Dialog");
        Window window = dialog.getWindow();
        dialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth(); //设置宽度

        window.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        CommonColorView view_common_color = dialog.findViewById(R.id.view_common_color);//颜色
        view_common_color.fillView(PictureTextActivity.this, mTextColor, data -> {
            saveSharedPreferences("text_color_new",PICTURE_TEXT, ((ColorModel) data).color);
            setData();
            mContentAdapter.notifyDataSetChanged();
        });
        //文本大小
        TextView tv_text_size = dialog.findViewById(R.id.tv_text_size);
        SeekBar sb_text_size = dialog.findViewById(R.id.sb_text_size);
        //加粗 斜体 下滑线 中间线
        ImageView iv_cuti = dialog.findViewById(R.id.iv_cuti);
        ImageView iv_xieti = dialog.findViewById(R.id.iv_xieti);
        ImageView iv_underline = dialog.findViewById(R.id.iv_underline);
        ImageView iv_middleline = dialog.findViewById(R.id.iv_middleline);
        //文本方向
        RadioGroup rg_direction = dialog.findViewById(R.id.rg_direction);
        RadioButton rb_left = dialog.findViewById(R.id.rb_left);
        RadioButton rb_middle = dialog.findViewById(R.id.rb_middle);
        RadioButton rb_right = dialog.findViewById(R.id.rb_right);
        // Direction codes are 0 left, 1 middle and 2 right. The matching radio button is checked
        // before the listener is attached, so opening the dialog does not save anything or
        // paginate.
        if(mTextDirection == 0){
            rb_left.setChecked(true);
        } else if(mTextDirection == 1){
            rb_middle.setChecked(true);
        } else if(mTextDirection == 2){
            rb_right.setChecked(true);
        }
        rg_direction.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == rb_left.getId()){
                mTextDirection = 0;
            }else if(checkedId == rb_middle.getId()){
                mTextDirection = 1;
            }else if(checkedId == rb_right.getId()){
                mTextDirection = 2;
            }
            // Any direction change is saved and followed by a full pagination.
            saveSharedPreferences("text_direction",PICTURE_TEXT, mTextDirection);
            notifyDataSetChanged();
        });
        //文本大小
        tv_text_size.setText(String.valueOf(mTextSize));
        sb_text_size.setProgress(mTextSize);
        // Bold and italic share mTextStyle (1 bold, 2 italic, 0 neither), so at most one is
        // highlighted. Underline and strike-through share mTextLine in the same way.
        if(mTextStyle == 1){
            iv_cuti.setBackgroundResource(R.drawable.shape_text_style);
            iv_xieti.setBackgroundResource(R.color.transparent);
        }else if(mTextStyle == 2){
            iv_xieti.setBackgroundResource(R.drawable.shape_text_style);
            iv_cuti.setBackgroundResource(R.color.transparent);
        }else{
            iv_xieti.setBackgroundResource(R.color.transparent);
            iv_cuti.setBackgroundResource(R.color.transparent);
        }

        if(mTextLine == 1){
            iv_underline.setBackgroundResource(R.drawable.shape_text_style);
            iv_middleline.setBackgroundResource(R.color.transparent);
        }else if(mTextLine == 2){
            iv_middleline.setBackgroundResource(R.drawable.shape_text_style);
            iv_underline.setBackgroundResource(R.color.transparent);
        }else{
            iv_middleline.setBackgroundResource(R.color.transparent);
            iv_underline.setBackgroundResource(R.color.transparent);
        }
        //下划线
        iv_underline.setOnClickListener(v -> {
            // Clicking the active line style turns it off; clicking the other one replaces it.
            // That is why the partner icon is cleared in both cases.
            if (mTextLine == 1) {
                mTextLine = 0;
                saveSharedPreferences("text_line",PICTURE_TEXT, 0);
                iv_underline.setBackgroundResource(R.color.transparent);
            } else {
                mTextLine = 1;
                saveSharedPreferences("text_line",PICTURE_TEXT, 1);
                iv_underline.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_middleline.setBackgroundResource(R.color.transparent);
            notifyDataSetChanged();
        });
        //删除线
        iv_middleline.setOnClickListener(v -> {
            if (mTextLine == 2) {
                mTextLine = 0;
                saveSharedPreferences("text_line",PICTURE_TEXT, 0);
                iv_middleline.setBackgroundResource(R.color.transparent);
            } else {
                mTextLine = 2;
                saveSharedPreferences("text_line",PICTURE_TEXT, 2);
                iv_middleline.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_underline.setBackgroundResource(R.color.transparent);
            notifyDataSetChanged();
        });
        //粗体
        iv_cuti.setOnClickListener(v -> {
            // Same toggle scheme for bold, with italic as its partner.
            if (mTextStyle == 1) {
                mTextStyle = 0;
                saveSharedPreferences("text_style",PICTURE_TEXT, 0);
                iv_cuti.setBackgroundResource(R.color.transparent);
            } else {
                mTextStyle = 1;
                saveSharedPreferences("text_style",PICTURE_TEXT, 1);
                iv_cuti.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_xieti.setBackgroundResource(R.color.transparent);
            notifyDataSetChanged();
        });
        //斜体
        iv_xieti.setOnClickListener(v -> {
            if (mTextStyle == 2) {
                mTextStyle = 0;
                saveSharedPreferences("text_style",PICTURE_TEXT, 0);
                iv_xieti.setBackgroundResource(R.color.transparent);
            } else {
                mTextStyle = 2;
                saveSharedPreferences("text_style",PICTURE_TEXT, 2);
                iv_xieti.setBackgroundResource(R.drawable.shape_text_style);
            }
            iv_cuti.setBackgroundResource(R.color.transparent);
            notifyDataSetChanged();
        });

        sb_text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_text_size.setText(String.valueOf(progress));
                // Same as the first-screen size bar: saved on every move, paginated on release.
                saveSharedPreferences("text_size",PICTURE_TEXT, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });
        //文本间距
        TextView tv_letter_spacing = dialog.findViewById(R.id.tv_letter_spacing);
        SeekBar sb_letter_spacing = dialog.findViewById(R.id.sb_letter_spacing);
        tv_letter_spacing.setText(String.valueOf(mLetterSpace));
        sb_letter_spacing.setProgress(mLetterSpace);

        sb_letter_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The regular letter spacing is shown live on tv_content and applied to the pages
                // by the pagination on release.
                tv_content.setLetterSpacing(progress / 10f);
                tv_letter_spacing.setText(String.valueOf(progress));
                saveSharedPreferences("letter_space",PICTURE_TEXT, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });
        //行间距
        TextView tv_line_spacing = dialog.findViewById(R.id.tv_line_spacing);
        SeekBar sb_line_spacing = dialog.findViewById(R.id.sb_line_spacing);
        tv_line_spacing.setText(String.valueOf(mLineSpace));
        sb_line_spacing.setProgress(mLineSpace);

        sb_line_spacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_line_spacing.setText(String.valueOf(progress));
                saveSharedPreferences("line_space",PICTURE_TEXT, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });
        //左右间距
        TextView tv_left_right_space = dialog.findViewById(R.id.tv_left_right_space);
        SeekBar sb_left_right_space = dialog.findViewById(R.id.sb_left_right_space);
        tv_left_right_space.setText(String.valueOf(mLeftRightSpace));
        // Side, top and bottom padding are stored in dp in steps of 10, and the bars work in those
        // steps. A stored 50 opens the bar at 5, and progress 7 stores 70.
        sb_left_right_space.setProgress(((int) (mLeftRightSpace / 10f)));

        sb_left_right_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int space = progress * 10;
                // The new side padding is applied live and the top and bottom are kept; pagination
                // runs again on release.
                rl_content_layout.setPadding(DeviceUtil.dip2px(PictureTextActivity.this, space), rl_content_layout.getPaddingTop(), DeviceUtil.dip2px(PictureTextActivity.this, space), rl_content_layout.getPaddingBottom());
                tv_left_right_space.setText(String.valueOf(space));
                saveSharedPreferences("left_right_space",PICTURE_TEXT, space);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });
        //顶部间距
        TextView tv_top_space = dialog.findViewById(R.id.tv_top_space);
        SeekBar sb_top_space = dialog.findViewById(R.id.sb_top_space);
        tv_top_space.setText(String.valueOf(mTopSpace));
        sb_top_space.setProgress(((int) (mTopSpace / 10f)));

        sb_top_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int space = progress * 10;
                // Changes only the top padding and keeps the other three sides.
                rl_content_layout.setPadding(rl_content_layout.getPaddingStart(), DeviceUtil.dip2px(PictureTextActivity.this, space), rl_content_layout.getPaddingEnd(), rl_content_layout.getPaddingBottom());
                tv_top_space.setText(String.valueOf(space));
                saveSharedPreferences("top_space",PICTURE_TEXT,space);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });
        //底部间距
        TextView tv_bottom_space = dialog.findViewById(R.id.tv_bottom_space);
        SeekBar sb_bottom_space = dialog.findViewById(R.id.sb_bottom_space);
        tv_bottom_space.setText(String.valueOf(mBottomSpace));
        sb_bottom_space.setProgress(((int) (mBottomSpace / 10f)));

        sb_bottom_space.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int space = progress * 10;
                // Changes only the bottom padding and keeps the other three sides.
                rl_content_layout.setPadding(rl_content_layout.getPaddingStart(), rl_content_layout.getPaddingTop(), rl_content_layout.getPaddingEnd(), DeviceUtil.dip2px(PictureTextActivity.this, space));
                tv_bottom_space.setText(String.valueOf(space));
                saveSharedPreferences("bottom_space",PICTURE_TEXT, space);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyDataSetChanged();
            }
        });
        //字体

        LinearLayout ll_font_layout = dialog.findViewById(R.id.ll_font_layout);
        TextView tv_font = dialog.findViewById(R.id.tv_font);
        TextFontModel textFontModel = null;
        // Looks up the current font by id. When no font matches, a new TextFontModel supplies the
        // label and the typeface.
        for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
            if (ResourceManager.fontModels.get(i).id == mTextFont) {
                textFontModel = ResourceManager.fontModels.get(i);
                break;
            }
        }
        TextFontModel finalTextFontModel;
        if (textFontModel != null) {
            DeviceUtil.setTextFont(PictureTextActivity.this, tv_font, textFontModel.id);
            tv_font.setText(textFontModel.name);
            finalTextFontModel = textFontModel;
        }else{
            finalTextFontModel = new TextFontModel();
        }
        DeviceUtil.setTextFont(PictureTextActivity.this, tv_font, finalTextFontModel.id);
        tv_font.setText(finalTextFontModel.name);
        ll_font_layout.setOnClickListener(v -> {
            TextFontModel textFontModel1 = new TextFontModel();
            // The lookup is repeated on click because mTextFont may have changed since the dialog
            // opened.
            for (int i = 0; i < ResourceManager.fontModels.size(); i++) {
                if (ResourceManager.fontModels.get(i).id == mTextFont) {
                    textFontModel1 = ResourceManager.fontModels.get(i);
                    break;
                }
            }
            new TextFontDialog(PictureTextActivity.this, textFontModel1, getData -> {
                TextFontModel data = (TextFontModel) getData;
                // The chosen font is saved and copied into mTextFont and the label, then the text
                // is paginated again because glyph widths move line breaks.
                saveSharedPreferences("text_font",PICTURE_TEXT, data.id);
                mTextFont = data.id;
                DeviceUtil.setTextFont(PictureTextActivity.this, tv_font, data.id);
                tv_font.setText(data.name);
                notifyDataSetChanged();
            }).show();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDraftTitleChangeEvent(DraftTitleChangeEvent draftTitleChangeEvent) {
        // Accepts only a non-empty title, and only for the draft being edited (same draft id), so
        // that onPause later saves the draft under that title.
        if (mDraftPictureTextModel != null && draftTitleChangeEvent != null && draftTitleChangeEvent.getDraftPictureTextModel() != null && !TextUtils.isEmpty(draftTitleChangeEvent.getDraftPictureTextModel().getTitle())) {
            if (mDraftPictureTextModel.getDraftId() == draftTitleChangeEvent.getDraftPictureTextModel().getDraftId()) {
                mDraftPictureTextModel.setTitle(draftTitleChangeEvent.getDraftPictureTextModel().getTitle());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentEvent(ContentEvent contentEvent) {
        // Fetched text replaces the current content and is paginated. Only non-empty text is
        // stored.
        mContent = contentEvent.content;
        notifyDataSetChanged();
        if (!TextUtils.isEmpty(mContent)) {
            saveSharedPreferences("content",PICTURE_TEXT, mContent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityFinishEvent(ActivityFinishEvent activityFinishEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewChangeEvent(ViewChangeEvent viewChangeEvent) {
        // Any view-change event reloads styles, background and watermark without paginating again.
        setData();
    }
    
    /**
     * 更新多图模式状态
     */
    private void updateMultiPicMode() {
        // The picker stores the multi-picture flag and the image list under the _OUT_ keys.
        isMultiPicMode = sharedPreferences.getBoolean(PICTURE_TEXT + "_OUT_is_multi_pic_mode", false);
        if (isMultiPicMode) {
            // A missing list is read as the empty JSON array "[]".
            List<ImageModel> temp_images = GsonUtils.fromJson(sharedPreferences.getString(PICTURE_TEXT + "_OUT_bg_multi_images", "[]"), new TypeToken<ArrayList<ImageModel>>() {}.getType());
            bgMultiImages.clear();
            for (ImageModel temp_image : temp_images) {
                // Keeps only images that are selected and whose files still exist.
                if (temp_image.isSelected() && FileUtils.hasExistsAndFile(temp_image.getPath())) {
                    bgMultiImages.add(temp_image);
                }
            }
            updateBgView();
        }
    }
    
    /**
     * 更新背景图（根据页码）
     */
    private void updateBgView() {
        // Does nothing outside multi-picture mode or when no image passed the filter, which leaves
        // the single background from setData.
        if (!isMultiPicMode || bgMultiImages.isEmpty()) {
            return;
        }
        
        // mCurrentPosition can be -1 after a scroll in which no page was fully visible.
        if (mCurrentPosition >= 0) {
            // Images repeat in turn: with 3 images, page index 4 uses image 1.
            int index = mCurrentPosition % bgMultiImages.size();
            ImageModel model = bgMultiImages.get(index);
            if (iv_bg != null && !TextUtils.isEmpty(model.getPath())) {
                Glide.with(this).load(model.getPath()).placeholder(R.color.light).into(iv_bg);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (stickerManager != null) {
            stickerManager.onResume();
        }
        // 更新 VIP 蒙层状态
        if (tv_vip_mask_layout != null) {
            // The mask is shown only to non-VIP users who have content. It is recomputed on resume
            // because the static VIP flag lives outside this screen.
            tv_vip_mask_layout.setVisibility(!MainActivity.isVip && !TextUtils.isEmpty(mContent) ? View.VISIBLE : View.GONE);
        }
        
        // 重新检查配置，确保关掉水印后能立即同步
        WaterMarkSettingDialog.initWaterMarkView(this, iv_water_mark, tv_water_mark, PICTURE_TEXT);
        
        // Redraws the pages 200 ms after resuming, unless the activity has been destroyed by then.
        new Handler().postDelayed(() -> {
            if(isActivityDestroy())return;
            if (mContentAdapter != null) {
                mContentAdapter.notifyDataSetChanged();
            }
        }, 200);
    }

    private void changeTvRightButtonBg() {
        // The export button can be used only when there is text.
        if (!TextUtils.isEmpty(mContent)) {
            tv_right.setClickable(true);
            tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
        } else {
            tv_right.setClickable(false);
            tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
        }
    }

    private void notifyDataSetChanged() {
        // Entry point for pagination. isCalculating is set at once to block the editor, but the
        // work runs 200 ms later. It then updates visibility, empties the pages, reloads styles,
        // installs a fresh adapter on the emptied list and starts with the first-page split.
        isCalculating = true;
        new Handler().postDelayed(() -> {
            if(isActivityDestroy())return;
            rl_add_text.setVisibility(TextUtils.isEmpty(mContent) ? View.VISIBLE : View.GONE);
            ll_edit_layout.setVisibility(TextUtils.isEmpty(mContent) ? View.INVISIBLE : View.VISIBLE);
            tv_vip_mask_layout.setVisibility(!MainActivity.isVip && !TextUtils.isEmpty(mContent) ? View.VISIBLE : View.GONE);
            mContentLists.clear();
            setData();
            mContentAdapter = new PictureTextAdapter(mContentLists, v -> view_sticker.clearFocus());
            rv_picture_text.setAdapter(mContentAdapter);
            mContentAdapter.notifyDataSetChanged();
            // Reset so that substringContent measures the regular page height again.
            mCurrentShowLine = 0;
            substringFirstContent(mContent);//执行首屏内容切割
        }, 200);
    }


    /**
     * 首屏内容进行切割
     *
     * @param mContent 首页内容
     */
    private void substringFirstContent(String mContent) {
        //1、在末尾补一个换行符
        String firstContent = "";
        // Makes the text end in exactly one newline: "ab" and "ab\n" both become "ab\n".
        if (!TextUtils.isEmpty(mContent) && mContent.endsWith("\n")) {
            firstContent = mContent.substring(0, mContent.length() - 1);
        } else {
            firstContent = mContent;
        }
        firstContent += "\n";
        final String content = firstContent;
        // The first page is measured at the first-screen size.
        tv_content.setTextSize(mFirstTextSize);
        tv_content.setText(content);
        // Export stays disabled until finishAllCalculate.
        tv_right.setClickable(false);
        // Waits for tv_content's next layout pass, so that its Layout reflects the new text and
        // size. The listener removes itself on its first call, so it runs once per pagination.
        tv_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try{
                    tv_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Layout layout = tv_content.getLayout();

                    int height = tv_content.getMeasuredHeight(); // 控件的实际高度，单位px
                    int lineHeight = tv_content.getLineHeight();    //每一行的高度
                    int renderHeight = tv_content.getHeight();  // 实际绘制的内容高度，单位px
                    int scrollY = tv_content.getScrollY();      // 已经滚动的距离
                    // showLine starts as the line at the bottom of the visible area. maxHeight is
                    // the number of whole lines the height holds, minus 3: for example, 1200 px at
                    // 60 px per line gives 17. When the text has no more lines than that, showLine
                    // becomes maxHeight.
                    int showLine = (layout.getLineForVertical(renderHeight + scrollY));     // 根据位置获取行号
                    int maxHeight = (height / lineHeight) - 3;
                    if (maxHeight > 0 && tv_content.getLineCount() <= maxHeight) {
                        showLine = maxHeight;
                    }

                    setTvPagePadding();
                    // Lines are counted against the content layout's width minus its
                    // horizontal padding.
                    int scaleWidth = rl_content_layout.getWidth() - rl_content_layout.getPaddingStart() - rl_content_layout.getPaddingEnd();
                    // The helper counts lines for the content area's width, which is the layout
                    // width minus its horizontal padding.
                    int textLineCount = TextLineCountHelper.getTextViewLines(tv_content, scaleWidth);
                    // With at least showLine lines, the first showLine lines become page 1 and the
                    // rest go to substringContent. Otherwise the whole text is one page.
                    if (showLine > 0 && textLineCount >= showLine) {
                        StringBuilder firstText = new StringBuilder();
                        String text = layout.getText().toString();
                        for (int i = 0; i < showLine; i++) {
                            int lineStart = layout.getLineStart(i);
                            int lineEnd = layout.getLineEnd(i);
                            // 添加安全检查，避免substring越界
                            if (lineStart >= 0 && lineEnd >= 0 && lineStart <= lineEnd) {
                                String line = text.substring(lineStart, lineEnd);
                                firstText.append(line);
                            }
                        }
                        // The remainder is cut at firstText.length(), so page 1 is taken as the
                        // leading part of content.
                        if (!TextUtils.isEmpty(firstText.toString()) && content.indexOf(firstText.toString()) != -1) {
                            // A blank first page is not listed, but its characters are still cut
                            // off before the rest is split.
                            if (!TextUtils.isEmpty(firstText.toString().trim())) {
                                mContentLists.clear();
                                mContentLists.add(firstText.toString());
                                mContentAdapter.notifyDataSetChanged();
                            }
                            String otherText = content.substring(firstText.length());
                            substringContent(otherText);
                        } else {
                            finishAllCalculate();
                        }
                    } else {
                        // The whole text is one page unless it is blank. The list is not cleared
                        // here because notifyDataSetChanged has already emptied it.
                        if (!TextUtils.isEmpty(tv_content.getText().toString().trim())) {
                            mContentLists.add(tv_content.getText().toString());
                        }
                        finishAllCalculate();
                    }
                }catch (Exception el){
                    // An error stops the calculation and shows a toast with the exception text.
                    DeviceUtil.showCustomToast(PictureTextActivity.this, "substringFirstContent=" + el);
                }
            }
        });
    }

    /**
     * Places the page number inside the content's bottom padding. Example: 120 px of bottom
     * padding and a 30 px label give tv_page a bottom padding of 90 px. Padding smaller than the
     * label gives 0.
     */
    private void setTvPagePadding() {
        try{
            Paint myPaint = new Paint();//创建画笔
            myPaint.setTextSize(tv_page.getTextSize());//设置字体大小
            Paint.FontMetrics fm = myPaint.getFontMetrics();
            float textHeight = fm.bottom - fm.top;
            int textY = rl_content_layout.getPaddingBottom() - (int) textHeight;
            if (textY <= 0) {
                textY = 0;
            }
            tv_page.setPadding(rl_content_layout.getPaddingLeft(), 0, rl_content_layout.getPaddingEnd(), textY);
        }catch (Exception ignored){
        }
    }

    /**
     * 每一屏内容进行切割
     *
     * @param mContent 内容
     */
    private void substringContent(final String mContent) {
        // Splits text into regular pages. It sets the busy flag again because the page-edit
        // callback calls it directly.
        isCalculating = true;
        tv_content.setTextSize(mTextSize);
        tv_content.setText(mContent);
        tv_right.setClickable(false);
        tv_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try{
                    tv_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Layout layout = tv_content.getLayout();

                    // Lines per page are measured only while at most one page exists, which is the
                    // first regular split after page 1 or after editing page 1. Later calls reuse
                    // mCurrentShowLine.
                    if (mContentLists.size() <= 1) {
                        int height = tv_content.getMeasuredHeight(); // 控件的实际高度，单位px
                        int lineHeight = tv_content.getLineHeight();    //每一行的高度
                        int renderHeight = tv_content.getHeight();  // 实际绘制的内容高度，单位px
                        int scrollY = tv_content.getScrollY();      // 已经滚动的距离
                        mCurrentShowLine = layout.getLineForVertical(renderHeight + scrollY);     // 根据位置获取行号
                        int maxHeight = (height / lineHeight) - 3;
                        if (maxHeight > 0 && tv_content.getLineCount() <= maxHeight) {
                            mCurrentShowLine = maxHeight;
                        }
                    }

                    int scaleWidth = rl_content_layout.getWidth() - rl_content_layout.getPaddingStart() - rl_content_layout.getPaddingEnd();
                    int textLineCount = TextLineCountHelper.getTextViewLines(tv_content, scaleWidth);
                    String text = layout.getText().toString();
                    if (textLineCount <= mCurrentShowLine) {
                        addPageContent(text, layout, 0, textLineCount);
                    } else {
                        int page = textLineCount / mCurrentShowLine;
                        int remain = textLineCount % mCurrentShowLine;
                        for (int i = 0; i < page; i++) {
                            addPageContent(text, layout, i * mCurrentShowLine, (i + 1) * mCurrentShowLine);
                        }
                        if (remain != 0) {
                            addPageContent(text, layout, page * mCurrentShowLine, page * mCurrentShowLine + remain);
                        }
                    }
                    // Reached only when the whole split completed without an exception.
                    finishAllCalculate();
                }catch (Exception ignored){
                }
            }
        });
    }

    /**
     * 添加每页的内容
     *
     * @param text   全部内容
     * @param layout 一页的内容
     * @param start  开始行
     * @param end    结束行
     */
    private void addPageContent(String text, Layout layout, int start, int end) {
        // Joins layout lines [start, end). Each line is a contiguous character range that includes
        // its own line break, so adjacent pages join back into the original text.
        StringBuilder oneText = new StringBuilder();
        for (int i = start; i < end; i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = text.substring(lineStart, lineEnd);
            oneText.append(line);
        }
        // Blank pages are dropped.
        if (TextUtils.isEmpty(oneText.toString().trim())) {
            return;
        }
        mContentLists.add(oneText.toString());
    }

    /**
     * 完成全部计算
     */
    private void finishAllCalculate() {
        try {
            // Refreshes the adapter now and again after 200 ms.
            mContentAdapter.notifyDataSetChanged();
            tv_right.setClickable(true);
            tv_right.setText("导出");
            isCalculating = false;
            new Handler().postDelayed(() -> {
                if(isActivityDestroy())return;
                mContentAdapter.notifyDataSetChanged();
            }, 200);
            progress_layout.setVisibility(View.GONE);
            // Rebuilds mContent from the pages, so it covers the kept pages as well after a
            // tail-only split.
            changeContentValue();
            // Keeps the reader on the same page if it still exists, otherwise moves to the last
            // page. With no pages the index is -1, and showTvPage clamps it to 0.
            if (mCurrentPosition >= mContentLists.size()) {
                rv_picture_text.scrollToPosition(mContentLists.size() - 1);
                showTvPage(mContentLists.size() - 1);
            } else {
                rv_picture_text.scrollToPosition(mCurrentPosition);
                showTvPage(mCurrentPosition);
            }
        }catch (Exception ignored){
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (stickerManager != null) {
            // Passes the pause on to the sticker manager when one exists.
            stickerManager.onPause();
        }
        // Saves only when there is text. The draft built from the current text takes the id and
        // title of the draft being edited, then replaces mDraftPictureTextModel and is saved.
        if (!TextUtils.isEmpty(mContent)) {
            saveSharedPreferences("content",PICTURE_TEXT, mContent);

            DraftPictureTextModel draftPictureTextModel = draftManager.getDraftPictureTextModel(mContent);
            if (mDraftPictureTextModel != null) {
                draftPictureTextModel.setDraftId(mDraftPictureTextModel.getDraftId());
                draftPictureTextModel.setTitle(mDraftPictureTextModel.getTitle());
            }
            mDraftPictureTextModel = draftPictureTextModel;
            draftManager.saveDraft(mDraftPictureTextModel);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Drops one trailing newline from the field after the base class has finished its own
            // onDestroy, and releases the sticker manager.
            if(!TextUtils.isEmpty(mContent) && mContent.endsWith("\n")){
                mContent = mContent.substring(0,mContent.length() - 1);
            }
            if (stickerManager != null) {
                stickerManager.onDestroy();
            }
        }catch (Exception ignored){
        }
    }
}
