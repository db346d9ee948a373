/*
 * Base screen that gets screen-capture consent, builds an HBRecorder from it and lets subclasses
 * start their content once the recorder reports it has started. Three fields tie the flow
 * together: hbRecorder, the file path that the completion callback stores, and a flag linking a
 * stop request to that callback. When a subclass calls checkNeedMergeMusic, the recorder is
 * stopped and the finished file goes to mergeRecordVideo. mergeRecordVideo then picks one of four
 * outcomes: a voice merge, a background-music merge, a crop, or a plain save to the album.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.text.TextUtils;

import com.hbisoft.hbrecorder.HBRecorder;
import com.hbisoft.hbrecorder.HBRecorderListener;
import com.lanmelia.autozhtoword.model.CacheBackMusicModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;

/**
 * 自动录屏基类：申请录屏权限后开始录制，录制开始时回调 startScreenRecord，录制结束后按需合成语音或背景音乐，再保存到相册
 */
public abstract class CommonScreenRecordActivity extends ProgressBaseActivity implements HBRecorderListener {
    /**
     * onActivityResult acts only on this request code; every other result goes only to super.
     */
    private static final int SCREEN_RECORD_REQUEST_CODE = 1009;

    /**
     * Stays null until consent is granted; each of startRecord, getRecordVideoPath,
     * checkNeedMergeMusic and onDestroy checks it for null before asking whether it is busy.
     */
    protected HBRecorder hbRecorder;
    /**
     * Stays "" until HBRecorderOnComplete stores the recorder's file path; checkNeedMergeMusic
     * uses this emptiness to tell whether a finished recording exists.
     */
    private String mRecordVideoPath = "";
    /**
     * Set only by checkNeedMergeMusic. Stops made by getRecordVideoPath or onDestroy leave it
     * false, so their completion callback only stores the path.
     */
    private boolean isCheckMergeMusic;

    /**
     * Screens that don't override isAutoRecord start recording as soon as their views exist.
     */
    @Override
    protected void initView() {
        if (isAutoRecord()) {
            startRecord();
        }
    }

    /**
     * Subclasses that return false must call startRecord themselves.
     */
    public boolean isAutoRecord() {
        return true;
    }

    /**
     * With the default false, mergeRecordVideo skips both the voice and the music checks and goes
     * straight to crop or save.
     */
    protected boolean isNeedCheckMergeMusic() {
        return false;
    }

    /**
     * 申请录屏权限，同意后开始录屏
     */
    protected void startRecord() {
        // A repeat call while recording is ignored, so the consent prompt is never shown twice for
        // one running capture.
        if (hbRecorder != null && hbRecorder.isBusyRecording()) {
            return;
        }
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), SCREEN_RECORD_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCREEN_RECORD_REQUEST_CODE) {
            return;
        }
        // A refused or cancelled prompt closes the whole screen, because nothing here can run
        // without capture.
        if (resultCode != RESULT_OK) {
            DeviceUtil.showCustomToast(this, "未获得录屏权限，无法自动录屏");
            finish();
            return;
        }
        // A new recorder is built for each granted consent, with this activity as its listener.
        hbRecorder = new HBRecorder(this, this);
        hbRecorder.setOutputPath(DeviceUtil.getVoiceFile(this, "", Environment.DIRECTORY_MOVIES).getPath());
        // The millisecond pattern gives two recordings started within the same second different
        // file names.
        hbRecorder.setFileName(DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS"));
        // When configModel is null or the option is off, the recorder's own default dimensions are
        // used.
        if (Constants.configModel != null && Constants.configModel.isRecordScreenWith1080x1920()) {
            hbRecorder.setScreenDimensions(1920, 1080);
        }
        // 高清录屏提高码率
        hbRecorder.setVideoBitrate(getIntent().getBooleanExtra("recordHDVideo", false) ? 10000000 : 4000000);
        hbRecorder.setVideoFrameRate(30);
        // The call only asks the recorder to start; HBRecorderOnStart reports the real start.
        hbRecorder.startScreenRecording(data, resultCode);
    }

    /**
     * 录屏已开始，子类在这里开始播放/滚动内容
     */
    void startScreenRecord() {
    }

    @Override
    public void HBRecorderOnStart() {
        // The start callback can arrive after the screen is gone, so subclass content is not
        // started then.
        if (isActivityDestroy()) {
            return;
        }
        startScreenRecord();
    }

    @Override
    public void HBRecorderOnComplete() {
        // The path is stored on every completion, whichever caller asked for the stop.
        mRecordVideoPath = hbRecorder.getFilePath();
        if (isCheckMergeMusic) {
            isCheckMergeMusic = false;
            mergeRecordVideo();
        }
    }

    @Override
    public void HBRecorderOnError(int errorCode, String reason) {
        // The error is logged to the crash file, any progress dialog is closed, and the screen
        // ends without retrying.
        DeviceUtil.writeCrashLogFile(this, "HBRecorderOnError errorCode=" + errorCode + " reason=" + reason);
        cancelProgressDialog();
        DeviceUtil.showCustomToast(this, "录屏失败，请重试");
        finish();
    }

    /**
     * Stops a running recording first, so the path names a finished file; "" while nothing was
     * recorded.
     */
    public String getRecordVideoPath() {
        if (hbRecorder != null && hbRecorder.isBusyRecording()) {
            // A stop here leaves isCheckMergeMusic false, so the completion that follows only
            // stores the path.
            hbRecorder.stopScreenRecording();
        }
        return mRecordVideoPath;
    }

    /**
     * The default "" means the voice-merge branch in mergeRecordVideo is taken only when a
     * subclass overrides this.
     */
    public String getRecordVoicePath() {
        return "";
    }

    /**
     * 结束录屏，检测是否需要合成语音或背景音乐；没有录屏时直接关闭预览
     */
    protected void checkNeedMergeMusic() {
        // While recording, the merge is deferred to HBRecorderOnComplete. When a recording has
        // already finished, the merge runs at once. With neither, the screen just closes.
        if (hbRecorder != null && hbRecorder.isBusyRecording()) {
            isCheckMergeMusic = true;
            hbRecorder.stopScreenRecording();
        } else if (!TextUtils.isEmpty(mRecordVideoPath)) {
            mergeRecordVideo();
        } else {
            finish();
        }
    }

    private void mergeRecordVideo() {
        // This can run from the completion callback after destruction, so it bails out before any
        // dialog or file work.
        if (isActivityDestroy()) {
            return;
        }
        String videoPath = mRecordVideoPath;
        if (isNeedCheckMergeMusic()) {
            String voicePath = getRecordVoicePath();
            // The voice file needs both a non-empty path and an existing file; otherwise control
            // falls through to the background-music check.
            if (!TextUtils.isEmpty(voicePath) && FileUtils.hasExistsAndFile(voicePath)) {
                openProgressDialog("视频正在生成，请稍后...");
                mergeMusicVideoForMixture(videoPath, voicePath);
                return;
            }
            CacheBackMusicModel cacheBackMusicModel = getCacheBackMusicModel(getPrefixStr());
            // A null cache model means no music is chosen, so control falls through to crop or
            // save.
            if (cacheBackMusicModel != null) {
                startMergeBackMusicVideo(videoPath, cacheBackMusicModel.getMusicPath());
                return;
            }
        }
        // Only one of crop or save runs, decided by DeviceUtil for this screen's prefix.
        if (DeviceUtil.needCropVideo(this, getPrefixStr())) {
            DeviceUtil.cropVideoWithRatio(this, videoPath, getPrefixStr());
        } else {
            saveToAlbum(videoPath, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping here keeps the capture from outliving the screen; if a merge was already
        // requested, mergeRecordVideo returns early once destroyed.
        if (hbRecorder != null && hbRecorder.isBusyRecording()) {
            hbRecorder.stopScreenRecording();
        }
        super.onDestroy();
    }
}
