/*
 * Underlines a paged text in step with an audio file and its SRT subtitles, like karaoke.
 * previewMarketText shows the first page, parses the subtitles, then starts the audio, and when
 * the audio is prepared it starts a 100 ms timer. On each tick calculateUnderLinePosition takes
 * the subtitle covering the playback time, finds its text in the joined pages, switches page if
 * needed, and startDrawUnderLine animates the underline across that subtitle over its duration.
 * One shared instance holds the state: the timer thread writes the indexes and subtitles, and
 * UI-thread runnables read them. onDestroy clears the activity and views so that pending callbacks
 * return early.
 */
package com.lanmelia.autozhtoword.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MarketTextHelper {
    public static final String TAG = "MarketTextHelper";

    /**
     * Stays null until the SRT parse succeeds, and the timer only starts after that.
     */
    private List<VoiceToTextUtils.Subtitle> mSubtitleList;

    /**
     * -1 means no subtitle has been placed yet, which lets the first match be accepted at offset
     * 0.
     */
    private int mCurrentPlayPage = -1;//当前播放的页数
    /**
     * Offset into mOriginContent of the last matched subtitle, so matching only moves forward
     * through the text.
     */
    private int mCurrentPlaySubtitleIndex;//当前播放到哪一个字符

    private Activity mActivity;

    private String mOriginContent;

    private int mTextStyle;

    private ArrayList<String> mContentLists;

    private Timer mPlayTimer;

    private int mCurrentSpeakTextColor;

    private TextView mContentTextView;
    private TextView mSubtitleTextView;


    //正在播放的字幕
    private VoiceToTextUtils.Subtitle mSubtitle = new VoiceToTextUtils.Subtitle();
    private VoiceToTextUtils.Subtitle mLastSubtitle;//上一句字幕
    /**
     * Reused builder for the visible page; setSpannableString resets it and underline spans are
     * added on top of it.
     */
    private final SpannableStringBuilder updatedSpannable = new SpannableStringBuilder();
    /**
     * mStartIndex and mEndIndex are offsets relative to the current page, not to the whole text.
     */
    private int mStartIndex = -1;
    private int mEndIndex;

    //value 为动画进度（0~100）
    //underLinePosition = 字幕长度 * value / 100（向上取整），即下划线覆盖到字幕的第几个字
    private int value, underLinePosition;
    /**
     * Lets the animator skip redraws while the rounded-up character count has not changed.
     */
    private int lastUnderLinePosition;

    private ValueAnimator animator;

    private MarketTextHelper() {

    }


    /**
     * The holder class is initialized by the JVM on first access, so the instance is created once,
     * on the first call.
     */
    public static MarketTextHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final MarketTextHelper INSTANCE = new MarketTextHelper();
    }

    public void previewMarketText(BaseActivity activity, String audioPath, String srtPath, ArrayList<String> contentLists,
                                  int textStyle, TextView contentTextView, TextView subtitleTextView, ICallBack audioPartPrepareListener,
                                  ICallBack audioPartCompleteListener) {
        // Falls back to the red_a resource color when no color has been stored.
        mCurrentSpeakTextColor = activity.sharedPreferences.getInt("MARKET_TEXT_speak_text_color_new",
                ContextCompat.getColor(activity, R.color.red_a));
        cancelTimer();
        cancelAnimator();
        mActivity = activity;
        mTextStyle = textStyle;
        mContentLists = contentLists;
        mContentTextView = contentTextView;
        mSubtitleTextView = subtitleTextView;
        contentTextView.getPaint().setAntiAlias(true);
        // Needs at least one page; an empty list throws here.
        setSpannableString(contentLists.get(0));
        mSubtitle = new VoiceToTextUtils.Subtitle();
        mLastSubtitle = null;
        VoiceToTextUtils.parseSRT(srtPath, true, resultSubtitle -> {
            // A failed parse leaves the audio unstarted and the first page without underlines.
            if (resultSubtitle == null) {
                return;
            }
            mCurrentPlayPage = -1;
            mCurrentPlaySubtitleIndex = 0;
            mSubtitleList = (List<VoiceToTextUtils.Subtitle>) resultSubtitle;
            // Stops any previous track first so its completion callback cannot cancel the new
            // timer.
            AudioPlayMixtureInstance.getInstance().stopAudio();
            AudioPlayMixtureInstance.getInstance().playAudio(audioPath, mp -> {
                if (audioPartPrepareListener != null) {
                    audioPartPrepareListener.callBack(null);
                }
                // Built before startTimer because each tick searches this joined text.
                mOriginContent = getOriginContent(contentLists);
                startTimer();
            }, mp -> {
                cancelTimer();
                if (audioPartCompleteListener != null) {
                    audioPartCompleteListener.callBack(null);
                }
            });
        });
    }

    /***
     * 获取当前下划线长度
     */
    private void calculateUnderLinePosition() {
        // Any exception, for example from a missing view, silently ends this tick.
        try {
            // While playback is paused the tick does nothing; if there is no player at all it goes
            // on.
            if (AudioPlayMixtureInstance.getInstance().mediaPlayer != null && !AudioPlayMixtureInstance.getInstance().mediaPlayer.isPlaying()) {
                return;
            }
            mSubtitle = getPlaySubtitle();
            // A matching start or end time means the same subtitle as last tick, so each subtitle
            // is handled once.
            if (mLastSubtitle != null && (mSubtitle.getStartTime() == mLastSubtitle.getStartTime()
                    || mSubtitle.getEndTime() == mLastSubtitle.getEndTime())) {
                return;
            }
            if (isActivityDestroy()) {
                return;
            }
            // Blank subtitles return before mLastSubtitle is set, so they are checked again on the
            // next tick.
            if (TextUtils.isEmpty(mSubtitle.getText().trim())) {
                return;
            }
            mLastSubtitle = mSubtitle;
            mActivity.runOnUiThread(() -> {
                if (!isActivityDestroy()) {
                    mSubtitleTextView.setText(DeviceUtil.replaceAllSymbol(mSubtitle.getText()));
                }
            });
            //判断字幕文本或结束时间是否为空
            if (TextUtils.isEmpty(mSubtitle.getText()) || mSubtitle.getEndTime() == 0L) {
                return;
            }
            //在原文中查找当前字幕的位置
            for (int i = mCurrentPlaySubtitleIndex; i < mOriginContent.length(); i++) {
                if (!mOriginContent.startsWith(mSubtitle.getText(), i)) {
                    continue;
                }
                //判断字幕下标是否在合理范围内
                if (i > mCurrentPlaySubtitleIndex || mCurrentPlayPage == -1) {
                    if (i > mCurrentPlaySubtitleIndex + 100) {
                        return;
                    }
                } else {
                    continue;
                }
                mCurrentPlaySubtitleIndex = i;
                int currentPageLength = 0;
                // Maps the text offset to a page by adding up page lengths. Example: pages of 50
                // and 80, offset 70; 50 <= 70 is added, then 130 > 70 selects page 1 with page
                // offset 20.
                for (int k = 0; k < mContentLists.size(); k++) {
                    if (currentPageLength + mContentLists.get(k).length() <= mCurrentPlaySubtitleIndex) {
                        currentPageLength += mContentLists.get(k).length();
                    } else {
                        //当前字幕在第几页，切换到该页文章
                        if (mCurrentPlayPage != k) {
                            mCurrentPlayPage = k;
                            // Posted before startDrawUnderLine posts its own runnable, so the new
                            // page is set before the underline starts.
                            mActivity.runOnUiThread(() -> {
                                if (!isActivityDestroy()) {
                                    setSpannableString(mContentLists.get(mCurrentPlayPage));
                                }
                            });
                        }
                        break;
                    }
                }
                int mPrePageSubtitleIndex = mCurrentPlaySubtitleIndex - currentPageLength;
                startDrawUnderLine(mSubtitle, mPrePageSubtitleIndex);
                return;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 动态设置下划线长度
     */
    private void startDrawUnderLine(final VoiceToTextUtils.Subtitle subtitle, int mPrePageSubtitleIndex) {
        // Runs the work on the UI thread, where the previous animation is cancelled and the
        // indexes reset before a new one starts.
        if (isActivityDestroy()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelAnimator();
                mEndIndex = 0;
                underLinePosition = 0;
                lastUnderLinePosition = 0;
                mStartIndex = mPrePageSubtitleIndex;
                if (isActivityDestroy()) {
                    return;
                }
                animator = ValueAnimator.ofInt(0, 100);
                long duration = subtitle.getEndTime() - subtitle.getStartTime();
                // A subtitle with zero or negative length gets no animation and no underline.
                if (duration <= 0) {
                    return;
                }
                animator.setDuration(duration);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(valueAnimator -> {
                    if (isActivityDestroy()) {
                        return;
                    }
                    value = (int) valueAnimator.getAnimatedValue();
                    // Example: an 8-character subtitle at progress 37 gives 8 * 37 / 100 = 2.96,
                    // rounded up to 3.
                    underLinePosition = (int) Math.ceil(subtitle.getText().length() * value / 100f);

                    if (lastUnderLinePosition == underLinePosition) {
                        return;
                    }
                    lastUnderLinePosition = underLinePosition;
                    mEndIndex = mStartIndex + underLinePosition;
                    //判断mEndIndex的位置是否超过本页面文章
                    if (mCurrentPlayPage >= 0 && mCurrentPlayPage < mContentLists.size()
                            && mEndIndex > mContentLists.get(mCurrentPlayPage).length()) {
                        cancelAnimator();
                        /**
                         * 切换到下一页，剩余字幕从下一页开头继续划线
                         */
                        if (mCurrentPlayPage + 1 < mContentLists.size()) {
                            setSpannableString(mContentLists.get(mCurrentPlayPage + 1));
                            VoiceToTextUtils.Subtitle mSubtitle = new VoiceToTextUtils.Subtitle();
                            if (underLinePosition - 1 >= 0) {
                                // Takes the subtitle text from underLinePosition - 1 onward for
                                // the next page.
                                mSubtitle.setText(subtitle.getText().substring(underLinePosition - 1));
                                mSubtitle.setStartTime(AudioPlayMixtureInstance.getInstance().getCurrentTime());
                                mSubtitle.setEndTime(subtitle.getEndTime());
                                startDrawUnderLine(mSubtitle, 0);
                            }
                            return;
                        }
                    } else {
                        /**
                         * 防止mEndIndex 或mStartIndex 为负数
                         */
                        if (mEndIndex < 0) {
                            mEndIndex = 0;
                        }
                        if (mStartIndex < 0) {
                            mStartIndex = 0;
                        }

                        try {
                            // Underlines from the start of the page, so everything read so far on
                            // the page stays underlined, not only the current subtitle.
                            updatedSpannable.setSpan(new CustomUnderlineSpan(mCurrentSpeakTextColor), 0, mEndIndex,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mContentTextView.setText(updatedSpannable);
                        } catch (Exception ignored) {
                        }
                    }
                });
                // Clears the field when the animation ends so a later cancelAnimator has nothing
                // to cancel.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        cancelAnimator();
                    }
                });

                animator.start();
            }
        });
    }

    /**
     * 设置文章内容及字体样式
     */
    private void setSpannableString(String content) {
        // Clearing also drops the underline spans of the previous page.
        updatedSpannable.clear();
        updatedSpannable.append(content);
        // Style 1 is bold and 2 is italic; any other value is normal.
        updatedSpannable.setSpan(new StyleSpan(mTextStyle == 1 ? Typeface.BOLD : (mTextStyle == 2 ? Typeface.ITALIC : Typeface.NORMAL)), 0,
                content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        PartTextHelper.getInstance().setPartTextView(mContentTextView, updatedSpannable);
    }

    /**
     * 获取原文
     */
    private String getOriginContent(ArrayList<String> contentLists) {
        // Plain concatenation, so an offset in the result maps back to a page by adding up page
        // lengths.
        StringBuilder orgContent = new StringBuilder();
        for (int i = 0; i < contentLists.size(); i++) {
            orgContent.append(contentLists.get(i));
        }
        return orgContent.toString();
    }

    /**
     * 获取正在播放的字幕
     */
    public VoiceToTextUtils.Subtitle getPlaySubtitle() {
        // Scans the list in order and returns the first subtitle whose inclusive time range
        // contains the current time. In a gap it returns the previous subtitle, which the caller
        // then skips as already handled.
        long currentTime = AudioPlayMixtureInstance.getInstance().getCurrentTime();
        for (int i = 0; i < mSubtitleList.size(); i++) {
            if (currentTime >= mSubtitleList.get(i).getStartTime()
                    && currentTime <= mSubtitleList.get(i).getEndTime()) {
                return mSubtitleList.get(i);
            }
        }
        return mSubtitle;
    }

    /**
     * Setting mActivity to null makes isActivityDestroy true, so queued runnables and timer ticks
     * return. Audio playback is not stopped here.
     */
    public void onDestroy() {
        cancelTimer();
        cancelAnimator();
        mActivity = null;
        mContentTextView = null;
        mSubtitleTextView = null;
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private boolean isActivityDestroy() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    /**
     * 开启定时器，每隔0.1秒获取当前正在播放的字幕
     */
    public void startTimer() {
        // A cancelled Timer cannot be scheduled again, so a new one is created. Its ticks run on
        // the Timer's own thread, with no initial delay and every 100 ms.
        cancelTimer();
        mPlayTimer = new Timer();
        mPlayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isActivityDestroy()) {
                    return;
                }
                calculateUnderLinePosition();
            }
        }, 0, 100);
    }

    /**
     * 停止定时器
     */
    public void cancelTimer() {
        if (mPlayTimer != null) {
            mPlayTimer.cancel();
            mPlayTimer = null;
        }
    }


}
