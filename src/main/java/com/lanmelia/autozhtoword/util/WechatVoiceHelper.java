/*
 * Exports a chat mock-up as a voiced video in three stages chained through callbacks. voiceNext
 * synthesizes one message at a time and collects the mp3 paths, captureNext scrolls the
 * RecyclerView to each voiced message and saves a JPEG of the WechatView, and mergeVideo writes
 * ffmpeg concat lists, runs RxFFmpeg and hands the mp4 path to the callback. The singleton holds
 * the run's state: the activity, a stop flag and three lists in message order, which
 * startExportVideo resets. The progress bar covers 0–50 for voicing, 50–75 for capture and 75–100
 * for encoding. A failure or onDestroy sets isDestroy, and the voice, capture and finish steps
 * then return early.
 */
package com.lanmelia.autozhtoword.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.ResultVoiceModel;
import com.lanmelia.autozhtoword.model.VoiceModel;
import com.lanmelia.autozhtoword.model.WechatContentCacheModel;
import com.lanmelia.autozhtoword.model.WechatContentModel;
import com.lanmelia.autozhtoword.view.WechatView;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 聊天对话配音导出：each message is voiced with its speaker's voice (TextToVoiceHelperForWechat),
 * the chat is scrolled to that message and captured, and ffmpeg joins the pictures, each shown
 * for the length of its voice, with the voices into one mp4.
 */
public class WechatVoiceHelper {

    /**
     * The sentence spoken when a voice is previewed in doTextToVoiceForSoftTTS.
     */
    private static final String SAMPLE_TEXT = "大家好，欢迎试听我的声音。";

    private WechatVoiceHelper() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, with class
     * initialization making that thread-safe.
     */
    private static class SingletonHolder {
        private static final WechatVoiceHelper INSTANCE = new WechatVoiceHelper();
    }

    public static WechatVoiceHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TextToVoiceHelperForWechat textToVoiceHelper;
    private BaseActivity mActivity;
    private boolean isDestroy;
    /**
     * Chat-list indexes of the messages to voice; voicePaths and picturePaths fill in the same
     * order, so entry i of each belongs to positions.get(i).
     */
    private final List<Integer> positions = new ArrayList<>();
    private final List<String> voicePaths = new ArrayList<>();
    private final List<String> picturePaths = new ArrayList<>();

    public void startExportVideo(BaseActivity activity, RecyclerView recyclerView, WechatView wechatView, ICallBack callBack) {
        mActivity = activity;
        isDestroy = false;
        positions.clear();
        voicePaths.clear();
        picturePaths.clear();
        // Types 0, 1 and 2 are the ones getVoiceModel maps to speakers; any other type, and
        // messages whose content is blank after trimming, are left out of the video.
        List<WechatContentModel> list = WechatView.wechatModel.getList();
        for (int i = 0; i < list.size(); i++) {
            WechatContentModel model = list.get(i);
            int type = model.getType();
            if ((type == 0 || type == 1 || type == 2) && !TextUtils.isEmpty(model.getContent()) && !TextUtils.isEmpty(model.getContent().trim())) {
                positions.add(i);
            }
        }
        if (positions.isEmpty()) {
            DeviceUtil.showCustomToast(activity, "没有需要配音的对话内容");
            return;
        }
        // A new synthesizer for each export; onDestroy is what shuts it down.
        textToVoiceHelper = new TextToVoiceHelperForWechat();
        ProgressLoadingUtils.showProgress(activity, "对话配音中，请稍后...", false, true);
        voiceNext(0, recyclerView, wechatView, callBack);
    }

    private boolean isStop() {
        // True after a failure or onDestroy, or once the activity is gone, so late callbacks do
        // nothing.
        return isDestroy || mActivity == null || mActivity.isActivityDestroy();
    }

    /**
     * 逐条配音，全部完成后开始截图
     */
    private void voiceNext(int index, RecyclerView recyclerView, WechatView wechatView, ICallBack callBack) {
        if (isStop()) {
            return;
        }
        // Past the last message voicing is done, and capture starts from index 0.
        if (index >= positions.size()) {
            ProgressLoadingUtils.changeProgressTip("视频画面生成中，请稍后...");
            captureNext(0, recyclerView, wechatView, callBack);
            return;
        }
        // Voicing fills the first half of the bar: with 4 messages, indexes 0 to 3 show 0, 12, 25
        // and 37.
        ProgressLoadingUtils.setProgress(mActivity, index * 50 / positions.size());
        WechatContentModel model = WechatView.wechatModel.getList().get(positions.get(index));
        AudioModel.ListBean audioModel = getVoiceModel(model);
        // The first (progress) callback is ignored; the next message is started only from the
        // result callback, so messages are synthesized one after another.
        textToVoiceHelper.startTextToVoice(mActivity, audioModel, o -> {
        }, result -> {
            if (isStop()) {
                return;
            }
            // A part that failed hands over Boolean false; the error callback follows.
            if (result instanceof ResultVoiceModel.DataBean) {
                // The mp3 is used only if it exists on disk; adding it before recursing keeps
                // voicePaths aligned with positions.
                String mp3 = ((ResultVoiceModel.DataBean) result).getMp3();
                if (FileUtils.hasExistsAndFile(mp3)) {
                    voicePaths.add(mp3);
                    voiceNext(index + 1, recyclerView, wechatView, callBack);
                } else {
                    failure("配音失败，请修改内容后重试");
                }
            }
        }, error -> failure("配音失败，请修改内容后重试"));
    }

    /**
     * UI work is posted to the activity's thread, so worker-thread callbacks can call this;
     * setting isDestroy makes isStop true for the steps still pending.
     */
    private void failure(String tip) {
        if (mActivity == null) {
            return;
        }
        BaseActivity activity = mActivity;
        activity.runOnUiThread(() -> {
            ProgressLoadingUtils.hideProgress(activity);
            DeviceUtil.showCustomToast(activity, tip);
        });
        isDestroy = true;
    }

    /**
     * 滚动到第 index 条对话后截图
     */
    private void captureNext(int index, RecyclerView recyclerView, WechatView wechatView, ICallBack callBack) {
        if (isStop()) {
            return;
        }
        if (index >= positions.size()) {
            mergeVideo(callBack);
            return;
        }
        // Capture fills 50–75: with 4 messages the bar shows 50, 56, 62 and 68.
        ProgressLoadingUtils.setProgress(mActivity, 50 + index * 25 / positions.size());
        int position = positions.get(index);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // 当前对话显示在画面底部，之前的对话在其上方
            if (manager.findLastCompletelyVisibleItemPosition() < position) {
                recyclerView.scrollToPosition(position);
            }
        } else {
            recyclerView.scrollToPosition(position);
        }
        // The 300 ms delay gives the RecyclerView time to lay out after scrolling before the view
        // is drawn into a bitmap; each capture schedules the next one, so frames are taken in
        // order.
        recyclerView.postDelayed(() -> {
            if (isStop()) {
                return;
            }
            try {
                Bitmap bitmap = DeviceUtil.convertViewToBitmap(wechatView);
                File dir = DeviceUtil.getVoiceFile(mActivity, "wechat_voice", "MergePicture");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Frames are named by their index in positions: 0.jpg, 1.jpg and so on.
                String path = dir.getPath() + "/" + index + ".jpg";
                long size = DeviceUtil.compressFile2(bitmap, path);
                // A size of zero or less from the compressor is treated as a failed write.
                if (size <= 0) {
                    failure("视频画面生成失败");
                    return;
                }
                picturePaths.add(path);
                captureNext(index + 1, recyclerView, wechatView, callBack);
            } catch (Exception e) {
                failure("视频画面生成失败");
            }
        }, 300);
    }

    private void mergeVideo(ICallBack callBack) {
        try {
            ProgressLoadingUtils.changeProgressTip("视频合成中，请稍后...");
            File dir = DeviceUtil.getVoiceFile(mActivity, "wechat_voice", "MergePicture");
            // Both lists sit next to the frames; "-safe 0" lets the concat demuxer accept the
            // absolute paths written into them.
            String pictureList = dir.getPath() + "/picture_list.txt";
            String voiceList = dir.getPath() + "/voice_list.txt";
            writeText(pictureList, getPictureConcat(picturePaths, voicePaths));
            StringBuilder voices = new StringBuilder();
            for (String voicePath : voicePaths) {
                // One "file '...'" line per mp3, in the same order as the frames.
                voices.append("file '").append(voicePath).append("'\n");
            }
            writeText(voiceList, voices.toString());
            // The output name carries the current time to the millisecond, so each export writes a
            // new file.
            String outPath = DeviceUtil.getVoiceFile(mActivity, "", "MergePicture").getPath() + "/"
                    + DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + "_wechat_voice.mp4";
            // Input 0 is the picture sequence and input 1 the joined audio; -map takes video from
            // the first and audio from the second. The scale filter rounds width and height down
            // to even numbers, as yuv420p needs, and frames are written at 25 fps with AAC audio.
            String cmd = "ffmpeg -y -f concat -safe 0 -i " + pictureList
                    + " -f concat -safe 0 -i " + voiceList
                    + " -map 0:v -map 1:a -vf scale=trunc(iw/2)*2:trunc(ih/2)*2,format=yuv420p -r 25 -c:a aac "
                    + outPath;
            DeviceUtil.writeCrashLogFile(mActivity, "WechatVoiceHelper cmd=" + cmd);
            BaseActivity activity = mActivity;
            // The command is split on single spaces, so any space inside a path would split it
            // into two arguments.
            RxFFmpegInvoke.getInstance().runCommandRxJava(cmd.split(" ")).subscribe(new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    if (isStop()) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        ProgressLoadingUtils.hideProgress(activity);
                        // The callback gets the mp4 path only when the file exists.
                        if (FileUtils.hasExistsAndFileWithToast(outPath)) {
                            callBack.callBack(outPath);
                        }
                    });
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    if (isStop()) {
                        return;
                    }
                    // Encoding fills 75–100: ffmpeg progress is clamped to 0–100 and divided by 4,
                    // so 60 becomes 90.
                    int percent = 75 + Math.max(0, Math.min(progress, 100)) / 4;
                    activity.runOnUiThread(() -> ProgressLoadingUtils.setProgress(activity, percent));
                }

                @Override
                public void onCancel() {
                    // Cancel only hides the progress and leaves isDestroy as it was.
                    activity.runOnUiThread(() -> ProgressLoadingUtils.hideProgress(activity));
                }

                @Override
                public void onError(String message) {
                    failure("视频合成失败");
                }
            });
        } catch (Exception e) {
            failure("视频合成失败");
        }
    }

    /**
     * ffmpeg concat list of the pictures, each lasting as long as its voice. The last picture is
     * listed again, because the demuxer ignores the duration of the final entry.
     */
    private static String getPictureConcat(List<String> pictures, List<String> voices) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pictures.size(); i++) {
            // Needs at least as many voices as pictures; both lists grow one per entry in
            // positions.
            double duration = DeviceUtil.getMediaDuration(voices.get(i));
            if (duration <= 0) {
                // e.g. a 2.4 s mp3 gives "duration 2.400"; a reported length of zero or less
                // becomes 1 s, and Locale.US keeps the dot that ffmpeg expects.
                duration = 1;
            }
            sb.append("file '").append(pictures.get(i)).append("'\n");
            sb.append(String.format(Locale.US, "duration %.3f\n", duration));
        }
        if (!pictures.isEmpty()) {
            sb.append("file '").append(pictures.get(pictures.size() - 1)).append("'\n");
        }
        return sb.toString();
    }

    private static void writeText(String path, String text) throws Exception {
        // append is false, so each export replaces the old list file.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path, false), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }

    /**
     * 对话说话人的配音：旁白、右边主角色、左边副角色或其他角色。未选择配音（id 0）时用默认音色。
     */
    private static AudioModel.ListBean getVoiceModel(WechatContentModel model) {
        // Type 2 uses the aside voice, type 1 the right-hand voice, and any other type the
        // left-hand voice, unless the message has a left role type other than 0 with an entry in
        // getRoleModels, whose settings then apply; the first matching role is used.
        WechatContentCacheModel cache = WechatView.wechatModel;
        int voiceId;
        String enName;
        int speed;
        int pitch;
        if (model.getType() == 2) {
            voiceId = cache.getAsideVoiceId();
            enName = cache.getAsideVoiceEnName();
            speed = cache.getAsideVoiceSpeed();
            pitch = cache.getAsideVoicePitch();
        } else if (model.getType() == 1) {
            voiceId = cache.getRightVoiceId();
            enName = cache.getRightVoiceEnName();
            speed = cache.getRightVoiceSpeed();
            pitch = cache.getRightVoicePitch();
        } else {
            voiceId = cache.getLeftVoiceId();
            enName = cache.getLeftVoiceEnName();
            speed = cache.getLeftVoiceSpeed();
            pitch = cache.getLeftVoicePitch();
            if (model.getLeftRoleType() != 0) {
                for (WechatContentCacheModel.RoleModel roleModel : cache.getRoleModels()) {
                    if (roleModel.getLeftRoleType() == model.getLeftRoleType()) {
                        voiceId = roleModel.getVoiceId();
                        enName = roleModel.getVoiceEnName();
                        speed = roleModel.getVoiceSpeed();
                        pitch = roleModel.getVoicePitch();
                        break;
                    }
                }
            }
        }
        AudioModel.ListBean audioModel = new AudioModel.ListBean();
        // When no voice is chosen or the id isn't in the catalogue, ResourceManager.audioModel
        // supplies names and sex.
        AudioModel.ListBean catalogue = findVoice(voiceId);
        if (voiceId == 0 || catalogue == null) {
            catalogue = ResourceManager.audioModel;
        }
        // Id and English name come from the catalogue entry only when no voice is set or the
        // stored name is empty; speed and pitch are taken from the speaker settings in every case.
        if (voiceId == 0 || TextUtils.isEmpty(enName)) {
            voiceId = catalogue.getId();
            enName = catalogue.getEn_name();
        }
        audioModel.setId(voiceId);
        audioModel.setEn_name(enName);
        audioModel.setNames(catalogue.getNames());
        audioModel.setSex(catalogue.getSex());
        audioModel.setSpeed(speed);
        audioModel.setPitch(pitch);
        audioModel.setContent(model.getContent());
        return audioModel;
    }

    private static AudioModel.ListBean findVoice(int voiceId) {
        // Linear search over all groups, first match wins; groups with a null list are skipped.
        for (AudioModel group : ResourceManager.audioModels) {
            if (group.getList() == null) {
                continue;
            }
            for (AudioModel.ListBean bean : group.getList()) {
                if (bean.getId() == voiceId) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * 试听：用该音色合成一句示例语音后播放
     */
    public static void doTextToVoiceForSoftTTS(BaseActivity activity, String voiceEnName, String voiceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            int id = 0;
            try {
                // A non-numeric id leaves 0, and findVoice then looks up id 0; if nothing matches,
                // voiceSex is sent as 0.
                id = Integer.parseInt(voiceId);
            } catch (Exception ignored) {
            }
            AudioModel.ListBean catalogue = findVoice(id);
            jsonObject.put("voiceContent", SAMPLE_TEXT);
            jsonObject.put("voiceAnchor", voiceEnName);
            jsonObject.put("voiceSpeechRate", 50);
            jsonObject.put("voicePitchRate", 50);
            jsonObject.put("voiceId", id);
            jsonObject.put("voiceSex", catalogue == null ? 0 : catalogue.getSex());
        } catch (Exception ignored) {
        }
        ProgressLoadingUtils.showProgress(activity, "试听音频生成中...");
        // The request is sent even if building the JSON stopped partway, with whatever fields were
        // put by then.
        HttpUtils.getInstance().requestHttp(activity, null, "api/tts/textToVoice", jsonObject, true, false, true, new HttpUtils.IHttpResult() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (activity.isActivityDestroy()) {
                        return;
                    }
                    ResultResponseModel<VoiceModel> responseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<VoiceModel>>() {
                    });
                    VoiceModel voiceModel = responseModel.data;
                    // Playback needs code 200 inside data and a non-empty voice path; anything
                    // else, including a parse error, shows the same toast.
                    if (voiceModel != null && voiceModel.getCode() == 200 && !TextUtils.isEmpty(voiceModel.getVoicePath())) {
                        AudioPlayInstance.getInstance().playAudio(voiceModel.getVoicePath());
                    } else {
                        DeviceUtil.showCustomToast(activity, "试听失败，请稍后重试");
                    }
                } catch (Exception e) {
                    DeviceUtil.showCustomToast(activity, "试听失败，请稍后重试");
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (!activity.isActivityDestroy()) {
                    DeviceUtil.showCustomToast(activity, "试听失败，请稍后重试");
                }
            }
        });
    }

    public void onDestroy() {
        // The voice, capture and finish steps see isStop as true from here on; the synthesizer is
        // shut down and the activity reference dropped.
        isDestroy = true;
        if (textToVoiceHelper != null) {
            textToVoiceHelper.onDestroy();
            textToVoiceHelper = null;
        }
        mActivity = null;
    }
}
