/*
 * Hosts the live-photo tweet editor. LivePhotoView renders the content, and the bottom buttons
 * open its background, watermark, text-setting and music dialogs or move to text-editing screens.
 * Export stays unclickable until fillView reports back. It then opens MergeVideoDialog, whose two
 * callbacks start AutoRecordLivePhotoActivity in manual or automatic recording mode. An optional
 * mContentModel extra is fetched in the background and broadcast as a ContentEvent. A
 * StickerManager on the view's sticker layer adds text and image stickers, and lifecycle calls are
 * forwarded to both the view and the manager.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.manager.StickerManager;
import com.lanmelia.autozhtoword.model.ContentEvent;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.view.LivePhotoView;
import com.lanmelia.autozhtoword.view.dialog.MergeVideoDialog;
import com.lanmelia.autozhtoword.view.dialog.StickerImageDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 实况(动态)照片
 */
public class LivePhotoActivity extends BaseActivity {

    private LivePhotoView livePhotoView;

    @Override
    protected int getLayout() {
        return R.layout.activity_live_photo;
    }

    @Override
    protected void initData() {
    }

    /**
     * Built near the end of initView, so the lifecycle methods check it for null before
     * forwarding.
     */
    private StickerManager stickerManager;

    @Override
    protected void onResume() {
        super.onResume();
        // livePhotoView has no null check, so this relies on initView having assigned it before
        // the first onResume.
        livePhotoView.onResume();

        if (stickerManager != null) stickerManager.onResume();
    }

    @Override
    protected void initView() {
        livePhotoView = findViewById(R.id.live_photo_view);
        LinearLayout ll_text_setting = findViewById(R.id.ll_text_setting);
        LinearLayout ll_music_layout = findViewById(R.id.ll_music_layout);
        LinearLayout ll_water_mark = findViewById(R.id.ll_water_mark);
        LinearLayout ll_change_bg = findViewById(R.id.ll_change_bg);

        LinearLayout ll_edit_text = findViewById(R.id.ll_edit_text);
        LinearLayout ll_part_text = findViewById(R.id.ll_part_text);
        LinearLayout ll_add = findViewById(R.id.ll_add);
        rl_add_text = findViewById(R.id.rl_add_text);

        tv_right.setVisibility(View.VISIBLE);
        tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
        tv_right.setText("导出视频");

        tv_title.setText("实况图推文");

        ll_change_bg.setOnClickListener(v -> {
            livePhotoView.showChangeBgDialog();
        });

        ll_water_mark.setOnClickListener(v -> {
            livePhotoView.showWaterMarkDialog();
        });

        ll_text_setting.setOnClickListener(v -> {
            livePhotoView.showTextSettingDialog();
        });

        ll_music_layout.setOnClickListener(v -> {
            livePhotoView.showMusicDialog();
        });

        ll_part_text.setOnClickListener(v -> {
            Intent intent = new Intent(this, PartTextActivity.class);
            startActivity(intent);
        });

        ll_edit_text.setOnClickListener(v -> {
            jumpToEditContentActivity();
        });
        ll_add.setOnClickListener(v -> {
            jumpToEditContentActivity();
        });

        tv_right.setOnClickListener(v -> {
            // The first callback starts manual recording and ignores the Boolean's value. The
            // second passes that value on as recordHDVideo. Results that are not Boolean start
            // nothing.
            new MergeVideoDialog(LivePhotoActivity.this, true, "", result -> {
                if (result instanceof Boolean) {
                    Intent intent1 = new Intent(LivePhotoActivity.this, AutoRecordLivePhotoActivity.class);
                    intent1.putExtra("isRecordByMySelf", true);
                    startActivity(intent1);
                }
            }, result -> {
                if (result instanceof Boolean) {
                    Intent intent1 = new Intent(LivePhotoActivity.this, AutoRecordLivePhotoActivity.class);
                    intent1.putExtra("isAutoRecord", true);
                    intent1.putExtra("recordHDVideo", (boolean) result);
                    startActivity(intent1);
                }
            }).show();
        });

        // Export is blocked until fillView's callback fires. That callback re-enables it, hides
        // rl_add_text and switches to the selected background.
        tv_right.setClickable(false);
        livePhotoView.fillView(result -> {
            tv_right.setClickable(true);
            rl_add_text.setVisibility(View.GONE);
            tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
        });

        livePhotoView.playLiveVideo(false, null);

        // 传入内容模型时加载其内容
        ContentModel contentModel = (ContentModel) getIntent().getSerializableExtra("mContentModel");
        // Without the extra nothing is fetched. With it, the progress overlay shows until
        // GetContentAsyncTask returns. The result is posted on the default EventBus rather than
        // applied here, so it reaches only registered subscribers.
        if (contentModel != null) {
            progress_layout.setVisibility(View.VISIBLE);
            GetContentAsyncTask getContentAsyncTask = new GetContentAsyncTask(this, contentModel.url, 0, 0, false, result -> {
                progress_layout.setVisibility(View.GONE);
                EventBus.getDefault().post(new ContentEvent(result));
            });
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            getContentAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        DeviceUtil.showTeachVideoDialog(this, Constants.configModel.getTeachGuideTextToLiveCover(), Constants.configModel.getTeachGuideTextToLiveVideo(), "LIVE_PHOTO");

        // Stickers are added to livePhotoView.view_sticker. The text-sticker button below starts
        // each one with the placeholder "请输入标题".
        stickerManager = new StickerManager(this, livePhotoView.view_sticker, null, "LIVE_PHOTO", true);

        LinearLayout ll_text_sticker_text = findViewById(R.id.ll_text_sticker_text);
        LinearLayout ll_image_sticker_text = findViewById(R.id.ll_image_sticker_text);

        ll_text_sticker_text.setOnClickListener(v -> {
            stickerManager.addTextStickerView("请输入标题");
        });

        ll_image_sticker_text.setOnClickListener(v -> {
            final StickerImageDialog stickerImageDialog = StickerImageDialog.newInstance("LIVE_PHOTO");
            stickerImageDialog.show(getSupportFragmentManager(), "StickerImageDialog");
            // The selection listener is attached right after show(). Each selected model becomes
            // an image sticker.
            stickerImageDialog.setOnStickerImageSelectedListener(stickerImageModel -> stickerManager.addImageStickerView(stickerImageModel));
        });

        UMEventHelper.INSTANCE.onEventObject(LivePhotoActivity.this, "click_tweet_live_photo");
    }

    /**
     * Passes the text currently shown in tv_content as the "content" extra. Both the edit-text and
     * add buttons come here.
     */
    private void jumpToEditContentActivity() {
        Intent intent = new Intent(LivePhotoActivity.this, EditContentActivity.class);
        intent.putExtra("content", livePhotoView.getTv_content().getText().toString());
        startActivity(intent);
    }

    private LinearLayout rl_add_text;

    @Override
    protected void onPause() {
        super.onPause();
        livePhotoView.onPause();
        if (stickerManager != null) stickerManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        livePhotoView.onDestroy();
        // The manager is released after the view and skipped if initView never created it.
        if (stickerManager != null) stickerManager.onDestroy();
    }

    @Override
    public void setData() {
    }
}
