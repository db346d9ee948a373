/*
 * Converts a voice model's text into an audio file, and optionally a subtitle file, through a
 * remote text-to-voice service. Earlier results are reused when a hash of the text, voice name,
 * speed and pitch matches. The nine-argument startTextToVoice stores its flags and callbacks in
 * this singleton's fields and checks the Room cache on a worker thread. On a miss, it splits the
 * text into parts and sends each part down one of two request paths, chosen by the voice id.
 * Finished and failed parts report to mergeVoice, which counts them and, once the count reaches
 * the part total, joins the audio with FFmpeg and stitches the per-part subtitles into one file
 * with shifted times. Because all run state lives in one instance, a new start call resets the
 * result maps and counter and replaces the callbacks seen by requests still in flight.
 */
package com.lanmelia.autozhtoword.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.room.Room;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.MyApplication;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.db.DownloadCacheDB;
import com.lanmelia.autozhtoword.db.DownloadCacheDao;
import com.lanmelia.autozhtoword.db.DownloadDB;
import com.lanmelia.autozhtoword.db.DownloadDao;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.model.Download;
import com.lanmelia.autozhtoword.model.DownloadCache;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.ResultVoiceModel;
import com.lanmelia.autozhtoword.model.VoiceModel;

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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 文本转语音
 */
public class TextToVoiceHelper {
    /**
     * Private so that the only instance is the one SingletonHolder creates.
     */
    private TextToVoiceHelper() {
    }

    /**
     * Five-thread pool shared by the cache lookup in startTextToVoice and the database writes in
     * insertDownloadDB, which keeps Room queries off the main thread.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(5);

    /**
     * Holder class that is initialized on the first getInstance call, so the instance is built
     * lazily and the JVM's class initialization creates it once.
     */
    private static class SingletonHolder {
        private static final TextToVoiceHelper INSTANCE = new TextToVoiceHelper();
    }

    public static TextToVoiceHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Run state: every public overload ends in the nine-argument startTextToVoice, which
     * overwrites these fields. Callbacks from any earlier request therefore read the newest
     * values.
     */
    private BaseActivity activity;
    /**
     * Number of text parts in the current run. mergeVoice compares its finished-part count against
     * this value.
     */
    public int totalPartSize;
    private boolean isNeedParseSrt;
    private boolean isTestListener;
    private boolean insertDownloadDB;
    private boolean isFromMarket;
    private boolean isFromWechat;
    private ICallBack completeCallBack;
    private ICallBack startCallBack;
    private ICallBack errorCallBack;
    private String contentMd5;
    private AudioModel.ListBean audioModel;
    /**
     * Local audio path per part index, filled from download callbacks that may finish in any
     * order. mergeVoice reads keys 0 to size-1, so the key must be the part's position in the
     * text.
     */
    ConcurrentHashMap<Integer, String> voiceResult = new ConcurrentHashMap<>();
    /**
     * Subtitle path per part index. It is filled only on the SoftTTS path, when subtitles are
     * wanted and the service returns a subtitle path; parseSRT reads it by the same index as
     * voiceResult.
     */
    ConcurrentHashMap<Integer, String> srtResult = new ConcurrentHashMap<>();

    /**
     * Same as the eight-argument overload with no error callback, so failures reach only
     * completeCallBack.
     */
    public void startTextToVoice(BaseActivity activity, boolean isTestListener, boolean isFromMarket, boolean isNeedParseSrt,
                                 AudioModel.ListBean audioModel, ICallBack startCallBack, ICallBack completeCallBack) {
        startTextToVoice(activity, isTestListener, isFromMarket, isNeedParseSrt, audioModel, startCallBack, completeCallBack, null);
    }

    /**
     * Defaults: not test listening, not from market, subtitles wanted, no error callback.
     */
    public void startTextToVoice(BaseActivity activity, AudioModel.ListBean audioModel, ICallBack startCallBack, ICallBack completeCallBack) {
        startTextToVoice(activity, false, false, true, audioModel, startCallBack, completeCallBack, null);
    }

    /**
     * Adds the error callback and leaves insertDownloadDB false, so only the cache table is
     * written later.
     */
    public void startTextToVoice(BaseActivity activity, boolean isTestListener, boolean isFromMarket, boolean isNeedParseSrt,
                                 AudioModel.ListBean audioModel, ICallBack startCallBack, ICallBack completeCallBack, ICallBack errorCallBack) {
        startTextToVoice(activity, isTestListener, isFromMarket, isNeedParseSrt, false,
                audioModel, startCallBack, completeCallBack, errorCallBack);
    }

    /**
     * Leaves isFromWechat false, so a multi-part result is joined by FFmpeg instead of returning
     * the first part.
     */
    public void startTextToVoice(BaseActivity activity, boolean isTestListener, boolean isFromMarket, boolean isNeedParseSrt,
                                 boolean insertDownloadDB, AudioModel.ListBean audioModel,
                                 ICallBack startCallBack, ICallBack completeCallBack, ICallBack errorCallBack) {
        startTextToVoice(activity, isTestListener, isFromMarket, isNeedParseSrt, insertDownloadDB, false,
                audioModel, startCallBack, completeCallBack, errorCallBack);
    }

    /**
     * Entry point for all overloads. The cache check runs on the pool because Room rejects queries
     * made on the main thread.
     */
    public void startTextToVoice(BaseActivity activity, boolean isTestListener, boolean isFromMarket, boolean isNeedParseSrt,
                                 boolean insertDownloadDB, boolean isFromWechat, AudioModel.ListBean audioModel,
                                 ICallBack startCallBack,
                                 ICallBack completeCallBack, ICallBack errorCallBack) {
        this.isFromWechat = isFromWechat;
        this.insertDownloadDB = insertDownloadDB;
        this.completeCallBack = completeCallBack;
        this.startCallBack = startCallBack;
        this.errorCallBack = errorCallBack;
        this.isNeedParseSrt = isNeedParseSrt;
        this.isTestListener = isTestListener;
        this.isFromMarket = isFromMarket;
        this.audioModel = audioModel;
        this.activity = activity;
        // Clear the previous run's results and finished-part counter before any new request can
        // report back to mergeVoice.
        voiceResult.clear();
        srtResult.clear();
        resultTime = 0;

        executorService.execute(() -> {
            try {
                // Cache key: MD5 of the content (its first 10 characters when test listening), the
                // voice name, and speed and pitch formatted with at most one decimal place. A test
                // clip and a full run of the same text therefore get different keys.
                contentMd5 = DeviceUtil.getContentMD5(String.format("%s%s%s%s", isTestListener ? getTestListenerContent(audioModel.getContent()) : audioModel.getContent(),
                        audioModel.getEn_name(), df.format(audioModel.getSpeed()), df.format(audioModel.getPitch())));
                // Audio and subtitle records share the hash and differ only by the appended type,
                // matching the url that insertDownloadDB builds as url + type.
                final DownloadCache downloadCacheAudio = downloadCacheDao.findByUrl(contentMd5 + "audio");
                final DownloadCache downloadCacheSRT = downloadCacheDao.findByUrl(contentMd5 + "srt");
                DeviceUtil.Log("yxhasdfasdf", "startTextToVoice contentMd5=" + contentMd5);
                // Without a hash there is nothing to look up, so the text is always generated.
                if (TextUtils.isEmpty(contentMd5)) {
                    startTextToVoice();
                } else if (isTestListener) {
                    // A cached test clip is played directly, and no start or complete callback
                    // fires.
                    if (downloadCacheAudio != null && !TextUtils.isEmpty(downloadCacheAudio.path)) {
                        AudioPlayInstance.getInstance().playAudio(downloadCacheAudio.path);
                    } else {
                        startTextToVoice();
                    }
                } else if (isNeedParseSrt) {
                    // With subtitles wanted, the cache is used only when both the audio and the
                    // subtitle records have a path. Otherwise the whole text is generated again.
                    if (!TextUtils.isEmpty(contentMd5) && downloadCacheAudio != null && !TextUtils.isEmpty(downloadCacheAudio.path) &&
                            downloadCacheSRT != null && !TextUtils.isEmpty(downloadCacheSRT.path)) {
                        completeCallBack(downloadCacheAudio.path, downloadCacheSRT.path);
                    } else {
                        startTextToVoice();
                    }
                } else if (downloadCacheAudio != null && !TextUtils.isEmpty(downloadCacheAudio.path)) {
                    // Audio alone is enough here. The empty subtitle path makes completeCallBack
                    // skip recognition, because isNeedParseSrt is false.
                    completeCallBack(downloadCacheAudio.path, "");
                } else {
                    startTextToVoice();
                }
            } catch (Exception e) {
                // A failure in hashing or lookup is reported only when an error callback was
                // given, always with null.
                if (errorCallBack != null) {
                    errorCallBack.callBack(null);
                }
            }
        });
    }

    /**
     * Delivers a result on the UI thread as a ResultVoiceModel.DataBean. When subtitles are wanted
     * but the path is empty, VoiceToTextHelper recognizes them from the audio first, and only a
     * DataBean result is passed on.
     */
    private void completeCallBack(String downloadCacheAudio, String downloadCacheSRT) {
        DeviceUtil.Log("yxhasdfasdf", "completeCallBack");
        activity.runOnUiThread(() -> {
            try {
                if (isNeedParseSrt && TextUtils.isEmpty(downloadCacheSRT)) {
                    VoiceToTextHelper.getInstance().startVoiceToText(activity, downloadCacheAudio,
                            VoiceToTextHelper.TYPE_VOICE, false, o -> {
                                if (o instanceof ResultVoiceModel.DataBean) {
                                    ResultVoiceModel.DataBean voiceModel = (ResultVoiceModel.DataBean) o;
                                    completeCallBack.callBack(voiceModel);
                                    if (!TextUtils.isEmpty(voiceModel.getSrt())) {
                                        // Caches the recognized subtitle under the same hash, so
                                        // the next identical request takes the both-cached branch
                                        // in startTextToVoice.
                                        insertDownloadDB(contentMd5, "srt", voiceModel.getSrt(), audioModel.getContent());
                                    }
                                }
                            });
                } else {
                    final ResultVoiceModel.DataBean voiceModel = new ResultVoiceModel.DataBean();
                    voiceModel.setMp3(downloadCacheAudio);
                    voiceModel.setSrt(downloadCacheSRT);
                    completeCallBack.callBack(voiceModel);
                    if (!TextUtils.isEmpty(voiceModel.getSrt())) {
                        insertDownloadDB(contentMd5, "srt", voiceModel.getSrt(), audioModel.getContent());
                    }
                }
            } catch (Exception e) {
            }
        });
    }

    /**
     * Runs on the UI thread and returns early if the activity is gone. Text of up to 3000
     * characters is sent whole. Longer text is split by WordHelper using the configured part size,
     * and if splitting throws, the text goes as one part. Example: 2500 characters gives one part,
     * and startCallBack receives 1.
     */
    private void startTextToVoice() {
        if (activity.isActivityDestroy()) return;
        activity.runOnUiThread(() -> {
            srtResult.clear();
            voiceResult.clear();
            String content = audioModel.getContent();
            if (TextUtils.isEmpty(content)) return;
            List<String> textStrings = new ArrayList<>();
            // Test listening uses at most 10 characters, so it is always a single part.
            if (isTestListener) {
                content = getTestListenerContent(content);
            }
            if (content.length() > 3000) {
                try {
                    List<String> splitTextList = WordHelper.splitTextIntoParts(content, Constants.configModel.getVoicePartSize());
                    textStrings.addAll(splitTextList);
                } catch (Exception e) {
                    textStrings.add(content);
                }
            } else {
                textStrings.add(content);
            }
            // Set before any request starts, so each mergeVoice call compares against the right
            // total.
            totalPartSize = textStrings.size();
            startCallBack.callBack(totalPartSize);
            DeviceUtil.Log("yxhasdfasdf", "content=" + content.length());
            for (int j = 0; j < textStrings.size(); j++) {
                DeviceUtil.Log("yxhasdfasdf", "text" + j + "=" + textStrings.get(j).length());
            }
            for (int j = 0; j < totalPartSize; j++) {
                // Voice ids of 100000 and above use the SoftTTS endpoint; lower ids use the Xunjie
                // endpoint. The Xunjie call passes false because the text was already shortened
                // above when test listening.
                if (audioModel.getId() >= 100000) {
                    doTextToVoiceForSoftTTS(j, textStrings.get(j));
                } else {
                    doTextToVoiceForXunjie(false, j, textStrings.get(j));
                }
            }
        });
    }

    /**
     * Also used when building the cache key, so the hash of a test clip matches the text that is
     * actually spoken.
     */
    private String getTestListenerContent(String content) {
        return content.length() > 10 ? content.substring(0, 10) : content;
    }

    /**
     * Posts one part to api/textToVoice. Response data starting with "http" is downloaded at once.
     * Data containing "e=" is treated as failure and counted as a finished part. Any other data is
     * used as a task id for polling.
     */
    private void doTextToVoiceForXunjie(boolean isTestListener, int position, String text) {
        if (activity.isActivityDestroy()) return;
        if (isTestListener) {
            text = getTestListenerContent(text);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The device id sent is MainActivity.userName encoded as Base64.
            jsonObject.put("deviceId", Base64.encodeToString(MainActivity.userName.getBytes(), Base64.DEFAULT));
            jsonObject.put("voiceContent", text);
            jsonObject.put("voiceFormat", "mp3");
            jsonObject.put("voiceAnchor", audioModel.getEn_name());
            jsonObject.put("voiceVolume", 5);
            // Speed and pitch are divided by 10 here, so a speed of 10 is sent as 1.0. The SoftTTS
            // path sends them undivided.
            jsonObject.put("voiceSpeechRate", audioModel.getSpeed() / 10f);
            jsonObject.put("voicePitchRate", audioModel.getPitch() / 10f);
            jsonObject.put("voiceSex", audioModel.getSex());
            UMEventHelper.INSTANCE.onEventObject(activity, "text_to_voice_xunjie");
        } catch (Exception e) {
        }
        String finalContent = text;
        HttpUtils.getInstance().requestHttp(activity, "api/textToVoice", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (activity.isActivityDestroy()) return;
                    ResultResponseModel<String> responseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {
                    });
                    if (responseModel.data.startsWith("http")) {
                        // The first 100 characters of this part are passed to
                        // DownloadCacheUtils.download as its content argument.
                        String only100 = finalContent.length() > 100 ? finalContent.substring(0, 100) : finalContent;
                        downloadVoiceForXunjie(only100, responseModel.data, position, finalContent);
                    } else if (responseModel.data.contains("e=")) {
                        completeCallBack.callBack(false);
                        mergeVoice();
                    } else {
                        doQueryVoiceTaskById(responseModel.data, isTestListener, position, finalContent);
                    }
                } catch (Exception e) {
                    completeCallBack.callBack(false);
                    mergeVoice();
                }
            }

            @Override
            public void onFailure(Exception e) {
                completeCallBack.callBack(false);
                mergeVoice();
            }
        });
    }

    /**
     * Polls the task through the main-thread handler every 5 seconds while the data is empty, and
     * network failures reschedule the same way. Polling ends when data arrives, parsing throws,
     * the activity is destroyed, or onDestroy removes the pending callbacks.
     */
    private void doQueryVoiceTaskById(String taskId, boolean isTestListener, int position, String text) {
        if (activity.isActivityDestroy()) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", "YOUR_DEVICE_ID");
            jsonObject.put("voiceTaskId", taskId);
        } catch (Exception e) {
        }
        HttpUtils.getInstance().requestHttp(activity, "api/queryVoiceTaskById", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (activity.isActivityDestroy()) return;
                    ResultResponseModel<String> responseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {
                    });
                    if (TextUtils.isEmpty(responseModel.data)) {
                        handler.postDelayed(() -> doQueryVoiceTaskById(taskId, isTestListener, position, text), 5000);
                    } else {
                        String content = audioModel.getContent();
                        // Here the content argument is cut from the whole text, not from the part
                        // as it is in doTextToVoiceForXunjie.
                        String only100 = content.length() > 100 ? content.substring(0, 100) : content;
                        downloadVoiceForXunjie(only100, responseModel.data, position, text);
                    }
                } catch (Exception e) {
                    completeCallBack.callBack(false);
                    mergeVoice();
                }
            }

            @Override
            public void onFailure(Exception e) {
                handler.postDelayed(() -> doQueryVoiceTaskById(taskId, isTestListener, position, text), 5000);
            }
        });
    }

    /**
     * Downloads one part's audio. Outside test listening, it stores the local path under the part
     * index and counts the part in mergeVoice. In test listening it plays the clip, sends false to
     * completeCallBack and caches the clip under the hash. A failed download sends false and is
     * still counted.
     */
    private void downloadVoiceForXunjie(String contentStr, String voicePath, int position, String finalContent) {
        DownloadCacheUtils.download(this.activity, "音频", contentStr, voicePath,
                "audio", o -> {
                    if (activity.isActivityDestroy()) return;
                    if (isTestListener) {
                        AudioPlayInstance.getInstance().playAudio((String) o);
                        completeCallBack.callBack(false);
                        insertDownloadDB(contentMd5, "audio", (String) o, audioModel.getContent());
                    } else {
                        voiceResult.put(position, (String) o);
                        DeviceUtil.Log("yxhasdfasdf", "position=" + position + " voicePath=" + o);
                        mergeVoice();
                    }
                }, o -> {
                    if (activity.isActivityDestroy()) return;
                    completeCallBack.callBack(false);
                    mergeVoice();
                }
        );
    }

    /**
     * Posts one part to api/tts/textToVoice after inserting line breaks, using the market variant
     * when isFromMarket is set. A code of 200 with a voice path leads to the audio download. Every
     * other outcome sends false to completeCallBack and counts the part in mergeVoice.
     */
    private void doTextToVoiceForSoftTTS(int position, String text) {
        if (this.activity.isActivityDestroy()) return;
        if (isFromMarket) {
            text = DeviceUtil.insertLineBreaksForMarket(text);
        } else {
            text = DeviceUtil.insertLineBreaks(text);
        }
        // Empty text plays the voice's sample audition when test listening, or shows a toast
        // otherwise. Either way no part is counted, so mergeVoice never reaches the total for this
        // run.
        if (TextUtils.isEmpty(text)) {
            if (isTestListener) {
                AudioPlayInstance.getInstance().playAudio(audioModel.getTest_audition());
            } else {
                DeviceUtil.showCustomToast(activity, "内容不能为空");
            }
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("voiceContent", text);
            jsonObject.put("voiceAnchor", audioModel.getEn_name());
            jsonObject.put("voiceSpeechRate", audioModel.getSpeed());
            jsonObject.put("voicePitchRate", audioModel.getPitch());
            jsonObject.put("voiceId", audioModel.getId());
            jsonObject.put("voiceSex", audioModel.getSex());
            UMEventHelper.INSTANCE.onEventObject(this.activity, "text_to_voice_microsoft");
        } catch (Exception e) {
        }
        String finalText = text;
        HttpUtils.getInstance().requestHttp(activity, null, "api/tts/textToVoice", jsonObject, true, false, false, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (activity.isActivityDestroy()) return;
                    ResultResponseModel<VoiceModel> responseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<VoiceModel>>() {
                    });
                    VoiceModel voiceModel = responseModel.data;
                    if (voiceModel.getCode() == 200) {
                        try {
                            String only100 = finalText.length() > 100 ? finalText.substring(0, 100) : finalText;
                            if (!TextUtils.isEmpty(voiceModel.getVoicePath())) {
                                if (activity.isActivityDestroy()) return;
                                DownloadCacheUtils.download(activity, "音频", only100, voiceModel.getVoicePath(),
                                        "audio", o -> {
                                            if (activity.isActivityDestroy()) return;
                                            if (isTestListener) {
                                                completeCallBack.callBack(false);
                                                AudioPlayInstance.getInstance().playAudio((String) o);
                                                insertDownloadDB(contentMd5, "audio", (String) o, audioModel.getContent());
                                            } else if (isNeedParseSrt) {
                                                if (!TextUtils.isEmpty(voiceModel.getSrtPath())) {
                                                    if (activity.isActivityDestroy()) return;
                                                    DownloadCacheUtils.download(activity, "字幕", only100, voiceModel.getSrtPath(),
                                                            "srt", o1 -> {
                                                                if (activity.isActivityDestroy()) return;
                                                                voiceResult.put(position, (String) o);
                                                                srtResult.put(position, (String) o1);
                                                                DeviceUtil.Log("yxhasdfasdf", "position=" + position + " voicePath=" + o);
                                                                mergeVoice();
                                                            }, o1 -> {
                                                                completeCallBack.callBack(false);
                                                                mergeVoice();
                                                            }
                                                    );
                                                } else {
                                                    if (activity.isActivityDestroy()) return;
                                                    voiceResult.put(position, (String) o);
                                                    DeviceUtil.Log("yxhasdfasdf", "position=" + position + " voicePath=" + o);
                                                    mergeVoice();
                                                }
                                            } else {
                                                voiceResult.put(position, (String) o);
                                                DeviceUtil.Log("yxhasdfasdf", "position=" + position + " voicePath=" + o);
                                                mergeVoice();
                                            }
                                        }, o -> {
                                            if (activity.isActivityDestroy()) return;
                                            DeviceUtil.Log("yxhasdfasdf", "doTextToVoiceForSoftTTS 音频下载失败 position=" + position);
                                            completeCallBack.callBack(false);
                                            mergeVoice();
                                        }
                                );
                            } else {
                                DeviceUtil.Log("yxhasdfasdf", "doTextToVoiceForSoftTTS 音频地址返回为空 position=" + position);
                                completeCallBack.callBack(false);
                                mergeVoice();
                            }
                        } catch (Exception e) {
                            completeCallBack.callBack(false);
                            mergeVoice();
                        }
                    } else {
                        completeCallBack.callBack(false);
                        mergeVoice();
                    }
                } catch (Exception e) {
                    mergeVoice();
                    completeCallBack.callBack(false);
                }
            }

            @Override
            public void onFailure(Exception e) {
                mergeVoice();
                completeCallBack.callBack(false);
            }
        });
    }

    /**
     * Parts that have reported back in the current run, successful or not. It is reset in the
     * public start call.
     */
    private int resultTime;

    /**
     * Called once for every finished or failed part. When the count equals totalPartSize, it
     * checks that every part has audio. Example: with three parts and one failure, resultTime
     * reaches 3 but voiceResult holds 2 entries, so errorCallBack runs and progress is hidden.
     * Otherwise the parts are joined or returned.
     */
    public void mergeVoice() {
        resultTime++;
        // The counter increments before this return, but test-listening runs never reach the
        // merge.
        if (this.isTestListener) return;
        if (activity.isActivityDestroy()) return;
        // Only the exact count triggers the merge, so a report that arrives after the total is
        // reached does nothing.
        if (this.resultTime == totalPartSize) {
            if (this.voiceResult.isEmpty() || this.totalPartSize != this.voiceResult.size()) {
                if (errorCallBack != null) {
                    errorCallBack.callBack(null);
                }
                ProgressLoadingUtils.hideProgress(activity);
                return;
            }
            if (isFromWechat) {
                // In this mode only the first part's audio is returned and cached. Other parts, if
                // any, are not joined.
                completeCallBack(voiceResult.get(0), "");
                insertDownloadDB(contentMd5, "audio", voiceResult.get(0), audioModel.getContent());
            } else {
                String concatFilePath = DeviceUtil.getVoiceFile(this.activity, "", "MergePicture")
                        .getPath() + "/" + "concat.txt";

                // Removes any list file from an earlier run before this run's entries are written.
                File file = new File(concatFilePath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                // Entries are written in index order, so the joined audio follows the text order
                // no matter which download finished first.
                for (int i = 0; i < this.voiceResult.size(); i++) {
                    DeviceUtil.writeFile(this.voiceResult.get(i), concatFilePath);
                    DeviceUtil.Log("yxhasdfasdf", "path=" + this.voiceResult.get(i));
                }
                StringBuilder cmdBuilder = new StringBuilder();
                // -f concat reads the list file, -safe 0 permits absolute paths in it, -y
                // overwrites the output, and -c copy joins the streams without re-encoding.
                cmdBuilder.append("ffmpeg -y -f concat -safe 0 -i ");
                cmdBuilder.append(concatFilePath);

                // A name stamped to the millisecond keeps each merge from overwriting an earlier
                // one.
                String audioFileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp3";

                File audioOutputFile = DeviceUtil.getVoiceFile(this.activity, "", "Voice");

                String audioOutputUri = audioOutputFile.getPath() + "/" + audioFileName;
                cmdBuilder.append(String.format(" -c copy %s", audioOutputUri));
                DeviceUtil.writeCrashLogFile(this.activity, "TextToVoiceHelper mergeVoice cmdBuilder=" + cmdBuilder);
                String cmd = cmdBuilder.toString();
                final String mergeVoicePath = audioOutputUri;
                // Arguments come from splitting on spaces, so the list and output paths must
                // contain no spaces.
                String[] split = cmd.split(" ");
                if (!FileUtils.hasExistsAndFileWithToast(concatFilePath)) return;
                RxFFmpegInvoke.getInstance().runCommandRxJava(split).subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        if (activity.isActivityDestroy()) return;
                        // Subtitles are stitched only when at least one part returned one.
                        // Otherwise the empty path makes completeCallBack run recognition on the
                        // merged audio.
                        if (isNeedParseSrt) {
                            if (srtResult.isEmpty()) {
                                completeCallBack(mergeVoicePath, "");
                            } else {
                                startParseSRT(mergeVoicePath);
                            }
                        } else {
                            completeCallBack(mergeVoicePath, "");
                        }
                        // Caches the merged file under hash + "audio", the key startTextToVoice
                        // looks up next time.
                        insertDownloadDB(contentMd5, "audio", mergeVoicePath, audioModel.getContent());
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        // FFmpeg progress is forwarded to the shared progress display.
                        ProgressLoadingUtils.setProgress(activity, progress);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(String message) {
                        if (activity.isActivityDestroy()) return;
                        if (errorCallBack != null) {
                            errorCallBack.callBack(null);
                        }
                        ProgressLoadingUtils.hideProgress(activity);
                    }
                });
            }
        }
    }

    /**
     * Creates a timestamped .srt file in the srt folder and fills it with the part subtitles via
     * parseSRT. It then runs VoiceToTextUtils.parseSRT on that file and delivers the merged audio
     * and subtitle paths.
     */
    private void startParseSRT(String mergeVoicePath) {
        String name = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + "_text_to_voice_srt.srt";
        File file1 = DeviceUtil.getVoiceFile(this.activity, "srt", "");
        String srtFileUri = file1.getPath() + "/" + name;

        File file = new File(srtFileUri);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        parseSRT(srtFileUri, 0, 0, 0, o -> {
            VoiceToTextUtils.parseSRT(srtFileUri, o1 -> {
                if (this.activity.isActivityDestroy()) return;
                completeCallBack(mergeVoicePath, srtFileUri);
            });
        });
    }

    /**
     * Appends the subtitles of each part to one file, renumbering entries and shifting
     * their times by the duration of the preceding audio parts.
     */
    private void parseSRT(String filePath, int position, int index, long durationTime, ICallBack callBack) {
        try {
            // Recursion ends once every stored subtitle index has been copied, then the callback
            // fires.
            if (position >= srtResult.size()) {
                callBack.callBack(null);
                return;
            }
            // A part's subtitle may be a URL or a local path; getBufferedReader picks the matching
            // reader.
            try (BufferedReader br = getBufferedReader(srtResult.get(position))) {
                String line;
                VoiceToTextUtils.Subtitle subtitle = null;
                boolean hasData = false;
                while ((line = br.readLine()) != null) {
                    // Strips the byte order mark so that the first index line still parses as a
                    // number.
                    line = line.replace("\uFEFF", "");
                    if (!line.isEmpty()) {
                        // A null subtitle means an index line is expected. An end time of 0 means
                        // the time line is expected. Otherwise the line is cue text and is copied
                        // unchanged.
                        if (subtitle == null) {
                            try {
                                Integer.parseInt(line);
                                // Original numbers are replaced by a running count across parts.
                                // Example: if part 0 had 3 cues, part 1's cue 1 is written as 4.
                                index++;
                                DeviceUtil.writeFileNoFile(String.valueOf(index), filePath);
                                subtitle = new VoiceToTextUtils.Subtitle();
                                hasData = true;
                            } catch (NumberFormatException e) {
                                DeviceUtil.Log("yxhasdfasdf", "parseSRT unexpected line format (expected number): " + line);
                            }
                        } else if (subtitle.getEndTime() != 0) {
                            DeviceUtil.writeFileNoFile(line, filePath);
                        } else {
                            try {
                                String[] timeLine = line.split(" --> ");
                                if (timeLine.length >= 2) {
                                    // Times are shifted by the summed duration of the earlier
                                    // audio parts. Example: if part 0 lasts 12 seconds, a part-1
                                    // cue at 00:00:01,000 is written as 00:00:13,000.
                                    long startTime = VoiceToTextUtils.convertTimeToTimestamp(timeLine[0]) + durationTime;
                                    subtitle.setStartTime(startTime);
                                    long endTime = VoiceToTextUtils.convertTimeToTimestamp(timeLine[1]) + durationTime;
                                    subtitle.setEndTime(endTime);
                                    DeviceUtil.writeFileNoFile(String.format("%s --> %s",
                                            VoiceToTextUtils.convertTimestampToSubtitleFormat(startTime),
                                            VoiceToTextUtils.convertTimestampToSubtitleFormat(endTime)), filePath);
                                }
                            } catch (Exception e) {
                                DeviceUtil.Log("yxhasdfasdf", "parseSRT e=" + e);
                            }
                        }
                    } else {
                        // A blank line ends a cue and is copied through, and the next non-blank
                        // line is read as an index.
                        DeviceUtil.writeFileNoFile("", filePath);
                        subtitle = null;
                    }
                }
                // Closes the last cue when the source file has no trailing blank line.
                if (subtitle != null) {
                    DeviceUtil.writeFileNoFile("", filePath);
                }
                // Adds a blank line between parts so that the last cue of one part stays separate
                // from the first cue of the next.
                if (hasData && position < srtResult.size() - 1) {
                    DeviceUtil.writeFileNoFile("", filePath);
                }
                // The next part's offset adds this part's audio duration, which relies on
                // voiceResult and srtResult sharing the same indexes.
                parseSRT(filePath, position + 1, index, durationTime + DeviceUtil.getMediaDurationLong(voiceResult.get(position)), callBack);
            } catch (Exception e) {
                // A failure while reading one part stops the stitching but still calls the
                // callback, so the result is delivered with whatever was written so far.
                DeviceUtil.Log("yxhasdfasdf", "parseSRT IOException=" + e);
                callBack.callBack(null);
            }
        } catch (Exception e2) {
            DeviceUtil.Log("yxhasdfasdf", "parseSRT e2=" + e2);
            callBack.callBack(null);
        }
    }


    /**
     * Joins the trimmed subtitle texts one per line, dropping a single trailing "。" from each.
     * Example: " abc。 " becomes "abc\n".
     */
    public StringBuilder getStringBuilder(List<VoiceToTextUtils.Subtitle> subtitles) {
        StringBuilder text = new StringBuilder();
        for (VoiceToTextUtils.Subtitle subtitle : subtitles) {
            String pureText = subtitle.getText().trim();
            if (pureText.endsWith("。")) {
                pureText = pureText.substring(0, pureText.length() - 1);
            }
            text.append(pureText).append("\n");
        }
        return text;
    }


    /**
     * Paths starting with "http" are read from the network as UTF-8. Other paths are read as local
     * files with FileReader, which uses the platform default charset.
     */
    private static BufferedReader getBufferedReader(String filePath) throws IOException {
        BufferedReader br;
        if (filePath.startsWith("http")) {
            URL url = new URL(filePath);
            InputStream input = url.openConnection().getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(input, StandardCharsets.UTF_8);
            br = new BufferedReader(inputStreamReader);
        } else {
            br = new BufferedReader(new FileReader(filePath));
        }
        return br;
    }

    /**
     * Runs on the pool. When the insertDownloadDB flag is set, it adds a Download record unless
     * one with this path already exists. It then adds a DownloadCache record under the same
     * condition. Both records store url + type, the key startTextToVoice looks up, and a path that
     * is not an existing file is never recorded.
     */
    private void insertDownloadDB(String url, String type, String outPath, String content) {
        executorService.execute(() -> {
            try {
                DeviceUtil.Log("yxhasdfasdf", "insertDownloadDB contentMd5=" + contentMd5);
                if (insertDownloadDB) {
                    Download download = downloadDao.findByPath(outPath);
                    if (download == null || TextUtils.isEmpty(download.path)) {
                        String downloadUrl = url + type;
                        File file = new File(outPath);
                        if (file.exists() && file.isFile()) {
                            String fileName = file.getName();
                            Download downloadNew = new Download();
                            downloadNew.path = outPath;
                            downloadNew.name = fileName;
                            downloadNew.content = content;
                            downloadNew.type = type;
                            downloadNew.url = downloadUrl;
                            if (file.exists() && file.isFile()) {
                                downloadNew.size = file.length();
                            }
                            downloadDao.insertDownload(downloadNew);
                        }
                    }
                }

                DownloadCache downloadCacheAudio2 = downloadCacheDao.findByPath(outPath);
                if (downloadCacheAudio2 == null || TextUtils.isEmpty(downloadCacheAudio2.path)) {
                    String downloadUrl = url + type;
                    File file = new File(outPath);
                    if (file.exists() && file.isFile()) {
                        String fileName = file.getName();
                        DownloadCache downloadCache = new DownloadCache();
                        downloadCache.path = outPath;
                        downloadCache.name = fileName;
                        downloadCache.content = content;
                        downloadCache.type = type;
                        downloadCache.url = downloadUrl;
                        if (file.exists() && file.isFile()) {
                            downloadCache.size = file.length();
                        }
                        downloadCacheDao.insertDownloadCache(downloadCache);
                    }
                }
            } catch (Exception e) {
            }
        });
    }

    /**
     * Each Room database is built once, when the singleton is created, and lives as long as the
     * process.
     */
    private final DownloadCacheDao downloadCacheDao = Room.databaseBuilder(MyApplication.myApplication, DownloadCacheDB.class, "downloadCache-db").build().downloadCacheDao();
    private final DownloadDao downloadDao = Room.databaseBuilder(MyApplication.myApplication, DownloadDB.class, "download-db").build().downloadDao();

    /**
     * Formats speed and pitch for the cache key with at most one decimal place.
     */
    private final DecimalFormat df = new DecimalFormat("#.#");
    /**
     * Posts delayed poll retries on the main thread; onDestroy clears its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Only removes pending poll retries. Requests already sent still reach their callbacks, which
     * check isActivityDestroy.
     */
    public void onDestroy() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }
}
