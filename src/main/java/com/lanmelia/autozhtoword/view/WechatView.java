/*
 * Renders an editable chat screen (header image, message list, bottom bar and background image)
 * from the static WechatContentCacheModel, and turns it into auto-scrolling playback or a series
 * of JPEG frames for video merging. Every content or background change ends in a
 * WechatChangeEvent, whose handler rebuilds the adapter list, reapplies ratio, style and title,
 * and saves the model as JSON. Frame capture runs in a fixed order: getScrollPosition samples item
 * positions and detaches from EventBus, createFirstStayPicture grabs the top screen, and
 * startCreatePicture drives a MyHandler loop. That loop scrolls a fixed step, captures the view,
 * compresses it on a pool thread and messages the handler again until the end index or list bottom
 * is reached. isMergeVideo and startMergeVideo block auto-scrolling while frames are being
 * produced.
 */
package com.lanmelia.autozhtoword.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.adapter.WechatChatAdapter;
import com.lanmelia.autozhtoword.model.CreatePictureEvent;
import com.lanmelia.autozhtoword.model.CreatePictureProgressEvent;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.model.WechatChangeEvent;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.model.WechatContentModel;
import com.lanmelia.autozhtoword.util.AudioPlayInstance;
import com.lanmelia.autozhtoword.util.CreatePictureHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.ResourceHelper;
import com.lanmelia.autozhtoword.view.dialog.ChangeTitleDialog;
import com.lanmelia.autozhtoword.view.dialog.LayoutRatioDialog;
import com.lanmelia.autozhtoword.view.dialog.WechatModeDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WechatView extends FrameLayout implements IScrollMergeVideo {

    public static final String WECHAT_VIEW = "WECHAT_VIEW";
    /**
     * Shared by every WechatView instance; fillView replaces it and refreshContent edits its list
     * in place, so the adapter's copy must be rebuilt after each change.
     */
    public static WechatContentCacheModel wechatModel = new WechatContentCacheModel();
    public static boolean isShowVoiceView = false;
    private View view_mark;

    private RelativeLayout ll_header_layout;
    private LinearLayout ll_title;
    private LinearLayout ll_content_layout;
    public RecyclerView mRecyclerview;
    private ImageView iv_header_bg;
    private ImageView iv_bottom_bg;
    private ImageView iv_title;
    private TextView tv_title;
    private ImageView iv_chat_bg;
    private ImageView iv_chat_bg2;

    private ValueAnimator animator;
    private WechatChatAdapter mAdapter;
    public LinearLayoutManager layoutManager;
    private BaseActivity activity;
    /**
     * Checked by fillView(boolean, boolean, boolean): when false, the view is forced to screen
     * width with a 9:16 height.
     */
    private boolean isInterceptLayout = false;      //为true时不固定本视图宽高
    /**
     * Set once the RecyclerView has laid out after the first handler message, and never cleared,
     * so later runs skip the layout wait.
     */
    private boolean isRecyclerViewDrawFinish;
    private MyHandler myHandler;
    /**
     * Running file-name counter; it grows only after a frame is written with a non-zero size.
     */
    private int mPictureNumber;
    private int mCreatePictureId;
    private int mStartIndex;
    private int mEndIndex;
    /**
     * Shared by all instances, so up to six frame compressions can run at once while the UI thread
     * keeps scrolling.
     */
    private static final Executor executor = Executors.newFixedThreadPool(6);

    /**
     * Adapter-owned copy of wechatModel's list; it is cleared and refilled rather than replaced so
     * the adapter keeps the same list reference.
     */
    private final List<WechatContentModel> wechatContentModels = new ArrayList<>();
    /**
     * Measured height of the message list, written after each content refresh once the list has
     * been laid out.
     */
    public static int RECYCLERVIEW_HEIGHT;

    public WechatView(Context context) {
        this(context, null);
    }

    public WechatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WechatView(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // The cast requires the view to be inflated with a BaseActivity context; any other context
        // throws ClassCastException here.
        activity = (BaseActivity) getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.view_wechat, this);
        view_mark = findViewById(R.id.view_mark);
        ll_header_layout = findViewById(R.id.ll_header_layout);
        ll_content_layout = findViewById(R.id.ll_content_layout);
        mRecyclerview = findViewById(R.id.chat_recyclerview);
        // With no item animator, notifyDataSetChanged redraws at once, so captured frames and
        // measured heights never catch a half-finished animation.
        mRecyclerview.setItemAnimator(null);
        iv_header_bg = findViewById(R.id.iv_header_bg);
        iv_bottom_bg = findViewById(R.id.iv_bottom_bg);
        iv_title = findViewById(R.id.iv_title);
        tv_title = findViewById(R.id.tv_title);
        ll_title = findViewById(R.id.ll_title);
        iv_chat_bg = findViewById(R.id.iv_chat_bg);
        iv_chat_bg2 = findViewById(R.id.iv_chat_bg2);

        findViewById(R.id.ll_title).setOnClickListener(v ->
                new ChangeTitleDialog(activity, o -> changeTitleStyle(false)));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_header_bg.getLayoutParams();
        layoutParams.width = DeviceUtil.getScreenWidth(getContext());
        // Keeps the header image at an 828:97 shape for any screen, e.g. width 1080 gives
        // 1080*97/828 = 126 px after integer division.
        layoutParams.height = layoutParams.width * 97 / 828;
        iv_header_bg.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) iv_bottom_bg.getLayoutParams();
        layoutParams2.width = DeviceUtil.getScreenWidth(getContext());
        // Same scaling for the bottom bar at 828:122, e.g. width 1080 gives 159 px.
        layoutParams2.height = layoutParams2.width * 122 / 828;
        iv_bottom_bg.setLayoutParams(layoutParams2);

        layoutManager = new LinearLayoutManager(getContext());
        mRecyclerview.setLayoutManager(layoutManager);
        wechatContentModels.addAll(wechatModel.getList());
        mAdapter = new WechatChatAdapter(activity, wechatContentModels);
        mRecyclerview.setAdapter(mAdapter);

        // Registration must precede the post below, or this view would miss its own first refresh.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // With ThreadMode.MAIN and construction on the main thread, EventBus calls
        // onWechatChangeEvent directly, so ratio, style and title are applied before the
        // constructor returns.
        EventBus.getDefault().post(new WechatChangeEvent());
    }

    public void fillView(final WechatContentCacheModel model, boolean isAutoScroll) {
        wechatModel = model;
        wechatContentModels.clear();
        wechatContentModels.addAll(wechatModel.getList());
        mAdapter.notifyDataSetChanged();
        // An empty list posts no event, so ratio and saving are skipped; style and title below are
        // still refreshed.
        if (model.getList() != null && !model.getList().isEmpty()) {
            EventBus.getDefault().post(new WechatChangeEvent());
        }
        changeStyle();
        changeTitleStyle(isAutoScroll);
    }

    /**
     * 保存本地缓存
     */
    public void saveCacheData(){
        if (wechatModel == null){
            return;
        }
        // The model is stored as JSON through the activity's preference helper; any change to
        // WechatContentCacheModel fields changes this stored form.
        activity.saveSharedPreferences("content", WECHAT_VIEW, GsonUtils.toJson(wechatModel));
    }

    /**
     * 刷新布局样式
     */
    private void changeStyle(){
        if (wechatModel == null){
            return;
        }
        if (wechatModel.isDark()){
            iv_header_bg.setImageResource(R.drawable.wx_header_dark2);
            iv_bottom_bg.setImageResource(R.drawable.wx_bottom_dark);
        }else {
            iv_header_bg.setImageResource(R.drawable.wx_header_light2);
            iv_bottom_bg.setImageResource(R.drawable.wx_bottom_light);
        }
        Glide.with(activity).load(wechatModel.getChatBg()).placeholder(R.color.light).into(iv_chat_bg);
        Glide.with(activity).load(wechatModel.getChatBg()).placeholder(R.color.light).into(iv_chat_bg2);
        // The stored value works as a transparency percentage: 0 gives 1.0 (alpha 255), 30 gives
        // 0.7 (alpha 178 after truncation), 100 makes the background invisible.
        float bgAlpha = (100 - wechatModel.getChatBgAlpha()) / 100F;
        iv_chat_bg.setAlpha((int) (bgAlpha * 255));
        iv_chat_bg2.setAlpha((int) (bgAlpha * 255));
    }

    /**
     * 刷新标题样式
     */
    private void changeTitleStyle(boolean isAutoScroll){
        if (tv_title == null){
            return;
        }
        if (wechatModel == null){
            return;
        }
        ll_title.setVisibility(wechatModel.isShowTitle() ? VISIBLE : GONE);
        if (TextUtils.isEmpty(wechatModel.getTitle())){
            tv_title.setText("昵称/群名/关键词");
        }else {
            tv_title.setText(wechatModel.getTitle());
        }
        tv_title.setTextSize(wechatModel.getTitleTextSize());
        // Any exception from reading or applying the title colour is swallowed, so a bad stored
        // colour keeps the previous colour instead of aborting the refresh.
        try {
            tv_title.setTextColor(wechatModel.getTitleTextColorNew());
        }catch (Exception e){
        }
        DeviceUtil.setTextFont(activity, tv_title, wechatModel.getTitleTextFont());

        // During playback or merging, the title row follows only whether a title text exists,
        // overriding the isShowTitle result set above.
        if (isAutoScroll || isMergeVideo) {
            //自动滚动或合成视频时显示蒙层
            view_mark.setVisibility(VISIBLE);
            ll_title.setVisibility(TextUtils.isEmpty(wechatModel.getTitle()) ? GONE : VISIBLE);
            iv_title.setVisibility(GONE);
        }
    }

    /**
     * 开始自动滚动聊天界面
     */
    public void startScrollContent(ICallBack callBack){
        if (isActivityDestroy()) {
            return;
        }
        // Scrolling is refused once frame capture has started or merge mode is set, since the
        // animator would move the list under the capture loop.
        if (startMergeVideo) {
            return;
        }
        if (isMergeVideo) {
            return;
        }
        if (mRecyclerview == null) {
            return;
        }
        if (wechatModel.getScrollSpeed() <= 0){
            return;
        }
        // The list first stays still for stayTime seconds; the guards are repeated inside because
        // merge mode or activity teardown can begin during that wait.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityDestroy()) {
                    return;
                }
                if (startMergeVideo) {
                    return;
                }
                if (isMergeVideo) {
                    return;
                }
                if (CreatePictureHelper.VERTICAL_SCROLL_RANGE <= 0) {
                    return;
                }
                animator = ValueAnimator.ofInt(mRecyclerview.getScrollY(), CreatePictureHelper.VERTICAL_SCROLL_RANGE);
                // Seconds of scrolling: range / pixels-per-frame / 120, times the speed relative
                // to SPEED_PER; e.g. range 12000, FRAME_PER_PIXEL 5 and speed equal to SPEED_PER
                // give 12000/5/120*1 = 20 s, then multiplied to milliseconds below.
                long duration = (long) (CreatePictureHelper.VERTICAL_SCROLL_RANGE
                        / CreatePictureHelper.FRAME_PER_PIXEL / 120 * (wechatModel.getScrollSpeed() / CreatePictureHelper.SPEED_PER));
                animator.setDuration(duration * 1000L);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(animation -> {
                    // The list is moved by the difference between successive animated values
                    // rather than to an absolute offset, so total movement equals the distance the
                    // animator travels.
                    value = (int) animation.getAnimatedValue();
                    if (mCurrentValue != value) {
                        mRecyclerview.scrollBy(0, value - mCurrentValue);
                        mCurrentValue = value;
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    private boolean isCanceled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        isCanceled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // onAnimationEnd also runs after cancel(), so a cancelled run does not
                        // trigger the callback.
                        if (!isCanceled && !activity.isFinishing() && !activity.isDestroyed()) {
                            if (callBack != null) {
                                callBack.callBack(null);
                            }
                        }
                    }
                });

                animator.start();
            }
        }, wechatModel.getStayTime() * 1000L);
    }

    /**
     * 刷新布局比例
     */
    private void changeLayoutRatio(){
        if (wechatModel == null){
            return;
        }
        // Header, bottom bar and background visibility come from the model; exactly one of the two
        // chat background images is visible at a time.
        ll_header_layout.setVisibility(wechatModel.isShowTitleLayout() ? VISIBLE : GONE);
        iv_bottom_bg.setVisibility(wechatModel.isShowBottomLayout() ? VISIBLE : GONE);
        if (wechatModel.isFullChatBgLayout()){
            iv_chat_bg.setVisibility(VISIBLE);
            iv_chat_bg2.setVisibility(GONE);
        }else {
            iv_chat_bg.setVisibility(GONE);
            iv_chat_bg2.setVisibility(VISIBLE);
        }
        // The ratio comes from preferences, not the model, and defaults to 3:4; an unknown type
        // leaves the current width and height unchanged.
        int layoutType = activity.sharedPreferences.getInt(WECHAT_VIEW + "_layout_type", LayoutRatioDialog.RATIO_3_4_TYPE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_content_layout.getLayoutParams();
        // Height is derived from the width, e.g. width 1080 gives 1440 for 3:4, 810 for 4:3, 1920
        // for 9:16, 608 for 16:9 and 1620 for 2:3 after float truncation.
        if (layoutType == LayoutRatioDialog.RATIO_3_4_TYPE) { //宽高比3:4
            layoutParams.width = DeviceUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 0f);
            layoutParams.height = (int)(layoutParams.width * 4f / 3);
        } else if (layoutType == LayoutRatioDialog.RATIO_4_3_TYPE) { //宽高比4:3
            layoutParams.width = DeviceUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 0f);
            layoutParams.height = (int)(layoutParams.width * 3f / 4);
        } else if (layoutType == LayoutRatioDialog.RATIO_9_16_TYPE) { //宽高比9:16
            layoutParams.width = DeviceUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 0f);
            layoutParams.height = (int)(layoutParams.width * 16f / 9);
        } else if (layoutType == LayoutRatioDialog.RATIO_16_9_TYPE) { //宽高比16:9
            layoutParams.width = DeviceUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 0f);
            layoutParams.height = (int)(layoutParams.width * 9f / 16);
        } else if (layoutType == LayoutRatioDialog.RATIO_1_1_TYPE) { //正方形1:1
            layoutParams.width = DeviceUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 0f);
            layoutParams.height = layoutParams.width;
        } else if (layoutType == LayoutRatioDialog.RATIO_2_3_TYPE) { //宽高比2:3
            layoutParams.width = DeviceUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 0f);
            layoutParams.height = (int)(layoutParams.width * 3f / 2);
        }
        ll_content_layout.setLayoutParams(layoutParams);
    }

    /**
     * 背景相关设置改变后刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewChangeEvent(ViewChangeEvent event) {
        // Background path and alpha chosen elsewhere are copied into the model, and the follow-up
        // WechatChangeEvent redraws and saves them.
        String path = activity.sharedPreferences.getString(WECHAT_VIEW + "_OUT_bg_path", "");
        wechatModel.setChatBg(path);
        int alpha = activity.sharedPreferences.getInt(WECHAT_VIEW + "_OUT_bg_alpha", 0);
        wechatModel.setChatBgAlpha(alpha);
        EventBus.getDefault().post(new WechatChangeEvent());
    }


    /**
     * 内容改变后刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatChangeEvent(WechatChangeEvent event) {
        // Everything runs inside one catch-all, so a failure in any step silently skips the rest
        // of that refresh, including saving.
        try {
            if (wechatModel == null){
                return;
            }
            refreshContent();
            // Cached avatar bitmaps are dropped on each change so the adapter reloads them for the
            // new content.
            ResourceHelper.avatarBitmaps.clear();
            changeLayoutRatio();
            changeStyle();
            changeTitleStyle(false);
            saveCacheData();
            if (mRecyclerview != null) {
                // Posting waits for the next layout pass, so the stored height reflects the new
                // ratio and visibility.
                mRecyclerview.post(() -> {
                    RECYCLERVIEW_HEIGHT = mRecyclerview.getMeasuredHeight();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 更新content内容
     */
    private void refreshContent(){
        if (mAdapter == null){
            return;
        }
        // Old placeholder rows (type -1) are removed first, so repeated refreshes keep at most
        // one, at index 0, and only in scroll export mode.
        wechatModel.getList().removeIf(r -> r.getType() == -1);
        if (wechatModel.getExportModeStyle() == WechatModeDialog.MODE_SCROLL_TYPE){
            WechatContentModel model = new WechatContentModel();
            model.setType(-1);
            wechatModel.getList().add(0, model);
        }
        wechatContentModels.clear();
        wechatContentModels.addAll(wechatModel.getList());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Also called at the start of frame capture, so from then on this view ignores change
        // events and stops its scroll animation.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        saveCacheData();
    }

    private boolean isMergeVideo;

    private boolean startMergeVideo;
    private int averageSize;
    private final List<String> positionList = new ArrayList<>();

    @Override
    public void getScrollPosition(ICallBack callBack) {
        if (isActivityDestroy()) {
            return;
        }
        // Audio is stopped and startMergeVideo set before detaching, so no playback or auto-scroll
        // can start during sampling.
        AudioPlayInstance.getInstance().stopAudio();
        startMergeVideo = true;
        onDestroy();
        myHandler = new MyHandler();
        // Samples about six positions over the list, e.g. 20 items step by 3 (0, 3, 6, …) and 4
        // items step by 1, since 4/6 would be 0.
        averageSize = Math.max(1, wechatModel.getList().size() / 6);
        positionList.clear();
        checkPosition(0, callBack);
    }

    /**
     * Recursive probe: scroll item `position` to the top, wait 300 ms, and keep it only if it
     * became the first fully visible item. The first miss returns the collected positions as
     * strings, either past the list end or once the list bottom stops the item reaching the top.
     */
    private void checkPosition(int position, ICallBack callBack) {
        if (isActivityDestroy()) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerview.getLayoutManager();
        if (manager != null) {
            manager.scrollToPositionWithOffset(position, 0);
            mRecyclerview.postDelayed(() -> {
                if (isActivityDestroy()) {
                    return;
                }
                if (position == manager.findFirstCompletelyVisibleItemPosition()) {
                    positionList.add(String.valueOf(position));
                    checkPosition(position + averageSize, callBack);
                } else {
                    callBack.callBack(positionList);
                }
            }, 300);
        }
    }

    @Override
    public void createFirstStayPicture(ICallBack callBack) {
        if (isActivityDestroy()) {
            return;
        }
        // Stops auto-scroll and pending capture messages so the list stays at the top while this
        // frame is captured.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerview.getLayoutManager();
        manager.scrollToPositionWithOffset(0, 0);
        // Captured after the next layout so the scroll to item 0 is drawn; the bitmap is saved on
        // the main thread and the callback receives its file path.
        mRecyclerview.post(() -> {
            if (isActivityDestroy()) {
                return;
            }
            Bitmap bitmap = DeviceUtil.convertViewToBitmap(WechatView.this);
            File file = DeviceUtil.getVoiceFile(getContext(), "", "MergePicture");
            String path = file.getPath() + "/first_stay.jpg";
            DeviceUtil.compressFile2(bitmap, path);
            callBack.callBack(path);
        });
    }

    @Override
    public void fillView(boolean isMergeVideo, boolean isHandleRecord, boolean isAutoScreenRecord) {
        // The flag is stored before the destroy check so changeTitleStyle, called from fillView
        // below, already shows the merge mask.
        this.isMergeVideo = isMergeVideo;
        if (isActivityDestroy()) {
            return;
        }
        String jsonStr = activity.sharedPreferences.getString(WECHAT_VIEW + "_content", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            WechatContentCacheModel contentModel = GsonUtils.fromJson(jsonStr, WechatContentCacheModel.class);
            fillView(contentModel, true);
        }
        if (!isInterceptLayout()) {
            //固定宽高比为9:16
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = DeviceUtil.getScreenWidth(activity);
            // Fixes a 9:16 size rounded up, e.g. width 1080 gives 1920 and width 720 gives 1280.
            lp.height = (int) Math.ceil((float)lp.width * 1920f / 1080f);
            setLayoutParams(lp);
        }
    }

    @Override
    public void startCreatePicture(int number, int startIndex, int endIndex) {
        if (isActivityDestroy()) {
            return;
        }
        mCreatePictureId = number;
        mStartIndex = startIndex;
        mEndIndex = endIndex;
        // Messages left from an earlier range are dropped so two capture loops never run at once.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerview.getLayoutManager();
        if (manager != null) {
            manager.scrollToPositionWithOffset(startIndex, 0);
        }
        // The 300 ms delay lets the jump to startIndex settle before the first message.
        postDelayed(() -> {
            if (myHandler == null) {
                myHandler = new MyHandler();
            }
            myHandler.sendEmptyMessage(0);
        }, 300);
    }

    /**
     * Runs one step of the capture loop per message; createPicture's worker sends the next
     * message, so exactly one frame is pending at a time.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isRecyclerViewDrawFinish) {
                if (isActivityDestroy()) {
                    return;
                }
                // Ends the range when the list cannot scroll further down or its first visible
                // item has reached mEndIndex; CreatePictureEvent carries the start index of the
                // finished range.
                if (mRecyclerview.canScrollVertically(1)) {
                    LinearLayoutManager manager = (LinearLayoutManager) mRecyclerview.getLayoutManager();
                    if (manager != null) {
                        if (manager.findFirstVisibleItemPosition() != mEndIndex) {
                            // Each frame advances a fixed number of pixels, FRAME_PER_PIXEL times
                            // FRAME_RATE_NUMBER, so frame spacing is constant.
                            mRecyclerview.scrollBy(0, CreatePictureHelper.FRAME_PER_PIXEL * CreatePictureHelper.FRAME_RATE_NUMBER);
                            createPicture();
                        } else {
                            EventBus.getDefault().post(new CreatePictureEvent(mStartIndex));
                        }
                    }
                } else {
                    EventBus.getDefault().post(new CreatePictureEvent(mStartIndex));
                }
            } else {
                // The first message only waits for a layout pass, then sets the flag and re-sends
                // itself to start capturing.
                mRecyclerview.post(() -> {
                    if (isActivityDestroy()) {
                        return;
                    }
                    isRecyclerViewDrawFinish = true;
                    sendEmptyMessage(0);
                });
            }
        }
    }

    /**
     * 截取当前画面保存为图片
     */
    private void createPicture() {
        if (isActivityDestroy()) {
            return;
        }
        //费时操作，放到线程池中执行
        Bitmap bitmap = DeviceUtil.convertViewToBitmap(this);
        executor.execute(() -> {
            if (isActivityDestroy()) {
                return;
            }
            String pictureName = mPictureNumber + ".jpg";
            // Frames of one range share the folder named by mCreatePictureId and are named by the
            // running counter, e.g. 0.jpg, 1.jpg.
            File file = DeviceUtil.getVoiceFile(getContext(), "MergePicture", String.valueOf(mCreatePictureId));
            String path = file.getPath() + "/" + pictureName;
            long size = DeviceUtil.compressFile2(bitmap, path);
            // A zero-size result leaves the counter unchanged, so the next frame reuses that file
            // name, and no progress event is sent.
            if (size > 0) {
                mPictureNumber++;
                EventBus.getDefault().post(new CreatePictureProgressEvent());
            }
            if (myHandler == null) {
                myHandler = new MyHandler();
            }
            // The next loop step is queued only after this frame is written, which keeps scrolling
            // in step with saved files.
            myHandler.sendEmptyMessage(0);
        });
    }
    /**
     * Previous and current animated scroll values used by the auto-scroll update listener to
     * compute each scrollBy delta.
     */
    int value;
    int mCurrentValue = 0;

    private boolean isActivityDestroy() {
        // Checked before each delayed or background step, since posts, handler messages and pool
        // tasks can outlive the activity.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public boolean isInterceptLayout() {
        return isInterceptLayout;
    }

    public void setInterceptLayout(boolean interceptLayout) {
        isInterceptLayout = interceptLayout;
    }

    @Override
    public View getView() {
        return this;
    }
}
