/*
 * Turns a shared link, a video file or an audio file into one audio path and one merged SRT
 * subtitle file, then hands both to a callback as a ResultVoiceModel.DataBean. startVoiceToText
 * resets the shared state and checks the Room cache. If the cache misses, a link is resolved and
 * downloaded, a video has its audio pulled out with FFmpeg, and the audio is cut into at most
 * three pieces of about 600 s or less. Each piece goes to fetchSrt, checkCallBackVoice counts the
 * arrivals, and once all are in, startParseSRT joins the pieces with renumbered cues and shifted
 * times. The instance is a singleton, so every field is per-run state that the next run
 * overwrites, and mRunId lets late results of an earlier run be dropped.
 */
package com.lanmelia.autozhtoword.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.room.Room;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.db.DownloadCacheDB;
import com.lanmelia.autozhtoword.db.DownloadCacheDao;
import com.lanmelia.autozhtoword.model.ClearWatermarkModel;
import com.lanmelia.autozhtoword.model.DownloadCache;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.ResultVoiceModel;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class VoiceToTextHelper {

    /**
     * Main-thread handler used only for the 5 s subtitle polling delays, kept apart from
     * countDownHandler so that clearing the fallback timer never cancels a pending poll.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the 120 s fallback timer, so removeCallbacksAndMessages(null) on it removes that
     * timer and nothing else.
     */
    private final Handler countDownHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs the database lookups and inserts, the subtitle requests, the polls and the SRT merge
     * off the main thread, up to five at a time.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(5);
    private final DownloadCacheDao downloadCacheDao;
    public static final int TYPE_URL = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_VOICE = 2;
    private int mType = TYPE_URL;
    /**
     * Audio path reported to the caller: the cached audio, the extracted file, or the 30-minute
     * cut when the input is longer than that.
     */
    private String mVoicePath = "";
    private String mSrtPath = "";
    /**
     * Source path or link of the current run, used as the prefix of both cache keys.
     */
    private String mOriginPath = "";
    private BaseActivity baseActivity;
    /**
     * Number of pieces whose subtitle result has arrived in this run, compared against
     * voiceResult.size().
     */
    private int resultTime;
    /**
     * Changes when a run starts, so subtitle polls and results of an earlier run are dropped.
     */
    private volatile int mRunId;
    private ICallBack completeCallBack;
    /**
     * Longest stretch of audio handled, in seconds (1800); longer audio is cut to its first 1800
     * s.
     */
    private static final int mMaxDuration = 30 * 60;

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call, because the JVM initialises the holder class lazily
         * and only once.
         */
        private static final VoiceToTextHelper INSTANCE = new VoiceToTextHelper();
    }

    public static VoiceToTextHelper getInstance() {
        return VoiceToTextHelper.SingletonHolder.INSTANCE;
    }

    private VoiceToTextHelper() {
        // Room forbids queries on the main thread by default, which is why every DAO call in this
        // class goes through executorService.
        DownloadCacheDB appDatabase = Room.databaseBuilder(MyApplication.myApplication, DownloadCacheDB.class, "downloadCache-db").build();
        downloadCacheDao = appDatabase.downloadCacheDao();
    }

    //开始
    public void startVoiceToText(BaseActivity baseActivity, String path, int type, ICallBack completeCallBack) {
        // Same as the full overload, with the finished result written to the cache.
        startVoiceToText(baseActivity, path, type, true, completeCallBack);
    }

    public void startVoiceToText(BaseActivity baseActivity, String path, int type, boolean isInsertDB, ICallBack completeCallBack) {
        mType = type;
        // All per-run fields are reset here, because the singleton still holds the previous run's
        // paths and maps.
        mSrtPath = "";
        mVoicePath = "";
        mInsertDB = isInsertDB;
        voiceResult.clear();
        srtResult.clear();
        mOriginPath = path;
        this.baseActivity = baseActivity;
        this.completeCallBack = completeCallBack;
        resultTime = 0;
        // fetchSrt and loopQuerySrtUrl capture this value, and a result carrying an older value is
        // discarded.
        mRunId++;
        // Removes a fallback timer left over from an earlier run, so it cannot report this run's
        // freshly cleared paths.
        countDownHandler.removeCallbacksAndMessages(null);
        ProgressLoadingUtils.showProgress(baseActivity, "视频下载中，请稍后...");
        executorService.execute(() -> {
            DownloadCache audioCache = downloadCacheDao.findByUrl(path + "audio");
            DownloadCache srtCache = downloadCacheDao.findByUrl(path + "srt");
            // Switches back to the UI thread for progress, toast and network helpers, and stops if
            // the activity was destroyed during the lookup.
            baseActivity.runOnUiThread(() -> {
                if (baseActivity.isActivityDestroy()) {
                    return;
                }
                switch (mType) {
                    case TYPE_URL:
                    case TYPE_VIDEO:
                        // A link or video counts as done only when both an audio row and an SRT
                        // row with non-empty paths exist for it.
                        if (audioCache != null && !TextUtils.isEmpty(audioCache.path) &&
                                srtCache != null && !TextUtils.isEmpty(srtCache.path)) {
                            ProgressLoadingUtils.hideProgress(baseActivity);
                            mVoicePath = audioCache.path;
                            mSrtPath = srtCache.path;
                            callBackVoice();
                            return;
                        }
                        if (mType == TYPE_URL) {//链接
                            getVideoFromUrl(path);
                        } else {
                            fetchVoice(path);
                        }
                        break;
                    case TYPE_VOICE:
                        // For an audio input only the SRT row matters, because the input itself is
                        // reported as the audio.
                        if (srtCache != null && !TextUtils.isEmpty(srtCache.path)) {
                            ProgressLoadingUtils.hideProgress(baseActivity);
                            mVoicePath = path;
                            mSrtPath = srtCache.path;
                            callBackVoice();
                            return;
                        }
                        // Audio input skips extraction and goes straight to splitting.
                        checkVoiceDuration(path);
                        break;
                }
            });
        });
    }

    private void getVideoFromUrl(String originPath) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends the link as {"url": originPath}; put failures are ignored and the request goes
            // out anyway.
            jsonObject.put("url", originPath);
        } catch (Exception ignored) {
        }
        HttpUtils.getInstance().requestHttp(baseActivity, "api/getClearWatermarkContent", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String s) {
                try {
                    if (baseActivity.isActivityDestroy()) {
                        return;
                    }
                    // A missing data or url object throws here and lands in the catch below, which
                    // reports the third failure toast.
                    ResultResponseModel<ClearWatermarkModel> daoJiLuiModel = JSON.parseObject(s, new TypeReference<ResultResponseModel<ClearWatermarkModel>>() {
                    });
                    ClearWatermarkModel daoJiModel = daoJiLuiModel.data;
                    if (TextUtils.equals(daoJiModel.getStatus(), "ok")) {
                        if (!TextUtils.isEmpty(daoJiModel.getData().getUrl())) {
                            String url = daoJiModel.getData().getUrl();
                            ProgressLoadingUtils.showProgress(baseActivity, "视频下载中，请稍后...");
                            // The value passed to the success callback is used as the local video
                            // path for audio extraction; the failure callback only toasts and
                            // hides progress.
                            DownloadCacheUtils.download(baseActivity, "视频", url, url, "mp4",
                                    (ICallBack) s1 -> fetchVoice((String) s1),
                                    (ICallBack) s1 -> {
                                        DeviceUtil.showCustomToast(baseActivity, "视频下载失败");
                                        ProgressLoadingUtils.hideProgress(baseActivity);
                                    });
                        } else {
                            DeviceUtil.showCustomToast(baseActivity, "解析失败1");
                            ProgressLoadingUtils.hideProgress(baseActivity);
                        }
                    } else {
                        DeviceUtil.showCustomToast(baseActivity, "解析失败2");
                        ProgressLoadingUtils.hideProgress(baseActivity);
                    }
                } catch (Exception e) {
                    DeviceUtil.showCustomToast(baseActivity, "解析失败3=" + e);
                    ProgressLoadingUtils.hideProgress(baseActivity);
                }
            }

            @Override
            public void onFailure(Exception e) {
                DeviceUtil.showCustomToast(baseActivity, "解析失败4 e=" + e);
                ProgressLoadingUtils.hideProgress(baseActivity);
            }
        });
    }

    private void fetchVoice(String finalPath) {
        ProgressLoadingUtils.showProgress(baseActivity, "音频提取中，请稍后...", false, true);
        String cmdBuilder;
        String voiceOutPath;
        String format = DeviceUtil.getAudioFormat(finalPath);
        // With no detected audio format the audio is re-encoded to MP3 at 44100 Hz; otherwise it
        // is stream-copied into a file whose extension is the detected format, such as a detected
        // "aac" giving a .aac file.
        if (TextUtils.isEmpty(format)) {
            voiceOutPath = DeviceUtil.getVoiceFile(baseActivity, "", "Voice").getPath()
                    + "/" + DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp3";
            cmdBuilder = "ffmpeg -i " + finalPath +
                    " -vn -ar 44100 " +
                    voiceOutPath;
        } else {
            voiceOutPath = DeviceUtil.getVoiceFile(baseActivity, "", "Voice").getPath()
                    + "/" + String.format("%s.%s", DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS"), format);
            cmdBuilder = "ffmpeg -i " + finalPath +
                    " -vn -acodec copy " +
                    voiceOutPath;
        }
        // The joined string is only logged; FFmpeg is given the array below.
        DeviceUtil.writeCrashLogFile(baseActivity, "fetchVoice cmdBuilder=" + cmdBuilder);
        // The arguments are passed as an array, so a path containing a space stays one argument.
        String[] commands = TextUtils.isEmpty(format)
                ? new String[]{"ffmpeg", "-i", finalPath, "-vn", "-ar", "44100", voiceOutPath}
                : new String[]{"ffmpeg", "-i", finalPath, "-vn", "-acodec", "copy", voiceOutPath};
        // If the input file is missing the run ends here, before any fallback timer is posted, so
        // the completion callback is not called.
        if (!FileUtils.hasExistsAndFileWithToast(finalPath)) {
            ProgressLoadingUtils.hideProgress(baseActivity);
            return;
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                // The extracted audio file then goes through the same length check and splitting
                // as a direct audio input.
                checkVoiceDuration(voiceOutPath);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                ProgressLoadingUtils.setProgress(baseActivity, progress);

            }

            @Override
            public void onCancel() {
                // Cancel and error only close the progress dialog; no result reaches
                // completeCallBack.
                ProgressLoadingUtils.hideProgress(baseActivity);
            }

            @Override
            public void onError(String message) {
                ProgressLoadingUtils.hideProgress(baseActivity);
                DeviceUtil.showCustomToast(baseActivity, "音频提取失败");
            }
        });
    }

    //检查音频长度
    private void checkVoiceDuration(String finalPath) {
        if (countDownHandler != null) {
            // Fallback timer: after 120 s, callBackVoice fires with whatever mVoicePath and
            // mSrtPath hold at that moment, even if subtitle extraction has not finished.
            // callBackVoice removes it, and startVoiceToText removes it at the start of the next run.
            countDownHandler.postDelayed(this::callBackVoice, 120000);
        }
        // Length in seconds, chosen so that every piece stays within fetchSrt's 601 s limit.
        double duration = DeviceUtil.getMediaDuration(finalPath);
        // Example: a 2400 s file is first cut to 0–1800 s, then split into 0–600, 600–1200 and
        // 1200 to the end of the cut file.
        if (duration > mMaxDuration) {
            cropMusic(finalPath, 0, mMaxDuration, false, cropAudio -> {
                // The reported audio becomes the 1800 s cut, so it matches the subtitles made from
                // it.
                mVoicePath = (String) cropAudio;
                cropMusic((String) cropAudio, 0, mMaxDuration / 3f, false, cropAudioBlock -> {
                    voiceResult.put(0, (String) cropAudioBlock);
                    cropMusic((String) cropAudio, mMaxDuration / 3f, mMaxDuration / 3f, false, cropAudioBlock1 -> {
                        voiceResult.put(1, (String) cropAudioBlock1);
                        // With isEnd true, cropMusic seeks to its duration argument and reads to
                        // the end, so 1200 here is the start of the last piece.
                        cropMusic((String) cropAudio, mMaxDuration / 3f * 2, mMaxDuration / 3f * 2, true, cropAudioBlock2 -> {
                            voiceResult.put(2, (String) cropAudioBlock2);
                            ProgressLoadingUtils.showProgress(baseActivity, "字幕提取中，请稍后...");
                            startVoiceToText();
                        });
                    });
                });
            });
        } else if (duration >= 1200) {//不少于20分钟切成三段
            mVoicePath = finalPath;
            cropMusic(finalPath, 0, duration / 3f, false, cropAudioBlock -> {
                voiceResult.put(0, (String) cropAudioBlock);
                cropMusic(finalPath, duration / 3f, duration / 3f, false, cropAudioBlock1 -> {
                    voiceResult.put(1, (String) cropAudioBlock1);
                    cropMusic(finalPath, duration / 3f * 2f, duration / 3f * 2f, true, cropAudioBlock2 -> {
                        voiceResult.put(2, (String) cropAudioBlock2);
                        ProgressLoadingUtils.showProgress(baseActivity, "字幕提取中，请稍后...");
                        startVoiceToText();
                    });
                });
            });
        } else if (duration >= 600) {//不少于10分钟切成两段
            mVoicePath = finalPath;
            cropMusic(finalPath, 0, duration / 2f, false, cropAudioBlock -> {
                voiceResult.put(0, (String) cropAudioBlock);
                cropMusic(finalPath, duration / 2f, duration / 2f, true, cropAudioBlock12 -> {
                    voiceResult.put(1, (String) cropAudioBlock12);
                    ProgressLoadingUtils.showProgress(baseActivity, "字幕提取中，请稍后...");
                    startVoiceToText();
                });
            });
        } else {
            // Under 600 s the whole file is the single piece 0, with no cutting.
            mVoicePath = finalPath;
            voiceResult.put(0, mVoicePath);
            ProgressLoadingUtils.showProgress(baseActivity, "字幕提取中，请稍后...");
            startVoiceToText();
        }
    }

    //音频裁剪
    protected void cropMusic(String voicePath, double startTime, double duration, boolean isEnd, ICallBack callBack) {
        // Returns without calling callBack, so the nested crop chain and the whole run stop here.
        if (baseActivity.isActivityDestroy()) {
            return;
        }
        ProgressLoadingUtils.showProgress(baseActivity, "音频裁剪中，请稍后...");
        // The name comes from the current time to the millisecond, with an .mp3 extension whatever
        // the input codec.
        String newFileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp3";
        String musicOutPath = DeviceUtil.getVoiceFile(baseActivity, "", "MergePicture").getPath() + "/" + newFileName;
        String cmdBuilder = "";
        // The last piece omits -t and uses the duration argument as its seek point, so startTime
        // is ignored and the cut runs to the end of the input.
        if (isEnd) {
            cmdBuilder = "ffmpeg -ss " +
                    duration +
                    " -accurate_seek " +
                    "-i " + voicePath + " " +
                    "-codec copy " +
                    "-avoid_negative_ts 1 " +
                    musicOutPath;
        } else {
            // -codec copy cuts without re-encoding, and -avoid_negative_ts 1 shifts the output
            // timestamps so they do not start below zero.
            cmdBuilder = "ffmpeg -ss " +
                    startTime +
                    " -t " +
                    duration +
                    " -accurate_seek " +
                    "-i " + voicePath + " " +
                    "-codec copy " +
                    "-avoid_negative_ts 1 " +
                    musicOutPath;
        }
        DeviceUtil.writeCrashLogFile(baseActivity, "cropMusic cmdBuilder=" + cmdBuilder);
        String[] commands = isEnd
                ? new String[]{"ffmpeg", "-ss", String.valueOf(duration), "-accurate_seek", "-i", voicePath, "-codec", "copy", "-avoid_negative_ts", "1", musicOutPath}
                : new String[]{"ffmpeg", "-ss", String.valueOf(startTime), "-t", String.valueOf(duration), "-accurate_seek", "-i", voicePath, "-codec", "copy", "-avoid_negative_ts", "1", musicOutPath};
        // A missing input ends the chain without calling callBack.
        if (!FileUtils.hasExistsAndFileWithToast(voicePath)) {
            ProgressLoadingUtils.hideProgress(baseActivity);
            return;
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(new RxFFmpegSubscriber() {

            @Override
            public void onFinish() {
                // Passes the new file path to the next step of the chain.
                callBack.callBack(musicOutPath);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (baseActivity.isActivityDestroy()) {
                    return;
                }
                ProgressLoadingUtils.setProgress(baseActivity, progress);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(String s) {
                // On error the chain stops; only the fallback timer can still report.
                DeviceUtil.showCustomToast(baseActivity, "cropMusic 音频裁剪失败 s=" + s);
                ProgressLoadingUtils.hideProgress(baseActivity);
            }
        });
    }

    /**
     * Maps piece index to its audio file; keys run from 0 to size−1 with no gaps, which
     * startVoiceToText() and parseSRT rely on.
     */
    ConcurrentHashMap<Integer, String> voiceResult = new ConcurrentHashMap<>();
    /**
     * Maps piece index to its SRT source, a local path or an http address, written from both the
     * UI thread and executor threads.
     */
    ConcurrentHashMap<Integer, String> srtResult = new ConcurrentHashMap<>();
    /**
     * Set per run; when false, insertCacheDB does nothing.
     */
    private boolean mInsertDB = false;

    private void fetchSrt(final int i, String voicePath) {
        // Captured before any async step, so a result finishing after a new run began is dropped.
        final int runId = mRunId;
        if (baseActivity == null) return;
        if (baseActivity.isActivityDestroy()) return;
        double videoDuration = DeviceUtil.getMediaDuration(voicePath);
        DeviceUtil.Log("yxhasdfasdf", "position=" + i + " voicePath=" + voicePath + " videoDuration=" + videoDuration);
        // Splitting keeps pieces at 600 s or less; the one extra second allows for rounding in the
        // measured length.
        if (videoDuration > 601) {
            ProgressLoadingUtils.hideProgress(baseActivity);
            DeviceUtil.showCustomToast(baseActivity, "音频时长超过10分钟");
            return;
        }
        executorService.execute(() -> {
            if (baseActivity == null) return;
            if (baseActivity.isActivityDestroy()) return;
            // An http result is already a readable SRT address; any other non-empty value is
            // polled with loopQuerySrtUrl until an address comes back.
            String srtPath = VoiceToTextUtils.getVoiceToSrt(voicePath);
            if (!TextUtils.isEmpty(srtPath)) {
                if (srtPath.startsWith("http")) {
                    baseActivity.runOnUiThread(() -> {
                        if (runId != mRunId) return;
                        srtResult.put(i, srtPath);
                        DeviceUtil.Log("yxhasdfasdf", "srtPath=" + srtPath);
                        checkCallBackVoice();
                    });
                } else {
                    // The callback runs on an executor thread, which is why checkCallBackVoice is
                    // synchronized.
                    loopQuerySrtUrl(srtPath, runId, srtPathOut -> {
                        srtResult.put(i, (String) srtPathOut);
                        DeviceUtil.Log("yxhasdfasdf", "srtPath=" + srtPathOut);
                        checkCallBackVoice();
                    });
                }
            } else {
                // resultTime is not advanced here, so the count never completes and the merge
                // never starts for this run.
                ProgressLoadingUtils.hideProgress(baseActivity);
                DeviceUtil.showCustomToast(baseActivity, "字幕提取失败2");
            }
        });
    }

    private void startVoiceToText() {
        // Requests all pieces at once; each fetchSrt hands its network work to the executor.
        for (int i = 0; i < voiceResult.size(); i++) {
            if (!TextUtils.isEmpty(voiceResult.get(i))) {
                fetchSrt(i, voiceResult.get(i));
            }
        }
    }

    /**
     * Called from the UI thread for http results and from executor threads for polled ones, hence
     * synchronized. Example: with three pieces, the third arrival sets resultTime to 3, equal to
     * voiceResult.size(), and the merge starts.
     */
    private synchronized void checkCallBackVoice() {
        resultTime++;
        if (resultTime == voiceResult.size()) {
            if (srtResult.size() == voiceResult.size()) {
                // The merge runs on the executor because it opens network streams and writes
                // files.
                executorService.execute(this::startParseSRT);
            } else {
                ProgressLoadingUtils.hideProgress(baseActivity);
                DeviceUtil.showCustomToast(baseActivity, "字幕提取失败1");
            }
        }
    }

    /**
     * Reached from a cache hit, from the fallback timer, or after a finished merge.
     */
    private void callBackVoice() {
        // Clears the fallback timer first, so a run that finished normally is not reported again
        // at the 120 s mark.
        countDownHandler.removeCallbacksAndMessages(null);
        if (baseActivity == null) return;
        if (baseActivity.isActivityDestroy()) {
            return;
        }
        baseActivity.runOnUiThread(() -> {
            ResultVoiceModel.DataBean dataBean = new ResultVoiceModel.DataBean();
            dataBean.setMp3(mVoicePath);
            dataBean.setSrt(mSrtPath);
            completeCallBack.callBack(dataBean);
            ProgressLoadingUtils.hideProgress(baseActivity);
        });
    }

    /**
     * Polls every 5 s until a non-empty SRT address comes back. The delay is posted on the main
     * handler and each query runs on the executor. Polling stops when baseActivity is null or
     * destroyed, or when a new run has started.
     */
    private void loopQuerySrtUrl(String popPath, int runId, ICallBack callBack) {
        executorService.execute(() -> {
            if (baseActivity == null) return;
            if (baseActivity.isActivityDestroy()) {
                return;
            }
            String srtPath = VoiceToTextUtils.loopQuerySrtUrl(baseActivity, popPath);
            if (runId != mRunId) return;
            if (TextUtils.isEmpty(srtPath)) {
                handler.postDelayed(() -> loopQuerySrtUrl(popPath, runId, callBack), 5000);
            } else {
                callBack.callBack(srtPath);
            }
        });
    }

    private void startParseSRT() {
        // A time-based name under the "srt" folder gives each merge its own output file.
        String saveFilePath = DeviceUtil.getVoiceFile(baseActivity, "srt", "")
                .getPath() + "/" + DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") +
                "_text_to_voice_srt.srt";
        File saveFile = new File(saveFilePath);
        // An existing file is deleted first, because parseSRT writes the merged output one line at
        // a time.
        if (saveFile.exists() && saveFile.isFile()) {
            saveFile.delete();
        }
        // The merge starts at piece 0 with no cue offset and no time offset;
        // VoiceToTextUtils.parseSRT then runs on the merged file before the result is recorded.
        parseSRT(saveFilePath, 0, 0, 0, it -> VoiceToTextUtils.parseSRT(saveFilePath, ignored -> {
            mSrtPath = saveFilePath;
            // Keys become mOriginPath + "audio" and mOriginPath + "srt", the same keys
            // startVoiceToText looks up, so the next run on this source hits the cache.
            insertCacheDB(mOriginPath, "audio", mVoicePath);
            insertCacheDB(mOriginPath, "srt", mSrtPath);
            callBackVoice();
        }));
    }

    /**
     * srtPosition is the piece being copied, index is the number of cues in earlier pieces, and f
     * is the total length of earlier pieces' audio, added to each timestamp.
     */
    private void parseSRT(String saveFilePath, int srtPosition, int index, long f, ICallBack callBack) {
        try {
            // After the last piece the chain finishes by calling callBack.
            if (srtPosition >= srtResult.size()) {
                callBack.callBack(null);
            } else {
                String srtPath = srtResult.get(srtPosition);
                BufferedReader reader = null;
                try {
                    reader = getBufferedReader(srtPath);

                    String line;
                    // Per-line state: no current subtitle means the next line is a cue number, an
                    // end time of 0 means it is the timing line, and anything else is cue text.
                    VoiceToTextUtils.Subtitle currentSubtitle = null;
                    long endTimestamp = 0;
                    int currentIndex = 0;
                    while ((line = reader.readLine()) != null) {
                        // Removes a byte-order mark so the first cue number still parses as an
                        // integer.
                        line = line.replace("\uFEFF", "");
                        // A blank line is copied as the separator and ends the current cue.
                        if (line.isEmpty()) {
                            DeviceUtil.writeFileNoFile(line, saveFilePath);
                            if (currentSubtitle != null) {
                                currentSubtitle = null;
                            }
                        } else {
                            if (currentSubtitle == null) {
                                try {
                                    currentSubtitle = new VoiceToTextUtils.Subtitle();
                                    currentIndex++;
                                    try {
                                        // Renumbers the cue, so with 12 earlier cues a cue "1"
                                        // becomes "13"; a line that is not a number is dropped but
                                        // still counted in currentIndex.
                                        int afterIndex = Integer.parseInt(line);
                                        int currentRenewIndex = afterIndex + index;
                                        DeviceUtil.writeFileNoFile(String.valueOf(currentRenewIndex), saveFilePath);
                                    } catch (Exception ignored) {
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                if (currentSubtitle.getEndTime() == 0L) {
                                    try {
                                        String[] split = line.split(" --> ");
                                        if (split.length > 0) {
                                            // f is added directly, so it is in the unit
                                            // convertTimeToTimestamp returns; the second piece's
                                            // times move by the first piece's length.
                                            long startTimestamp = VoiceToTextUtils.convertTimeToTimestamp(split[0]) + f;
                                            currentSubtitle.setStartTime(startTimestamp);
                                            // Without an end part nothing is written and the end
                                            // time stays 0, so the following line is also read as
                                            // a timing line.
                                            if (split.length > 1) {
                                                endTimestamp = VoiceToTextUtils.convertTimeToTimestamp(split[1]) + f;
                                                currentSubtitle.setEndTime(endTimestamp);
                                                line = String.format("%s --> %s",
                                                        VoiceToTextUtils.convertTimestampToSubtitleFormat(startTimestamp),
                                                        VoiceToTextUtils.convertTimestampToSubtitleFormat(endTimestamp));
                                                DeviceUtil.writeFileNoFile(line, saveFilePath);
                                            }
                                        }
                                    } catch (Exception e) {
                                        DeviceUtil.Log("yxhasdfasdf", "parseSRT e=" + e);
                                    }
                                } else {
                                    // Cue text is copied unchanged.
                                    DeviceUtil.writeFileNoFile(line, saveFilePath);
                                }
                            }
                        }
                    }
                    reader.close();
                    // voiceResult and srtResult share indices, so this is the length of the audio
                    // behind the piece just copied.
                    long currentTime = DeviceUtil.getMediaDurationLong(voiceResult.get(srtPosition));
                    // 序号和时间都按之前所有片段累加
                    parseSRT(saveFilePath, srtPosition + 1, index + currentIndex, f + currentTime, callBack);
                } catch (Exception e) {
                    // On a read or parse failure, callBack is never called, so the merged result
                    // is not reported from here.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    ProgressLoadingUtils.hideProgress(baseActivity);
                }
            }
        } catch (Exception e) {
            ProgressLoadingUtils.hideProgress(baseActivity);
        }
    }

    private static BufferedReader getBufferedReader(String srtPath) throws IOException {
        BufferedReader reader;
        // Remote subtitles are read as UTF-8; local files use FileReader's default charset. The
        // caller must close the reader.
        if (srtPath.startsWith("http")) {
            URL url = new URL(srtPath);
            InputStream inputStream = url.openConnection().getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            reader = new BufferedReader(inputStreamReader);
        } else {
            reader = new BufferedReader(new FileReader(srtPath));
        }
        return reader;
    }

    private void insertCacheDB(String url, String format, String path) {
        // Runs only when the current run was started with isInsertDB true.
        if (!mInsertDB) return;
        executorService.execute(() -> {
            try {
                // Adds a row only if none exists for this path and the file is really on disk, so
                // the same output is not cached twice.
                DownloadCache cacheBean = downloadCacheDao.findByPath(path);
                if (cacheBean == null || TextUtils.isEmpty(cacheBean.path)) {
                    // Example: url "/sdcard/a.mp4" with format "srt" is stored under
                    // "/sdcard/a.mp4srt".
                    String sourceAppendUrl = url + format;
                    File outFile = new File(path);
                    if (outFile.exists() && outFile.isFile()) {
                        DownloadCache cache = new DownloadCache();
                        cache.path = path;
                        cache.type = format;
                        cache.url = sourceAppendUrl;
                        downloadCacheDao.insertDownloadCache(cache);
                    }
                }
            } catch (Exception e) {
            }
        });
    }
}
