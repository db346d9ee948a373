/*
 * Singleton that gathers the inputs for a mixed video preview and then plays the voice track with
 * synced subtitles. startPreview stores the model, import flag and callback, then runs one chain:
 * get a local video (local file, download cache or server-resolved download, with one fallback
 * page), get voice and subtitles (imported files or text-to-speech output), and hand the filled
 * MixtureCacheModel to the callback. startParse reads the subtitle and voice paths from that same
 * model, so it must run after the chain has finished. It parses the SRT, plays the audio and polls
 * every 50 ms to show the cue for the current position. cropVideo and writeFile are separate
 * ffmpeg helpers.
 */
package com.lanmelia.autozhtoword.util;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.room.Room;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.db.DownloadCacheDB;
import com.lanmelia.autozhtoword.db.DownloadCacheDao;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.model.ClearWatermarkModel;
import com.lanmelia.autozhtoword.model.DownloadCache;
import com.lanmelia.autozhtoword.model.MixtureCacheModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.ResultVoiceModel;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MixtureVideoHelper extends CommonHelper {
    /**
     * Fallback source page, tried at most once per startPreview when the chosen video cannot be
     * resolved.
     */
    private static final String defaultVideoUrl = "https://v.douyin.com/iP4kWJaG/";
    /**
     * Cleared by startPreview and set by the first fallback, so a second failure ends with a toast
     * instead of looping.
     */
    private boolean useDefaultVideo;
    /**
     * Filled in place along the chain (video, voice and subtitle paths) and later read by
     * startParse.
     */
    private MixtureCacheModel cacheModel;
    /**
     * Cue currently shown; getPlaySubtitle returns it unchanged when the position falls between
     * cues.
     */
    private VoiceToTextUtils.Subtitle mSubtitle = new VoiceToTextUtils.Subtitle();
    /**
     * Replaced by the parsed result on each startParse.
     */
    private List<VoiceToTextUtils.Subtitle> mSubtitleList = new ArrayList<>();
    /**
     * Subtitle polling timer; at most one is live because startParse and onDestroy cancel the old
     * one first.
     */
    private Timer mPlayTimer;
    /**
     * Runs download-cache lookups and deletions off the main thread, as Room requires.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Maps a source URL to the local path of its downloaded file; a record counts as a hit only
     * when that file still exists.
     */
    private final DownloadCacheDao downloadCacheDao = Room.databaseBuilder(MyApplication.myApplication, DownloadCacheDB.class, "downloadCache-db").build().downloadCacheDao();
    /**
     * True when the user supplied voice and subtitle files; false means they are generated from
     * text.
     */
    private boolean isImportVoiceSrt;
    /**
     * Receives the completed cacheModel at the end of the chain.
     */
    private ICallBack callBack;

    private MixtureVideoHelper() {
    }

    /**
     * 私有的静态内部类
     */
    private static class SingletonHolder {
        /**
         * The holder class is first loaded on the first getInstance call, and JVM class
         * initialisation makes this creation thread-safe.
         */
        private static final MixtureVideoHelper INSTANCE = new MixtureVideoHelper();
    }

    /**
     * 获取单例实例
     */
    public static MixtureVideoHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 每次写入时，都换行写
     * 续写，不会覆盖掉原来的内容
     */
    public void writeFile(BaseActivity mActivity, String fileName) {
        try {
            // Each call appends one "file <name>" line to concat.txt in the Movies folder, the
            // list format read by ffmpeg's concat input.
            String path = DeviceUtil.getVoiceFile(mActivity, "", "Movies").getPath() + "/concat.txt";
            File file = new File(path);
            // The true flag opens in append mode, so earlier entries are kept.
            FileOutputStream fos = new FileOutputStream(file, true);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write("file " + fileName + "\n");
            bw.close();
            osw.close();
            fos.close();
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal.
            System.out.println(String.format("writeFile=========================%s=========================", e));
        }
    }

    public void cropVideo(BaseActivity baseActivity, String videoPath, double startDuration, ICallBack callBack) {
        openProgressDialog("视频正在裁剪，请稍后...");
        // Output name is the current time down to milliseconds plus ".mp4", written to the
        // MergePicture folder.
        String videoName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS");
        videoName = videoName + ".mp4";
        String resultMp4Path = DeviceUtil.getVoiceFile(baseActivity, "", "MergePicture").getPath() + "/" + videoName;
        StringBuilder cmdBuilder = new StringBuilder();
        // -ss after -i starts the output startDuration seconds into the input; both streams are
        // copied without re-encoding.
        cmdBuilder.append("ffmpeg -i " + videoPath + " -ss " + startDuration + " -c:v copy -c:a copy " + resultMp4Path);
        DeviceUtil.writeCrashLogFile(baseActivity, "cropVideo cmdBuilder=" + cmdBuilder.toString());
        // RxFFmpeg takes an argument array, so the command string is split on single spaces.
        String[] commands = cmdBuilder.toString().split(" ");
        // Checked before anything runs; on a missing file the helper toasts and the dialog is
        // closed.
        if (!FileUtils.hasExistsAndFileWithToast(videoPath)) {
            cancelProgressDialog();
            return;
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                // The cropped file path is the result passed back.
                callBack.callBack(resultMp4Path);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                setProgressDialog(baseActivity, progress, "视频正在裁剪，请稍后...");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String message) {
                // On error only the dialog closes; callBack is never called.
                cancelProgressDialog();
            }
        });
    }


    /**
     * Parses cacheModel's subtitle file, starts its voice file and keeps tv_video_text in step
     * with playback.
     */
    public void startParse(BaseActivity activity, TextView tv_video_text, ICallBack startCallBack, ICallBack failureCallBack) {
        VoiceToTextUtils.parseSRT(cacheModel.getSubtitlePath(), new ICallBack() {
            @Override
            public void callBack(Object entity) {
                // A failed parse yields null and nothing else happens.
                if (entity == null) {
                    return;
                }
                try {
                    //解析出来的字幕
                    mSubtitleList = (List<VoiceToTextUtils.Subtitle>) entity;
                    // Stops any earlier playback before the new one starts.
                    AudioPlayMixtureInstance.getInstance().stopAudio();
                    AudioPlayMixtureInstance.getInstance().playAudio(cacheModel.getVoicePath(), new ICallBack() {
                        @Override
                        public void callBack(Object entity) {
                            if (startCallBack != null) {
                                startCallBack.callBack(null);
                            }
                            activity.runOnUiThread(() -> {
                                // Shows the first cue at once, so text appears before the first
                                // timer tick.
                                if (!mSubtitleList.isEmpty()) {
                                    mSubtitle = mSubtitleList.get(0);
                                    setSubtitle(tv_video_text);
                                }
                            });
                            // Cancels the earlier poller so repeated starts never run two timers.
                            cancelTimer();
                            mPlayTimer = new Timer();
                            // Timer thread, no initial delay, 50 ms period; the lookup runs there
                            // and only setText goes to the UI thread.
                            mPlayTimer.schedule(new TimerTask() {
                                @Override
                                public void run() { // 获取当前播放位置对应的字幕
                                    mSubtitle = getPlaySubtitle();
                                    activity.runOnUiThread(() -> setSubtitle(tv_video_text));
                                }
                            }, 0, 50);
                        }
                    }, new ICallBack() {
                        @Override
                        public void callBack(Object entity) {
                            // Playback failure is reported with a null argument.
                            failureCallBack.callBack(null);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void setSubtitle(TextView tv_video_text) {
        try {
            if (mSubtitle != null && mSubtitle.getText() != null) {
                // Drops one trailing full-width comma or full stop, e.g. "abc，" is shown as "abc".
                if (mSubtitle.getText().endsWith("，") || mSubtitle.getText().endsWith("。")) {
                    tv_video_text.setText(mSubtitle.getText().substring(0, mSubtitle.getText().length() - 1));
                } else {
                    tv_video_text.setText(mSubtitle.getText());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Linear scan for the first cue whose inclusive start–end range holds the audio position. With
     * cues 0–1000 and 1500–2000, position 1200 matches neither, so the last shown cue stays.
     */
    public VoiceToTextUtils.Subtitle getPlaySubtitle() {
        long currentTime = AudioPlayMixtureInstance.getInstance().getCurrentTime();
        for (int i = 0; i < mSubtitleList.size(); i++) {
            if (currentTime >= mSubtitleList.get(i).getStartTime() && currentTime <= mSubtitleList.get(i).getEndTime()) {
                return mSubtitleList.get(i);
            }
        }
        return mSubtitle;
    }


    /**
     * Entry point of the resolve chain; the model is kept for the later steps and for startParse.
     */
    public void startPreview(BaseActivity mActivity, MixtureCacheModel cacheModel, boolean isImportVoiceSrt, ICallBack mCallBack) {
        this.isImportVoiceSrt = isImportVoiceSrt;
        this.cacheModel = cacheModel;
        this.callBack = mCallBack;
        // Resets the fallback so each preview may use it once.
        useDefaultVideo = false;
        // The chain starts inside the second permission dialog's callback, after both dialogs have
        // been shown.
        WordHelper.showPermissionDialog(mActivity, "用于保存视频到相册", isVideoDownloadRecorde -> WordHelper.showPermissionDialog(mActivity, "用于保存音频到相册", isAudioDownloadRecorde -> {
            // Remote source: the cache is checked on the pool before anything is downloaded.
            if (cacheModel.getVideoUrl().startsWith("http")) {
                executorService.execute(() -> {
                    // Stops early if the screen has closed meanwhile.
                    if (mActivity.isActivityDestroy()) {
                        return;
                    }
                    mActivity.runOnUiThread(() -> ProgressLoadingUtils.showProgress(mActivity, "视频获取中，请稍后...", false));
                    DownloadCache downloadCache = downloadCacheDao.findByUrl(cacheModel.getVideoUrl());
                    if (downloadCache != null && !TextUtils.isEmpty(downloadCache.path)) {
                        if (FileUtils.hasExistsAndFile(downloadCache.path)) {
                            cacheModel.setVideoPath(downloadCache.path);
                            fetchVoice(mActivity);
                        } else {
                            //有缓存记录，但缓存文件已被删除
                            downloadCacheDao.deleteDownloadCache(downloadCache);
                            // Stale record: it is removed and the video is resolved again from the
                            // network.
                            fetchVideo(mActivity);
                        }
                    } else {
                        fetchVideo(mActivity);
                    }
                });
            } else {
                // With no video list, videoUrl must be a local file. With a list, the video step
                // is skipped and the chain goes straight to the voice step.
                if (cacheModel.getVideoList().isEmpty()) {
                    File file = new File(cacheModel.getVideoUrl());
                    if (file.exists() && file.isFile()) {
                        cacheModel.setVideoPath(cacheModel.getVideoUrl());
                        fetchVoice(mActivity);
                    } else {
                        DeviceUtil.showCustomToast(mActivity, "视频素材不存在，请重新选择");
                        hideProgress(mActivity);
                    }
                } else {
                    fetchVoice(mActivity);
                }
            }
        }));
    }

    /**
     * Same cache-then-download pattern as the video. On success it stores the voice path and
     * continues with downloadSubtitle.
     */
    private void downloadVoice(BaseActivity mActivity, String voicePath, String subtitlePath) {
        executorService.execute(() -> {
            DownloadCache downloadCache = downloadCacheDao.findByUrl(voicePath);
            if (downloadCache != null && !TextUtils.isEmpty(downloadCache.path)) {
                if (FileUtils.hasExistsAndFile(downloadCache.path)) {
                    cacheModel.setVoicePath(downloadCache.path);
                    downloadSubtitle(mActivity, subtitlePath);
                } else {
                    //有缓存记录，但缓存文件已被删除
                    downloadCacheDao.deleteDownloadCache(downloadCache);
                    // The record was just deleted, so this second call misses the cache and
                    // downloads.
                    downloadVoice(mActivity, voicePath, subtitlePath);
                }
            } else {
                ProgressLoadingUtils.showProgress(mActivity, "音频下载中，请稍后...", false);
                DownloadCacheUtils.download(mActivity, "音频", voicePath, voicePath, voicePath, voicePath, "audio", false, false, true, true, entity -> {
                    if (mActivity.isActivityDestroy()) {
                        return;
                    }
                    String audioPath = (String) entity;
                    // A file without an audio track stops the chain with a toast.
                    if (!DeviceUtil.hasAudioTrack(audioPath)) {
                        mActivity.runOnUiThread(() -> DeviceUtil.showCustomToast(mActivity, "音频路径不正确，请检查是否为音频文件"));
                        hideProgress(mActivity);
                        return;
                    }
                    cacheModel.setVoicePath(audioPath);
                    hideProgress(mActivity);
                    downloadSubtitle(mActivity, subtitlePath);
                }, errorContent -> {
                    if (mActivity.isActivityDestroy()) {
                        return;
                    }
                    mActivity.runOnUiThread(() -> DeviceUtil.showCustomToast(mActivity, "音频素材下载失败"));
                    hideProgress(mActivity);
                });
            }
        });
    }

    /**
     * Last step of the chain: ensures the subtitle is local, then calls callBack with cacheModel.
     */
    private void downloadSubtitle(BaseActivity mActivity, String subtitlePath) {
        if (subtitlePath.startsWith("http")) {
            executorService.execute(() -> {
                DownloadCache downloadCache = downloadCacheDao.findByUrl(subtitlePath);
                if (downloadCache != null && !TextUtils.isEmpty(downloadCache.path)) {
                    if (FileUtils.hasExistsAndFile(downloadCache.path)) {
                        cacheModel.setSubtitlePath(downloadCache.path);
                        // Here callBack runs on a pool thread, unlike the text-to-speech branch,
                        // which calls it on the UI thread.
                        callBack.callBack(cacheModel);
                    } else {
                        //有缓存记录，但缓存文件已被删除
                        downloadCacheDao.deleteDownloadCache(downloadCache);
                        downloadSubtitle(mActivity, subtitlePath);
                    }
                } else {
                    ProgressLoadingUtils.showProgress(mActivity, "字幕下载中，请稍后...", false);
                    DownloadCacheUtils.download(mActivity, "字幕", subtitlePath, subtitlePath, subtitlePath, subtitlePath, "srt", false, false, true, true, entity -> {
                        if (mActivity.isActivityDestroy()) {
                            return;
                        }
                        String localPath = (String) entity;
                        if (FileUtils.hasExistsAndFile(localPath)) {
                            cacheModel.setSubtitlePath(localPath);
                            callBack.callBack(cacheModel);
                        } else {
                            DeviceUtil.showCustomToast(mActivity, "字幕路径不正确，请检查是否为srt文件");
                        }
                        hideProgress(mActivity);
                    }, errorContent -> {
                        if (mActivity.isActivityDestroy()) {
                            return;
                        }
                        DeviceUtil.showCustomToast(mActivity, "字幕素材下载失败");
                        hideProgress(mActivity);
                    });
                }
            });
        } else {
            // A local path is only checked for existence; cacheModel's subtitle path stays as it
            // was.
            File file = new File(subtitlePath);
            if (file.exists() && file.isFile()) {
                callBack.callBack(cacheModel);
            } else {
                DeviceUtil.showCustomToast(mActivity, "本地字幕文件不存在");
                hideProgress(mActivity);
            }
        }
    }

    /**
     * Downloads the resolved video URL, with the page it came from as source; on success it moves
     * on to the voice step.
     */
    private void downloadVideo(BaseActivity mActivity, final String videoSourceUrlPage, String videoUrl) {
        mActivity.runOnUiThread(() -> ProgressLoadingUtils.showProgress(mActivity, "视频素材下载中，请稍后...", false));
        DownloadCacheUtils.download(mActivity, "混剪视频", videoUrl, videoSourceUrlPage, videoUrl, videoUrl, "mp4", false, false, true, true, entity ->
        {
            if (mActivity.isActivityDestroy()) {
                return;
            }
            cacheModel.setVideoPath((String) entity);
            fetchVoice(mActivity);
        }, errorContent -> hideProgress(mActivity, true));
    }

    private void fetchVoice(BaseActivity mActivity) {
        // Closes the video step's progress before the voice step shows its own.
        hideProgress(mActivity);
        if (isImportVoiceSrt) {
            // Imported voice: a remote file is downloaded first, then subtitles; a local file is
            // only checked for existence.
            if (cacheModel.getVoicePath().startsWith("http")) {
                downloadVoice(mActivity, cacheModel.getVoicePath(), cacheModel.getSubtitlePath());
            } else {
                File localVoiceFile = new File(cacheModel.getVoicePath());
                if (localVoiceFile.exists() && localVoiceFile.isFile()) {
                    //通过本地音频获取本地字幕文件
                    downloadSubtitle(mActivity, cacheModel.getSubtitlePath());
                } else {
                    mActivity.runOnUiThread(() -> {
                        DeviceUtil.showCustomToast(mActivity, "音频文件不存在");
                        hideProgress(mActivity);
                    });
                }
            }
        } else {
            // Otherwise voice and SRT are generated from the model's text and voice settings. The
            // returned mp3 and srt values are stored as the paths.
            AudioModel.ListBean audioModel = new AudioModel.ListBean();
            audioModel.setContent(cacheModel.getContent());
            audioModel.setSpeed(cacheModel.getVoiceSpeed());
            audioModel.setPitch(cacheModel.getVoicePitch());
            audioModel.setEn_name(cacheModel.getVoiceName());
            audioModel.setId(cacheModel.getVoiceId());
            TextToVoiceHelper.getInstance().startTextToVoice(mActivity, false, false, true, audioModel, entity -> ProgressLoadingUtils.showProgress(mActivity, "音频正在生成中，请稍后...", false), entity -> mActivity.runOnUiThread(() -> {
                // Only a DataBean result is applied and passed on.
                if (entity instanceof ResultVoiceModel.DataBean) {
                    ResultVoiceModel.DataBean resultVoiceModel = (ResultVoiceModel.DataBean) entity;
                    cacheModel.setVoicePath(resultVoiceModel.getMp3());
                    cacheModel.setSubtitlePath(resultVoiceModel.getSrt());
                    callBack.callBack(cacheModel);
                    ProgressLoadingUtils.hideProgress(mActivity);
                }
            }), errorContent -> {
                if (mActivity.isActivityDestroy()) {
                    return;
                }
                ProgressLoadingUtils.hideProgress(mActivity);
                DeviceUtil.showCustomToast(mActivity, "音频生成失败，请更换内容后重试");
            });
        }
    }

    private void fetchVideo(BaseActivity mActivity) {
        String videoPage = cacheModel.getVideoUrl();
        // A link ending in ".mp4" is downloaded directly; any other page goes to the server
        // endpoint that returns a direct URL.
        if (videoPage.endsWith(".mp4")) {
            downloadVideo(mActivity, videoPage, videoPage);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("url", videoPage);
            } catch (Exception ignored) {
            }
            HttpUtils.getInstance().requestHttp(mActivity, "api/getClearWatermarkContent", jsonObject, new HttpUtils.IHttpResult() {
                @Override
                public void onSuccess(String entity) {
                    try {
                        if (mActivity.isActivityDestroy()) {
                            return;
                        }
                        ResultResponseModel<ClearWatermarkModel> clearWatermarkModel = JSON.parseObject(entity, new TypeReference<ResultResponseModel<ClearWatermarkModel>>() {
                        });
                        // Proceeds only on status "ok" with a non-empty URL. Any other reply, a
                        // parse exception or a network failure all lead to fetchDefaultVideo.
                        if (TextUtils.equals(clearWatermarkModel.data.getStatus(), "ok")) {
                            if (!TextUtils.isEmpty(clearWatermarkModel.data.getData().getUrl())) {
                                downloadVideo(mActivity, videoPage, clearWatermarkModel.data.getData().getUrl());
                            } else {
                                fetchDefaultVideo(mActivity);
                            }
                        } else {
                            fetchDefaultVideo(mActivity);
                        }
                    } catch (Exception e) {
                        fetchDefaultVideo(mActivity);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    fetchDefaultVideo(mActivity);
                }
            });
        }
    }

    /**
     * The first call switches the model's videoUrl to the fallback page and retries. The second
     * call ends with a failure toast. The model keeps the fallback URL afterwards.
     */
    private void fetchDefaultVideo(BaseActivity mActivity) {
        if (!useDefaultVideo) {
            useDefaultVideo = true;
            cacheModel.setVideoUrl(defaultVideoUrl);
            fetchVideo(mActivity);
        } else {
            hideProgress(mActivity, true);
        }
    }

    private void hideProgress(BaseActivity mActivity) {
        hideProgress(mActivity, false);
    }

    private void hideProgress(BaseActivity mActivity, boolean isFailure) {
        // Posted to the UI thread, so pool threads and network callbacks can call it.
        mActivity.runOnUiThread(() -> {
            if (isFailure) {
                DeviceUtil.showCustomToast(mActivity, "视频加载失败");
            }
            ProgressLoadingUtils.hideProgress(mActivity);
        });
    }


    /**
     * Only stops subtitle polling; audio playback is not touched here.
     */
    public void onDestroy() {
        cancelTimer();
    }

    public void cancelTimer() {
        if (mPlayTimer != null) {
            // Nulled after cancel so repeated calls do nothing.
            mPlayTimer.cancel();
            mPlayTimer = null;
        }
    }
}
