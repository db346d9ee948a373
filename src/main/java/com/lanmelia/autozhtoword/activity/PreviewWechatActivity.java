/*
 * Previews a chat conversation held in the static WechatView.wechatModel and acts on its export
 * mode. Scroll mode starts the chat scrolling with cached background music, using
 * ScrollViewMergeVideoActivity's hooks. Voice mode has WechatVoiceHelper render a video, then
 * merges music, crops to the device ratio, or saves to the album. Image mode pages through the
 * list and saves one screenshot per screenful via exportPic. The recording hooks hand off to
 * AutoRecordWechatActivity and finish this screen. onDestroy releases the chat view and the voice
 * helper.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.model.CacheBackMusicModel;
import com.lanmelia.autozhtoword.util.AudioPlayBackMusicInstance;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.WechatVoiceHelper;
import com.lanmelia.autozhtoword.view.IScrollMergeVideo;
import com.lanmelia.autozhtoword.view.WechatView;
import com.lanmelia.autozhtoword.view.dialog.WechatModeDialog;

/**
 * 聊天对话预览界面
 */
public class PreviewWechatActivity extends ScrollViewMergeVideoActivity {
    private WechatView view_wechat;
    /**
     * rl_create_picture_layout is the parent handed to the base class; rl_picture_layout is the
     * area captured as each screenshot.
     */
    private RelativeLayout rl_create_picture_layout, rl_picture_layout;


    @Override
    protected void initData() {

    }

    @Override
    protected int getStayTime() {
        // Stay time and speed come from the shared static model, so it must be filled before this
        // screen opens.
        return WechatView.wechatModel.getStayTime();
    }

    @Override
    protected int getScrollSpeed() {
        return WechatView.wechatModel.getScrollSpeed();
    }

    @Override
    protected void startHandleRecordScreen() {
        // 创建 Intent
        Intent intent = new Intent(this, AutoRecordWechatActivity.class);
        // Opens the recorder without extras, unlike autoRecordStyle, which sets the auto-record
        // flags.
        startActivity(intent);
        finish();
    }

    @Override
    protected IScrollMergeVideo getScrollTextView() {
        return view_wechat;
    }

    @Override
    protected RelativeLayout getScrollParentLayout() {
        return rl_create_picture_layout;
    }

    @Override
    public IScrollMergeVideo getScrollMergeVideo() {
        // A new, unattached WechatView on each call, separate from view_wechat.
        return new WechatView(this);
    }

    @Override
    public void autoRecordStyle(boolean recordHDVideo) {
        Intent intent = new Intent(this, AutoRecordWechatActivity.class);
        intent.putExtra("isAutoRecord", true);
        intent.putExtra("recordHDVideo", recordHDVideo);
        startActivity(intent);
        finish();
    }

    @Override
    protected void initView() {
        super.initView();
        view_wechat = findViewById(R.id.view_wechat);
        rl_picture_layout = findViewById(R.id.rl_picture_layout);
        rl_create_picture_layout = findViewById(R.id.rl_create_picture_layout);
        view_wechat.fillView(false, false, false);
        // Any mode value other than these three leaves the filled chat shown with no further
        // action.
        if (WechatView.wechatModel.getExportModeStyle() == WechatModeDialog.MODE_SCROLL_TYPE) {
            tv_title.setText("聊天对话预览");
            view_wechat.startScrollContent(null);
            CacheBackMusicModel backMusicModel = getCacheBackMusicModel(getPrefixStr());
            if (backMusicModel != null) {
                AudioPlayBackMusicInstance.getInstance().playAudio(backMusicModel);
            }
        } else if (WechatView.wechatModel.getExportModeStyle() == WechatModeDialog.MODE_VOICE_TYPE) {
            tv_title.setText("聊天对话配音导出");
            // The export button is hidden in voice and image modes, since those export on their
            // own.
            tv_right.setVisibility(View.GONE);
            // The callback receives the rendered video path as its argument, cast to String.
            WechatVoiceHelper.getInstance().startExportVideo(this, view_wechat.mRecyclerview, view_wechat, o -> {
                String outPath = (String) o;
                CacheBackMusicModel backMusicModel = getCacheBackMusicModel(getPrefixStr());
                // A music path that is null or empty is treated as no music, falling through to
                // crop-or-save.
                if (backMusicModel != null && !TextUtils.isEmpty(backMusicModel.getMusicPath())) {
                    startMergeBackMusicVideo(outPath, backMusicModel.getMusicPath());
                } else {
                    if (DeviceUtil.needCropVideo(this,getPrefixStr())){
                        DeviceUtil.cropVideoWithRatio(this,outPath,getPrefixStr());
                    }else{
                        saveToAlbum(outPath,null);
                    }

                }

            });
        } else if (WechatView.wechatModel.getExportModeStyle() == WechatModeDialog.MODE_IMAGE_TYPE) {
            tv_title.setText("聊天对话图片导出");
            tv_right.setVisibility(View.GONE);
            view_wechat.setInterceptLayout(true);
            ProgressLoadingUtils.showProgress(this, "图片正在保存，请稍后...", false);
            // Image export starts at item 0 after 300 ms, with a progress dialog that cannot be
            // cancelled.
            view_wechat.postDelayed(() -> exportPic(0), 300);
        }


    }

    /**
     * Saves one screenshot per page. It scrolls currentIndex to the top, waits one second,
     * captures rl_picture_layout, then continues after the last fully visible item. For example,
     * with 10 items and 0–3 fully visible, the next page starts at 4; the chain ends once index 9
     * is fully visible. If no item is fully visible (-1) or the result is behind currentIndex, it
     * is raised to currentIndex, so each step still advances by at least one.
     */
    private void exportPic(int currentIndex) {
        try {
            if (isFinishing()) {
                return;
            }
            if (isDestroyed()) {
                return;
            }
            view_wechat.layoutManager.scrollToPositionWithOffset(currentIndex, currentIndex == 0 ? 0 : DeviceUtil.dip2px(this, 0.0F));
            view_wechat.postDelayed(() -> {
                try {
                    // The activity can be closed during the one-second wait; this stops the chain
                    // there.
                    if (isActivityDestroy()){
                        return;
                    }
                    // 将视图转换为位图
                    Bitmap bitmap = DeviceUtil.convertViewToBitmap(rl_picture_layout);
                    // 保存位图为图片文件
                    DeviceUtil.saveImageToGallery(this, bitmap);
                    //更新当前位置
                    int lastPosition = view_wechat.layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastPosition < currentIndex) {
                        lastPosition = currentIndex;
                    }
                    if (lastPosition >= WechatView.wechatModel.getList().size() - 1) {
                        DeviceUtil.showCustomToast(this, "所有图片都已保存到相册");
                        ProgressLoadingUtils.hideProgress(this);
                        finish();
                    } else {
                        exportPic(lastPosition + 1);
                    }
                } catch (Exception ignored) {
                    // A failure while capturing or saving ends the export with a failure toast and
                    // closes the screen.
                    DeviceUtil.showCustomToast(this, "图片保存失败");
                    ProgressLoadingUtils.hideProgress(this);
                    finish();
                }
            }, 1000);
        } catch (Exception e) {
            // 图片保存失败的处理逻辑
            DeviceUtil.showCustomToast(this, "所有图片都已保存到相册");
            ProgressLoadingUtils.hideProgress(this);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and assumes initView assigned view_wechat.
        view_wechat.onDestroy();
        WechatVoiceHelper.getInstance().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayBackMusicInstance.getInstance().stopAudio();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_preview_wechat;
    }

    @Override
    public String getPrefixStr() {
        // Used as the key for both the background-music cache and the crop check.
        return "WECHAT_VIEW";
    }


}
