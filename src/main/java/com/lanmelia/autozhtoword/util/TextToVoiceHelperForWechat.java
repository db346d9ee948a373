/*
 * Turns an AudioModel's text into one MP3 and returns its path through callbacks, reusing earlier
 * output when the same text and voice settings were already converted. A cache lookup runs on a
 * background thread, keyed by an MD5 of the content plus voice name, speed and pitch. On a miss,
 * text longer than 3000 characters is split into parts, and every part is sent at once to one of
 * two server endpoints. Which endpoint is chosen depends on the model id. Each part ends in
 * mergeVoice, whether it succeeded or failed. That method counts the results and, once all parts
 * have reported, either delivers the single file or joins the parts with ffmpeg, then records the
 * result in the Room cache. The public startTextToVoice must be called first, because it sets the
 * activity, model and callbacks that every other method uses. onDestroy cancels pending status
 * polls.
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
import com.lanmelia.autozhtoword.model.DownloadCache;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.ResultVoiceModel;
import com.lanmelia.autozhtoword.model.VoiceModel;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import org.json.JSONObject;

public class TextToVoiceHelperForWechat {

    /**
     * Maps a part index to the local path of that part's downloaded audio. A failed part leaves no
     * entry, which is how mergeVoice detects failure.
     */
    ConcurrentHashMap<Integer, String> voiceResult = new ConcurrentHashMap<>();
    ConcurrentHashMap<Integer, String> srtResult = new ConcurrentHashMap<>();
    /**
     * This callback receives Boolean false once for each failed part, and a
     * ResultVoiceModel.DataBean on final success.
     */
    private ICallBack completeCallBack;
    private ICallBack startCallBack;
    private ICallBack errorCallBack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Room forbids queries on the main thread by default, which is why both the lookup and the
     * insert run on new threads.
     */
    private final DownloadCacheDao downloadCacheDao = Room.databaseBuilder(MyApplication.myApplication,
                    DownloadCacheDB.class, "downloadCache-db").
            build().downloadCacheDao();
    private final DownloadDao downloadDao = Room.databaseBuilder(MyApplication.myApplication,
            DownloadDB.class, "download-db").
            build().downloadDao();

    /**
     * Counts parts that have finished, successful or not. It is reset only by the public
     * startTextToVoice.
     */
    private int resultTime;
    /**
     * Number of parts in the current run; mergeVoice acts only when resultTime equals it.
     */
    public int totalPartSize;

    /**
     * Formats speed and pitch for the cache key with at most one decimal, for example 1.5 becomes
     * "1.5" and 5.0 becomes "5".
     */
    private final DecimalFormat df = new DecimalFormat("#.#");
    /**
     * Written on the lookup thread and later read on other threads as the cache key prefix.
     */
    private String contentMd5;
    private AudioModel.ListBean audioModel;
     private BaseActivity activity;


    /**
     * Resets the counters and maps for a new run. Both callbacks and the later network replies
     * rely on the fields set here.
     */
    public void startTextToVoice(BaseActivity activity, AudioModel.ListBean audioModel,
                                 ICallBack startCallBack, ICallBack completeCallBack, ICallBack errCallBack) {
        this.completeCallBack = completeCallBack;
        this.startCallBack = startCallBack;
        this.errorCallBack = errCallBack;
        this.audioModel = audioModel;
        this.activity = activity;
        voiceResult.clear();
        srtResult.clear();
        resultTime = 0;
        //缓存二次下载
        new Thread(() -> {
            try {
                // The key text concatenates content, voice name, speed and pitch. Changing any one
                // of them therefore misses the cache.
                String text = String.format("%s%s%s%s", audioModel.getContent(), audioModel.getEn_name(), df.format(audioModel.getSpeed()),
                        df.format(audioModel.getPitch()));
                contentMd5 = DeviceUtil.getContentMD5(text);
                // The "audio" suffix matches the url that insertDownloadDB stores for merged or
                // single-part audio.
                DownloadCache downloadCache = downloadCacheDao.findByUrl(contentMd5 + "audio");
                DeviceUtil.Log("yxhasdfasdf", "startTextToVoice contentMd5=" + contentMd5);
                // If the MD5 cannot be produced, the cache is bypassed and conversion starts.
                if (TextUtils.isEmpty(contentMd5)) {
                    startTextToVoice();
                } else {
                    if (downloadCache != null && !TextUtils.isEmpty(downloadCache.path)) {

                       // A cache hit is delivered with an empty subtitle path, so completeCallBack
                       // stores no srt row.
                       completeCallBack(downloadCache.path,  "",false);


                    } else {
                        startTextToVoice();
                    }
                }
            } catch (Exception e) {
                // An exception during the lookup reaches only the error callback, and only if one
                // was given.
                if (errorCallBack != null) {
                    errorCallBack.callBack(null);
                }
            }
        }).start();
    }

    private void completeCallBack(String voicePath, String srtPath, boolean needCheckXiaoChen) {
        DeviceUtil.Log("yxhasdfasdf", "completeCallBack");
        // Callbacks run on the UI thread regardless of which thread calls this.
        activity.runOnUiThread(() -> {
            try {


                ResultVoiceModel.DataBean dataBean = new ResultVoiceModel.DataBean();
                dataBean.setMp3(voicePath);
                dataBean.setSrt(srtPath);
                completeCallBack.callBack(dataBean);
                if (!TextUtils.isEmpty(dataBean.getSrt())) {
                    // Only a non-empty subtitle path is cached, under the key contentMd5 + "srt".
                    insertDownloadDB(contentMd5, "srt", dataBean.getSrt(), audioModel.getContent());
                }
            } catch (Exception e) {
            }
        });
    }

    private void startTextToVoice() {
        // Stops silently, without calling any callback, once the activity reports it is destroyed.
        if (activity.isActivityDestroy()) {
            return;
        }
        // Part splitting and request dispatch happen on the UI thread. The maps are cleared again
        // here so that a conversion started after a cache miss begins empty.
        activity.runOnUiThread(() -> {
            srtResult.clear();
            voiceResult.clear();
            String content = audioModel.getContent();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            List<String> strings = new ArrayList<>();
            // Only text over 3000 characters is split, with a part size taken from the remote
            // config.
            if (content.length() > 3000) {
                try {
                    strings.addAll(WordHelper.splitTextIntoParts(content, Constants.configModel.getVoicePartSize()));
                } catch (Exception e) {
                    // If splitting throws, the whole text is sent as a single part.
                    strings.add(content);
                }
            } else {
                strings.add(content);
            }

            // Set before any request starts, so mergeVoice compares against the final count.
            totalPartSize = strings.size();
            // The start callback receives the number of parts as an Integer.
            startCallBack.callBack(totalPartSize);
            DeviceUtil.Log("yxhasdfasdf", "content=" + content.length());
            for (int i = 0; i < strings.size(); i++) {
                DeviceUtil.Log("yxhasdfasdf", "text" + i + "=" + strings.get(i).length());
            }
            // All parts are requested together. Each request keeps its index, so results can
            // arrive in any order and still be joined in text order. Ids of 100000 or more use the
            // TTS endpoint; smaller ids use the other endpoint.
            for (int i = 0; i < totalPartSize; i++) {
                if (audioModel.getId() >= 100000) {
                    doTextToVoiceForSoftTTS(i, strings.get(i));
                } else {
                    doTextToVoiceForXunjie(i, strings.get(i));
                }
            }
        });
    }

    private void doTextToVoiceForXunjie(final int position, final String finalContent) {
        if (activity.isActivityDestroy()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The user name is sent Base64-encoded as the device identifier.
            jsonObject.put("deviceId", Base64.encodeToString(MainActivity.userName.getBytes(), Base64.DEFAULT));
            jsonObject.put("voiceContent", finalContent);
            jsonObject.put("voiceFormat", "mp3");
            jsonObject.put("voiceAnchor", audioModel.getEn_name());
            jsonObject.put("voiceVolume", 5);
            // Speed and pitch are scaled down by 10 for this endpoint, for example a speed of 50
            // is sent as 5.0.
            jsonObject.put("voiceSpeechRate", audioModel.getSpeed() / 10f);
            jsonObject.put("voicePitchRate", audioModel.getPitch() / 10f);
            jsonObject.put("voiceSex", audioModel.getSex());
            UMEventHelper.INSTANCE.onEventObject(activity, "text_to_voice_xunjie");
        } catch (Exception e) {           
        }
        HttpUtils.getInstance().requestHttp(activity, "api/textToVoice", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (activity.isActivityDestroy()) {
                        return;
                    }
                    ResultResponseModel<String> responseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {});
                    // The reply data takes one of three forms. A value starting with "http" is a
                    // ready download URL. A value containing "e=" is treated as a failure.
                    // Anything else is a task id that has to be polled.
                    if (responseModel.data.startsWith("http")) {
                        // The first 100 characters of this part become the download's content
                        // label.
                        String content = finalContent.length() > 100 ? finalContent.substring(0, 100) : finalContent;
                        downloadVoiceForXunjie(content, responseModel.data, position, finalContent);
                    } else {
                        if (responseModel.data.contains("e=")) {
                            // A failure signals false and then counts the part in mergeVoice, so
                            // the run can still finish with an error.
                            completeCallBack.callBack(false);
                            mergeVoice();
                        } else {
                            doQueryVoiceTaskById(responseModel.data, position, finalContent);
                        }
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


    private void doQueryVoiceTaskById(String voiceTaskId, int position, String finalContent) {
        if (activity.isActivityDestroy()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", "YOUR_DEVICE_ID");
            jsonObject.put("voiceTaskId", voiceTaskId);
        } catch (Exception e) {}
        HttpUtils.getInstance().requestHttp(activity, "api/queryVoiceTaskById", jsonObject, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (activity.isActivityDestroy()) {
                        return;
                    }
                    ResultResponseModel<String> responseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<String>>() {});
                    // An empty result means the task is not ready yet, so the same query is
                    // retried every 5 seconds.
                    if (TextUtils.isEmpty(responseModel.data)) {
                        handler.postDelayed(() -> doQueryVoiceTaskById(voiceTaskId, position, finalContent), 5000);
                    } else {
                        // Unlike the direct-URL path, this label comes from the first 100
                        // characters of the whole text, not of the part.
                        String content = audioModel.getContent();
                        content = content.length() > 100 ? content.substring(0, 100) : content;
                        downloadVoiceForXunjie(content, responseModel.data, position, finalContent);
                    }
                } catch (Exception e) {
                    completeCallBack.callBack(false);
                    mergeVoice();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Network failures are retried on the same 5-second schedule. Polling ends only
                // when data arrives, the activity is destroyed, or onDestroy removes the pending
                // posts.
                handler.postDelayed(() -> doQueryVoiceTaskById(voiceTaskId, position, finalContent), 5000);
            }
        });
    }

    private void downloadVoiceForXunjie(String content, String responseData, int position, String finalContent) {
        // On success the local file path is stored under this part's index. On failure false is
        // signalled. Either way the part is counted once.
        DownloadCacheUtils.download(activity, "音频", content, responseData, "audio", o -> {
            if (activity.isActivityDestroy()) {
                return;
            }
            voiceResult.put(position, (String) o);
            DeviceUtil.Log("yxhasdfasdf", "position=" + position + " voicePath=" + o);
            mergeVoice();
        }, o1 -> {
            if (activity.isActivityDestroy()) {
                return;
            }
            completeCallBack.callBack(false);
            mergeVoice();
        });
    }

    private void doTextToVoiceForSoftTTS(final int position, final String finalContent) {
        if (activity.isActivityDestroy()) {
            return;
        }
        // The part text is reformatted with line breaks before sending; an empty result stops this
        // part with a toast.
        String text = DeviceUtil.insertLineBreaks(finalContent);
        if (TextUtils.isEmpty(text)) {
            DeviceUtil.showCustomToast(activity, "内容不能为空");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("voiceContent", text);
            jsonObject.put("voiceAnchor", audioModel.getEn_name());
            // Speed and pitch are sent unscaled here, unlike the /10 values used by the other
            // endpoint.
            jsonObject.put("voiceSpeechRate", audioModel.getSpeed());
            jsonObject.put("voicePitchRate", audioModel.getPitch());
            jsonObject.put("voiceId", audioModel.getId());
            jsonObject.put("voiceSex", audioModel.getSex());
            UMEventHelper.INSTANCE.onEventObject(activity, "text_to_voice_microsoft");
        } catch (Exception e) {
        }
        HttpUtils.getInstance().requestHttp(activity, null, "api/tts/textToVoice", jsonObject, true, false, false, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (activity.isActivityDestroy()) {
                        return;
                    }
                    ResultResponseModel<VoiceModel> resultResponseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<VoiceModel>>() {});
                    VoiceModel voiceModel = resultResponseModel.data;
                    // Only code 200 leads to a download; any other code counts as a failed part.
                    if (voiceModel.getCode() == 200) {
                        try {
                            String content = text.length() > 100 ? text.substring(0, 100) : text;
                            DownloadCacheUtils.download(activity, "音频", content, voiceModel.getVoicePath(), "audio", o -> {
                                if (activity.isActivityDestroy()) {
                                    return;
                                }
                                voiceResult.put(position, (String) o);
                                DeviceUtil.Log("yxhasdfasdf", "position=" + position + " voicePath=" + o);
                                mergeVoice();
                            }, o -> {
                                if (activity.isActivityDestroy()) {
                                    return;
                                }
                                completeCallBack.callBack(false);
                                mergeVoice();
                            });
                        } catch (Exception e) {
                            completeCallBack.callBack(false);
                            mergeVoice();
                        }
                    } else {
                        completeCallBack.callBack(false);
                        mergeVoice();
                    }
                } catch (Exception e) {
                    // Here the part is counted before false is signalled. The count still rises by
                    // exactly one for this part.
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
     * Called once per part whether it succeeded or failed. When the count reaches the total, every
     * part must have a path, or the error callback fires; for example, 3 parts with 2 paths means
     * error. Several parts are joined in text order, and the joined file is delivered and cached.
     */
    public void mergeVoice() {
        // The count rises even after the activity is destroyed, but no further work is done in
        // that case.
        resultTime++;
        if (activity.isActivityDestroy()) {
            return;
        }
        // Only the call that completes the last part does anything; earlier calls just count.
        if (resultTime == totalPartSize) {
            // Keys are part indices from 0 to totalPartSize-1, so a size equal to the total means
            // every part has a path.
            if (voiceResult.isEmpty() || totalPartSize != voiceResult.size()) {
                if (errorCallBack != null)
                    errorCallBack.callBack(null);
                ProgressLoadingUtils.hideProgress(activity);
                return;
            }
            // A single part needs no joining; its downloaded file is delivered and cached as is.
            if (totalPartSize == 1) {
                completeCallBack(voiceResult.get(0),"",false);
                insertDownloadDB(contentMd5, "audio", voiceResult.get(0), audioModel.getContent());
                return;
            }
            // ffmpeg's concat demuxer reads the input files from this list. Any previous list file
            // is removed so the list is rebuilt from this run's parts.
            String concatFilePath = DeviceUtil.getVoiceFile(activity, "", "MergePicture").getPath() + "/" + "concat_wechat.txt";
            File file = new File(concatFilePath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            // Indices run from 0 upward, so the list and the merged audio follow the text order.
            for (int i = 0; i < voiceResult.size(); i++) {
                DeviceUtil.writeFile(voiceResult.get(i), concatFilePath);
            }
            // A timestamp down to milliseconds gives each merged file its own name.
            String mergeVoicePath = DeviceUtil.getVoiceFile(activity, "", "Voice").getPath() + "/" + DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp3";
            // -f concat reads the list, -safe 0 permits absolute paths in it, -c copy joins the
            // streams without re-encoding, and -y overwrites an existing output.
            String[] commands = {"ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", concatFilePath, "-c", "copy", mergeVoicePath};
            RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    // The merged file is delivered and then cached under the same "audio" key that
                    // startTextToVoice looks up.
                    if (activity.isActivityDestroy()) return;
                    completeCallBack(mergeVoicePath, "", false);
                    insertDownloadDB(contentMd5, "audio", mergeVoicePath, audioModel.getContent());
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(String message) {
                    // A failed merge reports only an error and hides the progress dialog; the part
                    // files are left in place.
                    if (activity.isActivityDestroy()) return;
                    if (errorCallBack != null) {
                        errorCallBack.callBack(null);
                    }
                    ProgressLoadingUtils.hideProgress(activity);
                }
            });
        }
    }

    /**
     * Runs on a new thread because of Room's main-thread rule. The row's url is contentMd5 + type,
     * the same form that startTextToVoice queries.
     */
    private void insertDownloadDB(String contentMd5, String audio, String finalOutPath, String content) {
        new Thread(() -> {
            try {
                DeviceUtil.Log("yxhasdfasdf", "insertDownloadDB contentMd5=" + TextToVoiceHelperForWechat.this.contentMd5);
                // Deduplicates by file path, so delivering the same file twice adds only one row.
                DownloadCache downloadCache = downloadCacheDao.findByPath(finalOutPath);
                if (downloadCache == null || TextUtils.isEmpty(downloadCache.path)) {
                    String url = contentMd5 + audio;
                    File file = new File(finalOutPath);
                    // Nothing is stored when the output file is missing, so no cache entry can
                    // point to a file that is not on disk.
                    if (file.exists() && file.isFile()) {
                        DownloadCache downloadDB = new DownloadCache();
                        downloadDB.path = finalOutPath;
                        downloadDB.name = file.getName();
                        downloadDB.content = content;
                        downloadDB.type = audio;
                        downloadDB.url = url;
                        if (file.exists() && file.isFile()) {
                            downloadDB.size = file.length();
                        }
                        downloadCacheDao.insertDownloadCache(downloadDB);
                    }
                }
            } catch (Exception e) {
            }
        }).start();
    }

    

  

    /**
     * Removes every pending post on the handler, which stops any retries of doQueryVoiceTaskById
     * that are still waiting.
     */
    public void onDestroy() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
