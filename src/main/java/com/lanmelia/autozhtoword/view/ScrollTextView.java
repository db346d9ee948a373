/*
 * Shows a preview screen in which typed text scrolls over a chosen background, and manages the
 * background video player and a sticker layer drawn on top. fillView is the entry point: it
 * releases any earlier player, copies text, spacing, keyword and style settings from the static
 * views of SettingScrollTextActivity, and picks both backgrounds from shared preferences. A video
 * background is played through ExoPlayer and an image background is loaded with Glide. It then
 * sizes the ratio layout, may start recording, and attaches a StickerView overlay to the
 * activity's root content view that follows the ratio layout's position on screen. releasePlay and
 * onDetachedFromWindow undo this in one order: sticker manager, then player, then overlay.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.activity.SettingScrollTextActivity;
import com.lanmelia.autozhtoword.manager.StickerManager;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.PartTextHelper;
import com.lanmelia.autozhtoword.view.dialog.LayoutRatioDialog;
import com.lanmelia.autozhtoword.view.dialog.WaterMarkSettingDialog;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaopo.flying.sticker.StickerView;

/**
 * Screen recording itself lives in ScrollMergeVideoView, and this subclass only adds the content,
 * the backgrounds and the overlay.
 */
public class ScrollTextView extends ScrollMergeVideoView {
    /**
     * Created only when the outer background path is a video, and null otherwise. releasePlayer
     * releases and clears it, and recordVideo starts it if present.
     */
    private SimpleExoPlayer player;
    private StickerView overlayStickerView;
    private FrameLayout overlayContainer;
    private ViewGroup rootContentView;
    /**
     * Set once the overlay container has been added to the root content view. It keeps
     * ensureStickerOverlay from adding a second container, and detachStickerOverlay resets it.
     */
    private boolean overlayAttached = false;
    private ViewTreeObserver.OnGlobalLayoutListener overlayLayoutListener;
    /**
     * Built on the first fillView that finds an overlay, then reused until releasePlay or detach
     * destroys it and sets it to null.
     */
    private StickerManager stickerManager;

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // The layout is inflated and activity is set before delegating, so both exist when the
        // parent's initView runs. The cast throws ClassCastException if the view's context is not
        // a BaseActivity.
        LayoutInflater.from(getContext()).inflate(R.layout.view_text_scroll, this);
        this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        activity = (BaseActivity) getContext();

        super.initView();
    }

    @Override
    public void fillView(boolean isMergeVideo, boolean isHandleRecord, boolean isAutoScreenRecord) {
        this.isMergeVideo = isMergeVideo;
        this.isAutoScreenRecord = isAutoScreenRecord;

        // Releasing first means that calling fillView again does not leave an earlier muted player
        // running next to the one built below.
        releasePlayer();

        RelativeLayout vipMaskLayout = findViewById(R.id.tv_vip_mask_layout);
        vipMaskLayout.setVisibility(MainActivity.isVip ? View.GONE : View.VISIBLE);

        RelativeLayout contentLayout = findViewById(R.id.content_layout);
        ImageView waterMarkImg = findViewById(R.id.iv_water_mark);
        TextView waterMarkText = findViewById(R.id.tv_water_mark);
        ImageView bg = findViewById(R.id.iv_text_bg);
        ImageView contentBg = findViewById(R.id.iv_content_bg);
        TextView contentText = findViewById(R.id.tv_content);
        TextView tv_keyword = findViewById(R.id.tv_keyword);
        TextView tv_keyword2 = findViewById(R.id.tv_keyword2);

        View view_bottom_blank = findViewById(R.id.view_bottom_blank);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bottom_blank.getLayoutParams();
        // The bottom spacer is one tenth of the screen height, so a 2400 px screen gives 240 px.
        params.height = DeviceUtil.getScreenHeight(activity) / 10;
        view_bottom_blank.setLayoutParams(params);

        if (isMergeVideo) {
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.width = DeviceUtil.getScreenWidth(activity);
            // In merge mode this view is forced to a 1080:1920 portrait shape at full screen
            // width. A width of 720 gives ceil(720 × 1920 / 1080) = 1280.
            layoutParams.height = (int) Math.ceil(layoutParams.width * 1920f / 1080f);
            this.setLayoutParams(layoutParams);
        }

        changeLayoutRatio();

        // Content and style are read from static views of the settings screen, so that screen must
        // have filled them before this runs.
        contentText.setText(SettingScrollTextActivity.et_content.getText().toString());

        contentText.setLetterSpacing(SettingScrollTextActivity.et_content.getLetterSpacing());
        contentText.setLineSpacing(SettingScrollTextActivity.et_content.getLineSpacingExtra(), SettingScrollTextActivity.et_content.getLineSpacingMultiplier());
        // getTextSize returns pixels, so the size is copied in pixel units.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingScrollTextActivity.et_content.getTextSize());
        // If the color copy throws, the exception is swallowed and the text keeps the color from
        // the layout.
        try {
            contentText.setTextColor(SettingScrollTextActivity.et_content.getTextColors());
        } catch (Exception ex) {
        }

        RelativeLayout rl_content_layout = SettingScrollTextActivity.rl_content_layout;
        // Padding and margins match the editor's content layout, so the text wraps at the same
        // width as in the editor. Both casts need RelativeLayout parameters on each side.
        contentLayout.setPadding(rl_content_layout.getPaddingStart(), rl_content_layout.getPaddingTop(), rl_content_layout.getPaddingEnd(), rl_content_layout.getPaddingBottom());

        RelativeLayout.LayoutParams sourceParams = (RelativeLayout.LayoutParams) rl_content_layout.getLayoutParams();
        RelativeLayout.LayoutParams targetParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        targetParams.leftMargin = sourceParams.leftMargin;
        targetParams.rightMargin = sourceParams.rightMargin;
        targetParams.topMargin = sourceParams.topMargin;
        targetParams.bottomMargin = sourceParams.bottomMargin;
        contentLayout.setLayoutParams(targetParams);

        String keyword = SettingScrollTextActivity.tv_keyword.getText().toString();
        // isKeywordFix chooses which of the two keyword views is used, and the other one is always
        // hidden. An empty keyword hides both.
        if (SettingScrollTextActivity.isKeywordFix) {
            tv_keyword.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(keyword)) {
                tv_keyword2.setVisibility(View.VISIBLE);
                tv_keyword2.setText(SettingScrollTextActivity.tv_keyword.getText().toString());
                // setTextSize(float) reads its argument as sp, so the keyword's pixel size is
                // converted with px2dip first. The content text above is instead set directly in
                // px.
                tv_keyword2.setTextSize(DeviceUtil.px2dip(activity, SettingScrollTextActivity.tv_keyword.getTextSize()));
                DeviceUtil.setTextFont(activity, tv_keyword2, SettingScrollTextActivity.mKeyTextFont);
                DeviceUtil.setTextLine(tv_keyword2, SettingScrollTextActivity.mKeyTextLine);
                DeviceUtil.setTextBold(tv_keyword2, SettingScrollTextActivity.mKeyTextStyle);

                Drawable background = SettingScrollTextActivity.tv_keyword.getBackground();
                // Only a plain color background is copied. Any other drawable type leaves the
                // keyword view's own background in place.
                if (background instanceof ColorDrawable) {
                    int backgroundColor = ((ColorDrawable) background).getColor();
                    tv_keyword2.setBackgroundColor(backgroundColor);
                }
                try {
                    tv_keyword2.setTextColor(SettingScrollTextActivity.mKeyTextColor);
                } catch (Exception ex) {
                }
            } else {
                tv_keyword2.setVisibility(View.GONE);
            }

        } else {
            tv_keyword2.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(keyword)) {
                tv_keyword.setVisibility(View.VISIBLE);
                tv_keyword.setText(SettingScrollTextActivity.tv_keyword.getText().toString());
                tv_keyword.setTextSize(DeviceUtil.px2dip(activity, SettingScrollTextActivity.tv_keyword.getTextSize()));
                DeviceUtil.setTextFont(activity, tv_keyword, SettingScrollTextActivity.mKeyTextFont);
                DeviceUtil.setTextLine(tv_keyword, SettingScrollTextActivity.mKeyTextLine);
                DeviceUtil.setTextBold(tv_keyword, SettingScrollTextActivity.mKeyTextStyle);

                Drawable background = SettingScrollTextActivity.tv_keyword.getBackground();
                if (background instanceof ColorDrawable) {
                    int backgroundColor = ((ColorDrawable) background).getColor();
                    tv_keyword.setBackgroundColor(backgroundColor);
                }
                try {
                    tv_keyword.setTextColor(SettingScrollTextActivity.mKeyTextColor);
                } catch (Exception ex) {
                }
            } else {
                tv_keyword.setVisibility(View.GONE);
            }
        }

        // The outer background path is looked up in order: the OUT key, then the older bg_path
        // key, then the configured default.
        String inPath = activity.sharedPreferences.getString("SCROLL_TEXT_OUT_bg_path", "");
        if (TextUtils.isEmpty(inPath)) {
            inPath = activity.sharedPreferences.getString("SCROLL_TEXT_bg_path", "");
            if (TextUtils.isEmpty(inPath)) {
                inPath = Constants.configModel.getDefaultScrollOutBg();
            }
        }
        if (DeviceUtil.isVideo(inPath)) {
            try {
                PlayerView videoView = findViewById(R.id.video_view);
                // Any player still bound to the view is unbound before a new one is built for it.
                if (videoView.getPlayer() != null) {
                    videoView.setPlayer(null);
                }
                player = new SimpleExoPlayer.Builder(getContext()).build();
                // The background video is muted, cropped to fill the view, shown without controls,
                // and looped through REPEAT_MODE_ONE.
                player.setVolume(0f);
                videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                videoView.setVisibility(VISIBLE);
                contentBg.setVisibility(GONE);
                videoView.setUseController(false);
                videoView.setPlayer(player);
                MediaItem mediaItem = MediaItem.fromUri(Uri.parse(inPath));
                player.setMediaItem(mediaItem);
                player.setRepeatMode(Player.REPEAT_MODE_ONE);

                player.addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int state) {
                        // Playback starts by itself once the video is ready, except in auto screen
                        // record mode. In that mode it waits for recordVideo to call play.
                        if (state == SimpleExoPlayer.STATE_READY && !isAutoScreenRecord) {
                            try {
                                // The player field is read again here because releasePlayer may
                                // have cleared it before this callback ran.
                                if (player != null && player.getPlaybackState() == SimpleExoPlayer.STATE_READY) {
                                    player.play();
                                }
                            } catch (Exception ex) {
                                DeviceUtil.writeCrashLogFile(activity, "ScrollTextView play error: " + ex.getMessage());
                            }
                        }
                    }
                });

                // prepare is called after the listener is added, so the listener sees the change
                // to STATE_READY.
                player.prepare();
            } catch (Exception e) {
                DeviceUtil.writeCrashLogFile(activity, "ScrollTextView init video error: " + e.getMessage() + ", path=" + inPath);
            }
        } else {
            // The stored value is a transparency percentage from 0 to 100, and it defaults to 0,
            // which means fully opaque.
            int alpha = activity.sharedPreferences.getInt("SCROLL_TEXT_OUT_bg_alpha", 0);
            findViewById(R.id.video_view).setVisibility(GONE);

            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(inPath).placeholder(R.color.light);
            requestBuilder.into(contentBg);
            // Percent transparency is turned into a 0–255 alpha. For example, 30 gives 255 × 0.7 =
            // 178.5, which is cast down to 178.
            contentBg.setAlpha((int) (255 * ((100 - alpha) / 100f)));

            contentBg.setVisibility(VISIBLE);

            int bottomAlpha = activity.sharedPreferences.getInt("SCROLL_TEXT_OUT_bg_alpha_bottom", 0);
            // A gray color chosen from the bottom-alpha percentage fills the area behind the image
            // and shows through where the image is transparent.
            contentBg.setBackgroundColor(DeviceUtil.getGrayColor(bottomAlpha / 100f));
        }

        // The configured default is already given as the fallback value, so the later steps only
        // run when an empty string was stored under the IN key.
        String inBgPath = activity.sharedPreferences.getString("SCROLL_TEXT_IN_bg_path", Constants.configModel.getDefaultScrollInBg());
        if (TextUtils.isEmpty(inBgPath)) {
            inBgPath = activity.sharedPreferences.getString("SCROLL_TEXT_BG_bg_path", "");
            if (TextUtils.isEmpty(inBgPath)) {
                inBgPath = Constants.configModel.getDefaultScrollInBg();
            }
        }
        int inBgAlpha = activity.sharedPreferences.getInt("SCROLL_TEXT_IN_bg_alpha", 0);

        Glide.with(this).load(inBgPath).into(bg);
        // This uses the same conversion as the outer background, so an alpha of 0 gives 255
        // (opaque) and 100 gives 0 (invisible).
        bg.setAlpha((int) (255 * ((100 - inBgAlpha) / 100f)));

        DeviceUtil.setTextFont(activity, waterMarkText, SettingScrollTextActivity.mWaterTextFont);
        DeviceUtil.setTextFont(activity, contentText, SettingScrollTextActivity.mTextFont);
        DeviceUtil.setTextBold(contentText, SettingScrollTextActivity.mTextStyle);
        DeviceUtil.setTextLine(contentText, SettingScrollTextActivity.mTextLine);
        DeviceUtil.setTextDirection(contentText, SettingScrollTextActivity.mTextDirection);

        // The "SCROLL_TEXT" prefix matches the one used in this view's preference keys.
        WaterMarkSettingDialog.initWaterMarkView(activity, waterMarkImg, waterMarkText, "SCROLL_TEXT");

        // A plain preview with a positive scroll speed starts recording at once. Through the
        // override below, this also calls play on a video background that may not be ready yet.
        if (!isAutoScreenRecord && !isMergeVideo && SettingScrollTextActivity.mScrollSpeed > 0) {
            recordVideo(null);
        }

        // This runs after the text and its styles are set, because the helper is given the view's
        // current text.
        PartTextHelper.getInstance().setPartTextView(contentText, contentText.getText().toString());

        // 确保覆盖层在 Activity 根内容之上
        ensureStickerOverlay();
        // overlayStickerView stays null when activity is null or the root content view is missing,
        // and then no sticker manager is created.
        if (overlayStickerView != null) {
            if (stickerManager == null) {
                stickerManager = new StickerManager(activity, overlayStickerView, contentText, "SCROLL_TEXT", false);
            }
            // Stickers are locked on this preview.
            overlayStickerView.setLocked(true);
        }
    }

    private void ensureStickerOverlay() {
        // The method does nothing once an overlay is attached, so repeated fillView calls reuse
        // the same container and StickerView.
        if (activity == null || overlayAttached) return;
        android.widget.FrameLayout root = activity.findViewById(android.R.id.content);
        if (root == null) return;
        rootContentView = root;
        // 创建全屏容器，挂到 Activity 根内容
        overlayContainer = new android.widget.FrameLayout(activity);
        ViewGroup.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        overlayContainer.setLayoutParams(lp);
        overlayContainer.setClipChildren(false);
        overlayContainer.setClipToPadding(false);
        // The container takes no clicks or focus itself, and its subtree is hidden from
        // accessibility services.
        overlayContainer.setClickable(false);
        overlayContainer.setFocusable(false);
        overlayContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        // 添加贴纸视图
        overlayStickerView = new com.xiaopo.flying.sticker.StickerView(activity);
        overlayStickerView.setId(R.id.view_sticker);
        overlayStickerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // The StickerView starts at 0×0 and gets a real size only when updateOverlayLayout has
        // measured the ratio layout.
        android.widget.FrameLayout.LayoutParams sp = new android.widget.FrameLayout.LayoutParams(0, 0);
        overlayStickerView.setLayoutParams(sp);

        overlayContainer.addView(overlayStickerView);
        root.addView(overlayContainer);
        overlayAttached = true;

        // 同步尺寸与位置（根据比例布局的可见区域）
        overlayLayoutListener = () -> updateOverlayLayout();
        this.getViewTreeObserver().addOnGlobalLayoutListener(overlayLayoutListener);
        overlayContainer.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> updateOverlayLayout());
        this.post(this::updateOverlayLayout);
    }

    private void updateOverlayLayout() {
        // The method does nothing until the overlay is attached and the ratio layout exists and
        // has a non-zero size, which means it has been laid out.
        if (!overlayAttached || overlayStickerView == null || rootContentView == null) return;
        View ratioLayout = findViewById(R.id.rl_ratio_layout);
        if (ratioLayout == null) return;
        int w = ratioLayout.getWidth();
        int h = ratioLayout.getHeight();
        if (w == 0 || h == 0) return;
        int[] rootLoc = new int[2];
        int[] ratioLoc = new int[2];
        // Margins are the difference between the two screen positions. With the root at y = 80 and
        // the ratio layout at y = 200, topMargin is 120.
        rootContentView.getLocationOnScreen(rootLoc);
        ratioLayout.getLocationOnScreen(ratioLoc);
        android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) overlayStickerView.getLayoutParams();
        // 位置未变时不再设置，否则每次布局都会再请求布局
        if (lp.width == w && lp.height == h && lp.leftMargin == ratioLoc[0] - rootLoc[0] && lp.topMargin == ratioLoc[1] - rootLoc[1]) return;
        lp.width = w;
        lp.height = h;
        lp.leftMargin = ratioLoc[0] - rootLoc[0];
        lp.topMargin = ratioLoc[1] - rootLoc[1];
        overlayStickerView.setLayoutParams(lp);
    }

    private void detachStickerOverlay() {
        // Every step is wrapped in a try, and failures are ignored, so teardown always goes on and
        // always clears the fields.
        try {
            // 先移除监听器
            if (overlayLayoutListener != null) {
                try {
                    // ViewTreeObserver methods throw IllegalStateException on an observer that is
                    // no longer alive, so removal is only tried while it is alive.
                    if (this.getViewTreeObserver().isAlive()) {
                        this.getViewTreeObserver().removeOnGlobalLayoutListener(overlayLayoutListener);
                    }
                } catch (Exception ignored) {}
                overlayLayoutListener = null;
            }

            // 移除 overlay 容器
            if (overlayContainer != null) {
                try {
                    // The container is removed from the root content view, and its children are
                    // removed from it. The layout-change listener set on the container is dropped
                    // along with it.
                    android.view.ViewGroup parent = (android.view.ViewGroup) overlayContainer.getParent();
                    if (parent != null) parent.removeView(overlayContainer);
                    if (overlayContainer.getChildCount() > 0) {
                        overlayContainer.removeAllViews();
                    }
                } catch (Exception ignored) {}
                overlayContainer = null;
            }

            overlayStickerView = null;
            // Clearing the flag lets the next ensureStickerOverlay build a fresh container and
            // StickerView.
            overlayAttached = false;
        } catch (Exception ignored) {}
    }

    /**
     * Sizes the ratio layout from the stored layout type, which defaults to 9:16. Width is the
     * screen width and height is derived from it: 1080 px gives 1920 for 9:16, 1440 for 3:4, and
     * 607 for 16:9 (607.5 cast down). A type not listed here leaves the current size unchanged.
     */
    public void changeLayoutRatio() {
        RelativeLayout rl_ratio_layout = findViewById(R.id.rl_ratio_layout);
        int mLayoutType = activity.sharedPreferences.getInt("SCROLL_TEXT_layout_type", LayoutRatioDialog.RATIO_9_16_TYPE);
        ViewGroup.LayoutParams layoutParams = rl_ratio_layout.getLayoutParams();
        if (mLayoutType == LayoutRatioDialog.RATIO_3_4_TYPE) {
            layoutParams.width = DeviceUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 0);
            layoutParams.height = (int) (layoutParams.width * 4f / 3f);
        } else if (mLayoutType == LayoutRatioDialog.RATIO_4_3_TYPE) {
            layoutParams.width = DeviceUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 0);
            layoutParams.height = (int) (layoutParams.width * 3f / 4f);
        } else if (mLayoutType == LayoutRatioDialog.RATIO_9_16_TYPE) {
            layoutParams.width = DeviceUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 0);
            layoutParams.height = (int) (layoutParams.width * 16f / 9f);
        } else if (mLayoutType == LayoutRatioDialog.RATIO_16_9_TYPE) {
            layoutParams.width = DeviceUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 0);
            layoutParams.height = (int) (layoutParams.width * 9f / 16f);
        } else if (mLayoutType == LayoutRatioDialog.RATIO_1_1_TYPE) {
            layoutParams.width = DeviceUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 0);
            layoutParams.height = layoutParams.width;
        } else if (mLayoutType == LayoutRatioDialog.RATIO_2_3_TYPE) {
            layoutParams.width = DeviceUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 0);
            layoutParams.height = (int) (layoutParams.width * 3f / 2f);
        } else if (mLayoutType == LayoutRatioDialog.RATIO_FULL_TYPE) {
            // Full mode takes both dimensions from DeviceUtil instead of deriving the height from
            // the width.
            Pair<Integer, Integer> size = DeviceUtil.getFullScreenSize(activity);
            layoutParams.width = size.first;
            layoutParams.height = size.second;
        }
        rl_ratio_layout.setLayoutParams(layoutParams);
    }

    @Override
    public void recordVideo(ICallBack callBack) {
        super.recordVideo(callBack);
        try {
            if (player != null) {
                player.play();
            }
        } catch (Exception ignored) {}
    }

    private void releasePlayer() {
        try {
            // The view is unbound before the player is released, so the view never holds a
            // released player. Clearing the field makes recordVideo and the ready listener skip it
            // afterwards.
            com.google.android.exoplayer2.ui.PlayerView pv = findViewById(R.id.video_view);
            if (pv != null && pv.getPlayer() != null) {
                pv.setPlayer(null);
            }
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
            if (activity != null) {
                DeviceUtil.writeCrashLogFile(activity, "ScrollTextView releasePlayer error: " + e.getMessage());
            }
        }
    }

    /**
     * Does the same teardown as onDetachedFromWindow, for a caller that needs it done while the
     * view is still attached.
     */
    public void releasePlay() {
        try {
            if (stickerManager != null) {
                stickerManager.onDestroy();
                stickerManager = null;
            }
            releasePlayer();
            detachStickerOverlay();
        } catch (Exception ignored) {}
    }

    @Override
    protected void onDetachedFromWindow() {
        // 在父类处理之前先释放播放器资源
        try {
            if (stickerManager != null) {
                stickerManager.onDestroy();
                stickerManager = null;
            }
            releasePlayer();
            detachStickerOverlay();
        } catch (Exception ignored) {}
        
        // 调用父类方法，但增加额外的安全检查
        try {
            if (getParent() != null) {
                super.onDetachedFromWindow();
            }
        } catch (Exception ignored) {}
    }

    @Override
    public View getView() {
        return this;
    }
}
