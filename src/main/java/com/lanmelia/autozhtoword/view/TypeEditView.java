/*
 * Shows a string one character at a time in an editable text field, like typing. start posts to
 * the UI thread, clears the text, resets the index and schedules a one-shot Timer. Each timer tick
 * posts back to the UI thread, appends the next character and schedules a fresh timer, until the
 * string runs out and onTypeOver fires. mTypeTimer doubles as the running flag: stop or a new
 * start cancels and clears it.
 */
package com.lanmelia.autozhtoword.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class TypeEditView extends EditText {

    private static final int TYPE_TIME_DELAY = 80; // 文字展示间隔时间

    private Context mContext = null; // Activity环境
    private MediaPlayer mMediaPlayer = null; // 音频播放器

    private String mShowTextString = null; // 设置的文字串
    private Timer mTypeTimer = null; // 展示文字计时器

    private OnTypeViewListener mOnTypeViewListener = null; // 监听器

    private int mTypeTimeDelay = TYPE_TIME_DELAY; // 文字展示间隔时间
    /**
     * The index of the next character to append; each start resets it to 0.
     */
    private int textIndex = 0; // 展示的文字索引

    /**
     * Both run on the UI thread. onTypeStart runs right after start clears the text, and
     * onTypeOver runs once after the last character is shown.
     */
    public interface OnTypeViewListener {
        void onTypeStart();
        void onTypeOver();
    }
    public TypeEditView(Context context) {
        super(context);

        initTypeTextView(context);
    }
    public TypeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initTypeTextView(context);
    }
    public TypeEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initTypeTextView(context);
    }

    public void setOnTypeViewListener(OnTypeViewListener onTypeViewListener) {
        this.mOnTypeViewListener = onTypeViewListener;
    }


    public void start(final String textString) {
        start(textString, TYPE_TIME_DELAY);
    }

    public void start(final String textString, final int typeTimeDelay) {
        // A null or empty string, or a negative delay, is ignored. A delay of 0 still shows one
        // character per timer-and-post round trip.
        if (TextUtils.isEmpty(textString) || typeTimeDelay < 0) {
            return;
        }

        // All state changes run in a posted Runnable, so the reset happens on the UI thread and in
        // order with the tick Runnables.
        post(new Runnable() {
            @Override
            public void run() {
                startAudioPlayer();

                mShowTextString = textString;
                mTypeTimeDelay = typeTimeDelay;
                textIndex = 0;

                setText("");
                startTypeTimer();

                if (mOnTypeViewListener != null ) {
                    mOnTypeViewListener.onTypeStart();
                }
            }
        });
    }

    public void stop() {
        stopTypeTimer();

        stopAudio();
    }

    private void initTypeTextView(Context context) {
        mContext = context;
    }

    /**
     * Each character gets a new java.util.Timer, which starts its own background thread. The
     * previous timer is cancelled first.
     */
    private void startTypeTimer() {
        stopTypeTimer();
        mTypeTimer = new Timer();
        mTypeTimer.schedule(new TypeTimerTask(), mTypeTimeDelay);
    }

    private void stopTypeTimer() {
        if (mTypeTimer != null) {
            mTypeTimer.cancel();
            mTypeTimer = null;
        }
    }

    class TypeTimerTask extends TimerTask {
        @Override
        public void run() {
            TypeEditView.this.post(new Runnable() {

                @Override
                public void run() {
                    // stop clears the timer, so a tick that was already posted when stop ran does
                    // nothing.
                    if (mTypeTimer == null) {
                        return;
                    }
                    // Example with "ab": the first tick appends a, the second appends b, and the
                    // third finds index 2 equal to the length and finishes.
                    if (textIndex < mShowTextString.length()) {
                        append(mShowTextString.substring(textIndex, textIndex + 1));
                        requestFocus();
                        startTypeTimer();
                    }
                    else {
                        stopTypeTimer();

                        if (mOnTypeViewListener != null) {
                            mOnTypeViewListener.onTypeOver();
                        }
                    }

                    textIndex++;
                }
            });
        }
    }

    private void startAudioPlayer() {
    }

    /**
     * Replaces any playing audio with the given resource and loops it. Any exception is caught and
     * ignored, which leaves no sound.
     */
    private void playAudio(int audioResourceId) {
        try {
            stopAudio();
            mMediaPlayer = MediaPlayer.create(mContext, audioResourceId);
            mMediaPlayer.start();
            mMediaPlayer.setLooping(true);
        }
        catch (Exception ex) {

        }
    }

    /**
     * Stops and releases the player only while it is playing; otherwise the reference is left as
     * it is.
     */
    private void stopAudio() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
