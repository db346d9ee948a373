/*
 * Shows the bitmaps in PictureLongActivity.bitmapList as one tall stacked picture inside a scroll
 * view, then auto-scrolls it to the bottom and closes the screen five seconds later. The scroll
 * starts after PictureLongActivity.mStayTime seconds, or after 200 ms when that value is 0. It
 * moves by mScrollSpeed pixels per step until the view can no longer scroll down. Spacing, the
 * dark or light theme and the speeds all come from static fields on PictureLongActivity, so those
 * must be set before this screen opens. The export button opens MergeVideoDialog. Either of its
 * callbacks hands off to AutoRecordPictureLongActivity and finishes this preview.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.CacheBackMusicModel;
import com.lanmelia.autozhtoword.util.AudioPlayBackMusicInstance;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.StatusBarController;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.view.LongPictureView;
import com.lanmelia.autozhtoword.view.dialog.MergeVideoDialog;

/**
 * 超长图片预览界面
 */
public class PreviewPictureLongActivity extends ProgressBaseActivity {
    /**
     * Kept as a field because MyAutoScrollRunnable scrolls it and reposts itself on it after
     * initView has returned.
     */
    private NestedScrollView sv_content_layout;

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // 设置标题和右侧文本
        tv_title.setText("图片拼接预览");
        tv_right.setText("导出视频");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(v -> {
            // 处理导出视频图标点击事件
            MergeVideoDialog mergeVideoDialog = new MergeVideoDialog(this, true, "", o -> {
                // Only a Boolean result starts recording; any other object passed to this callback
                // is ignored.
                if (o instanceof Boolean) {
                    // 开始自己录屏模式
                    Intent intent = new Intent(PreviewPictureLongActivity.this, AutoRecordPictureLongActivity.class);
                    intent.putExtra("isRecordByMySelf",true);
                    startActivity(intent);
                    // Finishing removes the preview, so the recorder replaces it rather than
                    // stacking on top of it.
                    finish();
                }
            }, o -> {
                if (o instanceof Boolean) {
                    // 开始自动录屏模式
                    Intent intent = new Intent(PreviewPictureLongActivity.this, AutoRecordPictureLongActivity.class);
                    intent.putExtra("isAutoRecord",true);
                    // The Boolean the dialog returns is forwarded as the HD-recording flag.
                    intent.putExtra("recordHDVideo", (boolean) o);
                    startActivity(intent);
                    finish();
                }
            });
            mergeVideoDialog.show();

        });
        LinearLayout ll_long_picture = findViewById(R.id.ll_long_picture);
        sv_content_layout = findViewById(R.id.sv_content_layout);
        RelativeLayout rl_content_layout = findViewById(R.id.rl_content_layout);
        // 将bitmapList中的位图转换为视图并添加到线性布局中
        for (int i = 0; i < PictureLongActivity.bitmapList.size(); i++) {
            // Each bitmap gets its own LongPictureView, added in list order, so the stacked
            // picture keeps the order of bitmapList.
            LongPictureView longPictureView = new LongPictureView(this);
            longPictureView.fillView(PictureLongActivity.bitmapList.get(i), false, null);
            ll_long_picture.addView(longPictureView);
        }
        // 在布局准备好后开始滚动
        sv_content_layout.post(() -> {
            // 使用Handler实现延迟
            new Handler().postDelayed(() -> sv_content_layout.post(new MyAutoScrollRunnable()), PictureLongActivity.mStayTime * 1000L == 0L ? 200L : PictureLongActivity.mStayTime * 1000L);
        });
        // The margin is 1.4 times mTopBottomSpace in dp, truncated to an int before conversion: 10
        // gives 14 dp, and 7 gives 9.8, which becomes 9 dp.
        int gap = DeviceUtil.dip2px(this, (int) (PictureLongActivity.mTopBottomSpace * 1.4));
        //设置上下间距
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) sv_content_layout.getLayoutParams();
        // The same gap is used above and below; the cast requires the scroll view's parent to be a
        // RelativeLayout.
        mLayoutParams.setMargins(0, gap, 0, gap);
        sv_content_layout.setLayoutParams(mLayoutParams);

        // isDark picks both the status bar mode and a matching black or white background.
        if (PictureLongActivity.isDark) {
            StatusBarController.getInstance().setStatusBarMode(this, true);
            rl_content_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        } else {
            StatusBarController.getInstance().setStatusBarMode(this, false);
            rl_content_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        // The cache key equals getPrefixStr(); with nothing cached, the preview runs silent.
        CacheBackMusicModel backMusicModel = getCacheBackMusicModel("PICTURE_LONG");
        if (backMusicModel!=null){
            AudioPlayBackMusicInstance.getInstance().playAudio(backMusicModel);
        }
        UMEventHelper.INSTANCE.onEventObject(this,"tweet_long_picture_preview");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music is started only in initView, so it does not resume when the screen comes back from
        // a pause.
        AudioPlayBackMusicInstance.getInstance().stopAudio();
    }

    /**
     * Scrolls down by mScrollSpeed pixels and reposts itself every 10 ms. For example, at speed 5,
     * 1000 px takes 200 steps. When the bottom is reached it stops reposting and schedules finish.
     */
    class MyAutoScrollRunnable implements Runnable {
        @Override
        public void run() {
            // Ends the chain once the activity is gone, so no queued step touches a destroyed
            // view.
            if (isActivityDestroy()){
                return;
            }
            // 如果可以垂直方向滚动，则按滚动速度滚动并延迟10毫秒执行下一次滚动
            if (sv_content_layout.canScrollVertically(1)) {
                sv_content_layout.scrollBy(0, PictureLongActivity.mScrollSpeed);
                sv_content_layout.postDelayed(this, 10);
            } else {
                // At the bottom the loop is not reposted; the screen stays on the final frame for
                // 5 seconds before closing.
                new Handler().postDelayed(() -> {
                    // 关闭当前活动
                    finish();
                }, 5000);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_picture_long;
    }

    @Override
    protected String getPrefixStr() {
        return "PICTURE_LONG";
    }
}
