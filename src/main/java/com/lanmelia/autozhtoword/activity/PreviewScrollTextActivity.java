/*
 * Previews scrolling text through ScrollViewMergeVideoActivity by supplying its hooks: the
 * ScrollTextView to scroll, its parent layout, and a speed and stay time read live from
 * SettingScrollTextActivity's static settings. With the "isRecordByMySelf" extra, the same
 * activity is relaunched in a chrome-free mode. That mode uses no title, full screen, cutout
 * edges, immersive bars and a hidden back bar, so the user can screen-record it.
 * startHandleRecordScreen performs that relaunch. autoRecordStyle instead hands off to
 * AutoRecordScrollTextActivity. Both finish the current instance. Background music cached under
 * "SCROLL_TEXT" plays while visible and stops on pause.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.CacheBackMusicModel;
import com.lanmelia.autozhtoword.util.AudioPlayBackMusicInstance;
import com.lanmelia.autozhtoword.view.IScrollMergeVideo;
import com.lanmelia.autozhtoword.view.ScrollTextView;

/**
 * 滚屏推文预览界面
 */
public class PreviewScrollTextActivity extends ScrollViewMergeVideoActivity {
    private ScrollTextView scroll_text_view;
    private RelativeLayout rl_create_picture_layout;
    /**
     * Read before super.onCreate and used later by initView and onWindowFocusChanged to switch on
     * recording mode.
     */
    private boolean isRecordByMySelf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this block runs ahead
        // of super.onCreate; any failure here is swallowed and the screen opens normally.
        try {
            isRecordByMySelf = getIntent().getBooleanExtra("isRecordByMySelf", false);
            if (isRecordByMySelf) {
                this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                this.supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WindowManager.LayoutParams att = getWindow().getAttributes();
                // The cutout mode exists only from Android P (API 28) on; older devices skip it
                // and lay out below the cutout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // 设定此layoutInDisplayCutoutMode，不受安全区域的限制
                    att.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                getWindow().setAttributes(att);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            // The screen is kept on in both modes, not only while recording.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }
        // 调用父类onCreate()方法
        super.onCreate(savedInstanceState);
        // 隐藏ActionBar
        ActionBar actionBar = this.getSupportActionBar();
        // In recording mode the bar is already suppressed by FEATURE_NO_TITLE; this hides it in
        // normal mode too.
        if (actionBar != null) {
            actionBar.hide();
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied each time focus returns, since system bars come back
        // after dialogs or edge swipes; IMMERSIVE_STICKY lets them auto-hide again.
        if (isRecordByMySelf && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    @Override
    protected void initData() {
    }
    @Override
    protected ScrollTextView getScrollTextView() {
        return scroll_text_view;
    }

    @Override
    protected int getScrollSpeed() {
        // Read on each call, so changes to the static setting take effect the next time the base
        // class asks.
        return SettingScrollTextActivity.mScrollSpeed;
    }

    @Override
    protected void startHandleRecordScreen() {
        // Relaunches this same class with the flag, then finishes, so the full-screen instance
        // replaces this one.
        Intent intent = new Intent(PreviewScrollTextActivity.this, PreviewScrollTextActivity.class);
        intent.putExtra("isRecordByMySelf", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getStayTime() {
        return SettingScrollTextActivity.mStayTime;
    }

    @Override
    protected RelativeLayout getScrollParentLayout() {
        return rl_create_picture_layout;
    }

    @Override
    protected void initView() {
        // Any exception during setup is swallowed, which can leave later views unassigned.
        try {
            super.initView();
            tv_title.setText("滚屏推文预览");
            //创建图片
            rl_create_picture_layout = findViewById(R.id.rl_create_picture_layout);
            //真正滚屏布局
            scroll_text_view = findViewById(R.id.scroll_text_view);
            RelativeLayout rl_back_layout = findViewById(R.id.rl_back_layout);
            // The recording flag is passed straight through as the second argument.
            scroll_text_view.fillView(false, isRecordByMySelf, false);
            if (isRecordByMySelf) {
                // In recording mode the back bar is removed, so only the scrolling content is on
                // screen.
                rl_back_layout.setVisibility(View.GONE);
            }
            CacheBackMusicModel backMusicModel =getCacheBackMusicModel(getPrefixStr());
            if (backMusicModel!=null){
                AudioPlayBackMusicInstance.getInstance().playAudio(backMusicModel);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayBackMusicInstance.getInstance().stopAudio();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_scroll_text;
    }

    @Override
    public String getPrefixStr() {
        return "SCROLL_TEXT";
    }

    @Override
    public IScrollMergeVideo getScrollMergeVideo() {
        // Returns a new, unattached ScrollTextView on every call, not the one shown on screen.
        return new ScrollTextView(this);
    }

    @Override
    protected void onDestroy() {
        // The view's onDestroy runs only while it is still attached. releasePlay runs regardless,
        // then the reference is cleared before super.onDestroy.
        try {
            if (scroll_text_view != null) {
                try {
                    if (scroll_text_view.getParent() != null) {
                        scroll_text_view.onDestroy();
                    }
                    scroll_text_view.releasePlay();
                } catch (Exception ignored) {
                }
                scroll_text_view = null;
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void autoRecordStyle(boolean recordHDVideo) {
        Intent intent = new Intent(this, AutoRecordScrollTextActivity.class);
        // Only the HD flag is forwarded; the recorder reads the text settings from the shared
        // static state.
        intent.putExtra("recordHDVideo", recordHDVideo);
        startActivity(intent);
        finish();
    }


}
