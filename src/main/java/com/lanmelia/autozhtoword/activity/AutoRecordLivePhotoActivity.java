/*
 * Plays a live-photo video during screen capture, then saves the capture, adding the source
 * video's audio when it has an audio track. LivePhotoView drives the flow through one callback:
 * false asks for recording to start, true signals that playback is over. When playback ends, the
 * recording is stopped and RxFFmpeg extracts audio from the background video. The recording is
 * cropped when it runs longer than that audio, and mergeMusicVideoForLive combines the two.
 * Without an audio track, or when extraction is cancelled or fails, the plain recording is copied
 * to the gallery instead.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.DownloadUtils;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.MixtureVideoHelper;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.view.LivePhotoView;

import java.io.File;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

public class AutoRecordLivePhotoActivity extends CommonScreenRecordActivity {

    private LivePhotoView livePhotoView;
    /**
     * Read from the intent extra and passed to playLiveVideo; isAutoRecord() below returns false
     * regardless.
     */
    private boolean isAutoRecord;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            isAutoRecord = getIntent().getBooleanExtra("isAutoRecord", false);
        }catch (Exception e){
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_auto_record_live_photo;
    }

    @Override
    public boolean isAutoRecord() {
        return false;
    }

    @Override
    protected String getPrefixStr() {
        return "LIVE_PHOTO";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        livePhotoView.onResume();

    }


    @Override
    protected void initView() {
        livePhotoView = findViewById(R.id.live_photo_view);
        // fillView gets null, then playback begins with the result callback registered.
        livePhotoView.fillView(null);
        livePhotoView.playLiveVideo(isAutoRecord,(result)->{
            // Results that are not Boolean are ignored.
            if(result instanceof  Boolean){
                Boolean isOver = (Boolean) result;
                if(isOver){
                    // The stop runs only while a recording is busy, so an end signal with nothing
                    // recording skips it.
                    if(hbRecorder!=null&&hbRecorder.isBusyRecording()){
                        hbRecorder.stopScreenRecording();
                    }
                    // The background video path comes from the saved preference, falling back to
                    // the configured default live-photo path.
                    String videoPath = sharedPreferences.getString("LIVE_PHOTO_OUT_"+"bg_path", Constants.configModel.getDefaultLivePhotoPath());
                    if(DeviceUtil.hasAudioTrack(videoPath)){
                        openProgressDialog("音频提取中，请稍后...");
                        String cmdBuilder;
                        String voiceOutPath;
                        String audioFormat = DeviceUtil.getAudioFormat(videoPath);
                        // With no detectable audio format the track is re-encoded to MP3 at 44100
                        // Hz; otherwise it is stream-copied into a file named with that format as
                        // its extension, e.g. aac gives <timestamp>.aac.
                        if(TextUtils.isEmpty(audioFormat)){
                            File voiceOutFile = DeviceUtil.getVoiceFile(this, "", "Voice");
                            voiceOutPath = voiceOutFile.getPath() + "/" + DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS")+".mp3";
                            cmdBuilder =  "ffmpeg -i "+ videoPath + " -vn -ar 44100 "+voiceOutPath;
                        }else{
                            File voiceOutFile = DeviceUtil.getVoiceFile(this, "", "Voice");
                            voiceOutPath = voiceOutFile.getPath() + "/" +String.format("%s.%s", DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS"),audioFormat);
                            cmdBuilder =  "ffmpeg -i "+ videoPath + " -vn -acodec copy "+voiceOutPath;
                        }
                        // cmdBuilder is only written to the log file; the argument array below is
                        // what actually runs.
                        DeviceUtil.writeCrashLogFile(this, "startScreenRecord cmdBuilder=" + cmdBuilder);
                        // Each path is passed as a single argument, so paths may contain spaces.
                        String[] commands = TextUtils.isEmpty(audioFormat)
                                ? new String[]{"ffmpeg", "-i", videoPath, "-vn", "-ar", "44100", voiceOutPath}
                                : new String[]{"ffmpeg", "-i", videoPath, "-vn", "-acodec", "copy", voiceOutPath};
                        // When the source video check fails, the dialog opened above is closed and
                        // nothing further runs.
                        if (!FileUtils.hasExistsAndFileWithToast(videoPath)) {
                            cancelProgressDialog();
                            return;
                        }
                        // Effectively final copy so the subscriber's lambdas can capture the
                        // output path.
                        String finalVoiceOutPath = voiceOutPath;
                        RxFFmpegInvoke.getInstance()
                                .runCommandRxJava(commands)
                                .subscribe(new RxFFmpegSubscriber() {
                                    @Override
                                    public void onFinish() {
                                        ProgressLoadingUtils.hideProgress(AutoRecordLivePhotoActivity.this);
                                        // Waits 300 ms, then compares durations. If the recording
                                        // outlasts the audio it is cropped by the difference (12.5
                                        // s of recording against 10 s of audio crops 2.5 s), and
                                        // the uncropped file is deleted after the merge call.
                                        // Otherwise the recording is merged as it is.
                                        new Handler().postDelayed(()->{
                                            if(isActivityDestroy()){
                                                return;
                                            }
                                            String destinationPath = hbRecorder.getFilePath();
                                            double currentTotalVideoTime = DeviceUtil.getMediaDuration(destinationPath);
                                            double valueTime = DeviceUtil.getMediaDuration(finalVoiceOutPath);
                                            if(currentTotalVideoTime>valueTime){
                                                MixtureVideoHelper.getInstance().cropVideo(AutoRecordLivePhotoActivity.this, destinationPath, currentTotalVideoTime-valueTime, (data) -> {
                                                    mergeMusicVideoForLive((String)data,finalVoiceOutPath);
                                                    FileUtils.deleteFile(destinationPath);
                                                });
                                            }else{
                                                mergeMusicVideoForLive(destinationPath,finalVoiceOutPath);
                                            }
                                        },300);
                                    }

                                    @Override
                                    public void onProgress(int progress, long progressTime) {
                                        // Forwards FFmpeg progress to the dialog.
                                        setProgressDialog(progress, progressTime);
                                    }

                                    // On cancel or error, the progress indicator and dialog are
                                    // closed; no merge happens and the recording is saved without audio.
                                    @Override
                                    public void onCancel() {
                                        ProgressLoadingUtils.hideProgress(AutoRecordLivePhotoActivity.this);
                                        cancelProgressDialog();
                                        saveRecordingWithoutAudio();
                                    }

                                    @Override
                                    public void onError(String message) {
                                        ProgressLoadingUtils.hideProgress(AutoRecordLivePhotoActivity.this);
                                        DeviceUtil.writeCrashLogFile(AutoRecordLivePhotoActivity.this, "audio extraction error=" + message);
                                        cancelProgressDialog();
                                        saveRecordingWithoutAudio();
                                    }
                                });
                    }else{
                        // With no audio to add, after 300 ms the recording is copied out under a
                        // millisecond-timestamp mp4 name, and the saved path is shown in a result
                        // dialog.
                        new Handler().postDelayed(()->{
                            if(isActivityDestroy()){
                                return;
                            }
                            DownloadUtils.copyFile(this,hbRecorder.getFilePath(),String.format("%s_%s.%s",System.currentTimeMillis(),"视频","mp4"),
                                    "","","","","mp4","",true, false,(data)->{
                                        DeviceUtil.showResultDialog(this,String.format("保存路径：%s", data),(String)data,"视频已保存到相册");
                                    });
                        },300);
                    }
                }else{
                    // A false result asks for recording to start; the video itself is played from
                    // the startScreenRecord override.
                    startRecord();
                }
            }
        });
    }

    @Override
    void startScreenRecord() {
        // Starts the live video right after the base recording start.
        super.startScreenRecord();
        livePhotoView.playVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        livePhotoView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        livePhotoView.onPause();
    }


    @Override
    public void setData() {

    }

    /**
     * The same gallery copy as the no-audio branch, but with no delay; it is skipped once the
     * activity is destroyed.
     */
    private void saveRecordingWithoutAudio() {
        if(isActivityDestroy()){
            return;
        }
        DownloadUtils.copyFile(this,hbRecorder.getFilePath(),String.format("%s_%s.%s",System.currentTimeMillis(),"视频","mp4"),
                "","","","","mp4","",true, false,(data)->{
                    DeviceUtil.showResultDialog(this,String.format("保存路径：%s", data),(String)data,"视频已保存到相册");
                });
    }
}
