/*
 * Sets up a scrolling-text screen that, once screen recording starts, runs the text view's own
 * recording and then calls the inherited music-merge check. It returns "SCROLL_TEXT" as its prefix
 * string.
 */
package com.lanmelia.autozhtoword.activity;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.view.ScrollTextView;

public class AutoRecordScrollTextActivity extends CommonScreenRecordActivity {
    private ScrollTextView scroll_text_view;

    @Override
    protected void initView() {
        try {
            super.initView();
            scroll_text_view = findViewById(R.id.scroll_text_view);
            // Any exception during setup is swallowed, so a failed lookup can leave
            // scroll_text_view null; onDestroy checks for that before releasing it.
            scroll_text_view.fillView(false, true, true);
        } catch (Exception ignored) {

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (scroll_text_view != null) {
                // Calls onDestroy on the view first, then releasePlay.
                scroll_text_view.onDestroy();
                scroll_text_view.releasePlay();
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    void startScreenRecord() {
        super.startScreenRecord();
        //自动合成录屏结束后自动合成的语音
        scroll_text_view.recordVideo(aVoid -> {
            checkNeedMergeMusic();
        });
    }

    @Override
    protected boolean isNeedCheckMergeMusic() {
        // Always true, so the merge check is requested on every run of this screen.
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_scroll_text;
    }

    @Override
    protected String getPrefixStr() {
        return "SCROLL_TEXT";
    }

}
