/*
 * Scrolls a ScrollView's content in two modes: an animated scroll for screen recording, and a
 * stepped frame capture that writes JPEG pictures to be merged into a video. Recording starts at
 * recordVideo, waits the stay time, then handleScroll animates to the bottom, may hold there, and
 * then calls the stored callback or finishes the activity. Capture starts at startCreatePicture;
 * MyHandler and createPicture then alternate, one scroll step and one saved frame at a time, until
 * the end height or the bottom is reached and a CreatePictureEvent is posted. getScrollPosition
 * samples scroll offsets beforehand, and onDestroy stops the animators and the handler chain that
 * both modes share.
 */
package com.lanmelia.autozhtoword.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.SettingScrollTextActivity;
import com.lanmelia.autozhtoword.model.CreatePictureEvent;
import com.lanmelia.autozhtoword.model.CreatePictureProgressEvent;
import com.lanmelia.autozhtoword.util.AudioPlayInstance;
import com.lanmelia.autozhtoword.util.CreatePictureHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ICallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public abstract class ScrollMergeVideoView extends RelativeLayout implements IScrollMergeVideo {
    /**
     * Every entry point checks this through isActivityDestroy, so while it is null the view does
     * nothing.
     */
    protected BaseActivity activity;
    private ScrollView sv_content_layout;
    protected MyHandler myHandler;

    private ICallBack scrollEndCallBack;
    private int mCreatePictureId;
    /**
     * Only when this is set does the end of the scroll, or of the end hold, call scrollEndCallBack
     * or finish the activity.
     */
    protected boolean isAutoScreenRecord;

    private int mStartHeight;
    private int mEndHeight;
    private int mPictureNumber;     // 生成的视频图片个数
    /**
     * Holds the scroll offsets gathered by checkPosition, stored as strings and handed to the
     * callback as one list.
     */
    private final List<String> positionList = new ArrayList<>();

    /**
     * getScrollPosition sets this flag; like isMergeVideo, it makes handleScroll return both
     * before and inside its post.
     */
    protected boolean startMergeVideo;
    protected boolean isMergeVideo;

    /**
     * Holds the running scroll animator, or later the end-hold animator, so that either one can be
     * cancelled.
     */
    private ValueAnimator animator;

    /**
     * One sixth of the scroll range; checkPosition moves by this step.
     */
    private int averageHeight; // 平均高度

    public ScrollMergeVideoView(Context context) {
        this(context, null);
    }

    public ScrollMergeVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollMergeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        myHandler = new MyHandler();
        sv_content_layout = findViewById(R.id.sv_content_layout);
    }

    /**
     * Performs one capture step: while the view can still scroll down and scrollY has not passed
     * mEndHeight, it scrolls by FRAME_PER_PIXEL * FRAME_RATE_NUMBER pixels and captures a frame;
     * otherwise it posts CreatePictureEvent with mStartHeight to end the run. scrollY is checked
     * before the step, so the last frame can lie up to one step past mEndHeight.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isActivityDestroy()) return;
            if (sv_content_layout.canScrollVertically(1)) {
                if (sv_content_layout.getScrollY() <= mEndHeight) {
                    sv_content_layout.scrollBy(0, CreatePictureHelper.FRAME_PER_PIXEL * CreatePictureHelper.FRAME_RATE_NUMBER);
                    createPicture();
                } else {
                    EventBus.getDefault().post(new CreatePictureEvent(mStartHeight));
                }
            } else {
                EventBus.getDefault().post(new CreatePictureEvent(mStartHeight));
            }
        }
    }

    public static final int THREAD_COUNT = 6;   // 最大线程个数

    /**
     * Each view instance gets its own pool. A single capture chain uses one task at a time,
     * because each task queues the next step only after its write.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);

    private void createPicture() {
        if (isActivityDestroy()) return;
        // The view is drawn here on the main thread; only the compression and the write run on
        // the executor.
        Bitmap bitmap = DeviceUtil.convertViewToBitmap(ScrollMergeVideoView.this);
        executor.execute(() -> {
            if (isActivityDestroy()) return;
            // Files are named by the number of frames written so far, as 0.jpg, 1.jpg and so on. A
            // failed write (size 0 or less) leaves the count unchanged, so the next frame reuses
            // that name, and the chain still goes on.
            String fileName = mPictureNumber + ".jpg";
            long size = DeviceUtil.compressFile2(bitmap, DeviceUtil.getVoiceFile(getContext(), "MergePicture", String.valueOf(mCreatePictureId)).getPath() + "/" + fileName);
            DeviceUtil.Log("yxhasdfasdf", "size=" + size);
            if (size > 0) {
                mPictureNumber++;
                EventBus.getDefault().post(new CreatePictureProgressEvent());
            }
            // myHandler is read once into a local, so the null check and the send use the same
            // reference.
            MyHandler handler = myHandler;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void createFirstStayPicture(ICallBack callBack) {
        if (isActivityDestroy()) return;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        sv_content_layout.post(() -> {
            if (isActivityDestroy()) return;
            sv_content_layout.scrollTo(0, 0);
            Bitmap bitmap = DeviceUtil.convertViewToBitmap(ScrollMergeVideoView.this);
            String path = DeviceUtil.getVoiceFile(getContext(), "", "MergePicture").getPath() + "/first_stay.jpg";
            DeviceUtil.compressFile2(bitmap, path);
            callBack.callBack(path);
        });
    }

    @Override
    public void getScrollPosition(ICallBack callBack) {
        if (isActivityDestroy()) return;
        AudioPlayInstance.getInstance().stopAudio();
        startMergeVideo = true;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        // For example, 1800 px of content in a 600 px viewport gives a range of 1200 and a step of
        // 200.
        averageHeight = getScrollHeight() / 6;
        positionList.clear();
        checkPosition(0, callBack);
    }

    /**
     * Scrolls to scrollPosition and checks again after 300 ms. While the view can still scroll
     * down, it records the position and recurses one averageHeight further. With a range of 1200
     * and a step of 200, it records 0 through 1000, six entries; at 1200 it can scroll no more, so
     * that offset is not added and the list goes to callBack. With nothing to scroll, the list is
     * empty.
     */
    public void checkPosition(int scrollPosition, ICallBack callBack) {
        if (isActivityDestroy()) return;
        sv_content_layout.scrollTo(0, scrollPosition);
        sv_content_layout.postDelayed(() -> {
            if (isActivityDestroy()) return;
            // Keeps the largest scroll range seen so far in a shared static field.
            CreatePictureHelper.VERTICAL_SCROLL_RANGE = Math.max(CreatePictureHelper.VERTICAL_SCROLL_RANGE, getScrollHeight());
            if (sv_content_layout.canScrollVertically(1)) {
                positionList.add(String.valueOf(scrollPosition));
                checkPosition(scrollPosition + averageHeight, callBack);
            } else {
                callBack.callBack(positionList);
            }
        }, 300);
    }

    @Override
    public void startCreatePicture(int createPictureId, int startH, int endH) {
        mCreatePictureId = createPictureId;
        mStartHeight = startH;
        mEndHeight = endH;
        onDestroy();
        if (isActivityDestroy()) return;
        myHandler = new MyHandler();
        sv_content_layout.postDelayed(() -> {
            if (isActivityDestroy()) return;
            sv_content_layout.scrollTo(0, startH);
            if (myHandler != null) {
                myHandler.sendEmptyMessage(0);
            }
        }, 300);
    }

    protected void handleScroll() {
        // The same flags are checked again inside the post, since a merge may start before it
        // runs.
        if (isActivityDestroy()) return;
        if (isMergeVideo) return;
        if (startMergeVideo) return;
        if (sv_content_layout == null) return;
        if (SettingScrollTextActivity.mScrollSpeed <= 0) return;
        sv_content_layout.post(() -> {
            if (isActivityDestroy()) return;
            try {
                if (isMergeVideo) return;
                if (startMergeVideo) return;
                // The scroll range is the child's height minus the viewport's; zero or less means
                // the content fits and nothing animates.
                int scrollHeight = sv_content_layout.getChildAt(0).getHeight() - sv_content_layout.getHeight();
                if (scrollHeight <= 0) return;

                animator = ValueAnimator.ofInt(sv_content_layout.getScrollY(), scrollHeight);
                // 根据滚动速度估算滚动总时长（秒）
                long needTime = (long) ((scrollHeight / CreatePictureHelper.FRAME_PER_PIXEL) / 120 * (SettingScrollTextActivity.mScrollSpeed / CreatePictureHelper.SPEED_PER));
                DeviceUtil.Log("yxhasdfasdf", "滑动高度=" + scrollHeight + " 预估总时长=" + needTime);
                animator.setDuration(needTime * 1000L);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(animation -> {
                    // scrollTo is called only when the value changes, which skips repeated updates
                    // at the same offset.
                    value = (int) animation.getAnimatedValue();
                    if (mCurrentValue != value) {
                        sv_content_layout.scrollTo(0, value);
                        mCurrentValue = value;
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (isActivityDestroy()) return;
                        if (SettingScrollTextActivity.mEndStayTime > 0) {
                            // The values only drive a timer: each update pins the scroll at the
                            // bottom for mEndStayTime seconds.
                            ValueAnimator valueAnimator = ValueAnimator.ofInt(scrollHeight - 1, scrollHeight);
                            valueAnimator.setDuration(SettingScrollTextActivity.mEndStayTime * 1000L);
                            valueAnimator.setInterpolator(new LinearInterpolator());
                            valueAnimator.addUpdateListener(animation12 -> {
                                if (isActivityDestroy()) return;
                                sv_content_layout.scrollTo(0, scrollHeight);
                                sv_content_layout.invalidate();
                            });
                            valueAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    if (isActivityDestroy()) return;
                                    if (isAutoScreenRecord) {
                                        if (scrollEndCallBack != null) {
                                            scrollEndCallBack.callBack(null);
                                        } else {
                                            activity.finish();
                                        }
                                    }
                                }
                            });
                            // Stored in the field so that onDestroy can cancel the hold as well.
                            animator = valueAnimator;
                            valueAnimator.start();
                        } else {
                            if (isAutoScreenRecord) {
                                if (scrollEndCallBack != null) {
                                    scrollEndCallBack.callBack(null);
                                } else {
                                    activity.finish();
                                }
                            }
                        }

                    }
                });
                animator.start();
            } catch (Exception ignored) {

            }
        });
    }

    /**
     * Requires the ScrollView to have a child; otherwise getChildAt(0) gives null and getHeight
     * throws.
     */
    private int getScrollHeight() {
        return sv_content_layout.getChildAt(0).getHeight() - sv_content_layout.getHeight();
    }

    /**
     * Clears earlier work before storing the callback, scrolls to the top and starts handleScroll
     * after mStayTime seconds. In auto-record mode the callback is called with null when the
     * scroll ends.
     */
    public void recordVideo(ICallBack callBack) {
        onDestroy();
        scrollEndCallBack = callBack;
        if (isActivityDestroy()) return;
        myHandler = new MyHandler();
        sv_content_layout.scrollTo(0, 0);
        postDelayed(handleScrollRunnable, SettingScrollTextActivity.mStayTime * 1000L);
    }

    /**
     * Kept as a single instance so that removeCallbacks in onDestroy can find the pending start.
     */
    private final Runnable handleScrollRunnable = this::handleScroll;

    /**
     * value is the latest animated offset; mCurrentValue is the last offset applied and is kept
     * across runs.
     */
    int value;
    long mCurrentValue = 0;

    @Override
    public void onDestroy() {
        // Tasks already in the executor still finish, but they find myHandler null and queue no
        // further step. A pending start and a running scroll or end hold are dropped without
        // their end callbacks.
        removeCallbacks(handleScrollRunnable);
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
    }

    /**
     * A null activity counts as destroyed.
     */
    private boolean isActivityDestroy() {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
