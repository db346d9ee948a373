/*
 * Drives a text-to-speech screen: the user types or pastes text, picks a voice and sets volume,
 * speed and pitch sliders, then previews or generates audio through TextToVoiceHelper after a
 * credits check. Slider values, the draft text and the chosen voice are kept in SharedPreferences.
 * On success the result is routed one of two ways: for marketing-entry launches the subtitles go
 * into the sticker cache and the screen closes; otherwise the mp3 is merged with a background
 * video through FFmpeg and both files are copied to the album. Two chained AsyncTasks load saved
 * favourites from Room, mark them in the shared voice list, then refresh the voice header via
 * showAuthor.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.room.Room;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.db.CollectVoiceDB;
import com.lanmelia.autozhtoword.db.CollectVoiceDao;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.model.CollectVoice;
import com.lanmelia.autozhtoword.model.ContentEvent;
import com.lanmelia.autozhtoword.model.RefreshCreditsEvent;
import com.lanmelia.autozhtoword.model.ResultVoiceModel;
import com.lanmelia.autozhtoword.model.ViewChangeEvent;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.AssetUtils;
import com.lanmelia.autozhtoword.util.AudioPlayInstance;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.DownloadUtils;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.util.TextToVoiceHelper;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.VoiceToTextUtils;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.lanmelia.autozhtoword.view.PasteEditText;
import com.xiaopo.flying.sticker.StickerCacheHelper;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TextToVoiceNewActivity extends ProgressBaseActivity {
    /**
     * Main-thread handler that only runs the countdown; cancelCountDown clears every pending
     * message on it, so it must not be reused for other posts.
     */
    private final Handler handler = new Handler();
    /**
     * Read once from the loaded config when the activity is constructed; it bounds both the
     * generate check and the truncation in handleContentCount.
     */
    private final int MAX_LIMIT_SIZE = Constants.configModel.getVoiceMaxSize();// 最大限制输入的字数
    private PasteEditText et_content;
    private TextView tv_name;
    private TextView tv_desc;
    private TextView tv_time;
    private TextView tv_length;
    private TextView tv_jinpai;
    /**
     * Seconds left on the generation countdown, reset to 300 on each start and shown in tv_time.
     */
    private int secondTime = 300;
    private TextView tv_voice_volume;
    private SeekBar sb_voice_volume;
    /**
     * Raw SeekBar progress values; 50 displays as 1.0, so 60 shows "1.2". Speed and pitch are
     * copied into the request model as these raw numbers.
     */
    private int volumeProgress;
    private TextView tv_voice_speed;
    private SeekBar sb_voice_speed;
    private int speedPrgress;
    private TextView tv_voice_pitch;
    private SeekBar sb_voice_pitch;
    private int pitchPrgress;
    private static final String TEXT_VOICE = "TEXT_VOICE";
    private ImageView iv_author;
    /**
     * Currently selected voice, rebuilt from the JSON stored under the prefix key each time
     * showAuthor runs; it stays null until one is stored, and every action button does nothing
     * while it is null.
     */
    private AudioModel.ListBean currentAudioModel;
    private CollectVoiceDao collectVoiceDao;
    private boolean fromMarket;
    private boolean fromWechat;
    private boolean fromMixture;
    private DecimalFormat df;
    /**
     * Mp3 path kept in a field because the FFmpeg completion callback in mergeCompleteSaveToAlbum
     * reads it later to copy the audio file.
     */
    private String voicePath;

    @Override
    protected void initData() {
        isShowResultDialog = false;
        // Keys are TEXT_VOICE plus a suffix, which matches the name and prefix pairs passed to
        // saveSharedPreferences in the slider listeners. Defaults are 50, 60 and 50, the same
        // values the reset button restores.
        volumeProgress = sharedPreferences.getInt(TEXT_VOICE + "_voice_volume_new", 50);
        speedPrgress = sharedPreferences.getInt(TEXT_VOICE + "_voice_speed_new", 60);
        pitchPrgress = sharedPreferences.getInt(TEXT_VOICE + "_voice_pitch_new", 50);
        // Room database for favourite voices; only its DAO is kept, and it is queried off the main
        // thread by GetCollectVoiceAsyncTask.
        CollectVoiceDB db
                = Room.databaseBuilder(this,
                        CollectVoiceDB.class, "collectVoice-db")
                .build();
        collectVoiceDao = db.collectVoiceDao();
        ResourceManager.getInstance().initAudioResource();
    }

    @Override
    public void setData() {
        // Needs the sliders bound by initView. Setting progress fires the listeners, which refresh
        // the 0.0 to 2.0 style labels and save the value again.
        sb_voice_volume.setProgress(volumeProgress);
        sb_voice_speed.setProgress(speedPrgress);
        sb_voice_pitch.setProgress(pitchPrgress);
        // Marketing launches take their text from the intent in initView, so the saved draft is
        // restored only for other launches; onDestroy mirrors this by saving only when not
        // fromMarket.
        if (!fromMarket) {
            String content = sharedPreferences.getString(TEXT_VOICE + "_content", "");
            if (!TextUtils.isEmpty(content)) {
                et_content.setText(content);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_text_to_voice_new;
    }

    @Override
    protected void initView() {
        // One optional decimal digit: 33/50 = 0.66 shows "0.7", and 50/50 shows "1".
        df = new DecimalFormat("#.#");
        fromMarket = getIntent().getBooleanExtra("fromMarket", false);
        fromWechat = getIntent().getBooleanExtra("fromWechat", false);
        fromMixture = getIntent().getBooleanExtra("fromMixture", false);
        tv_title.setText("文字合成语音");
        iv_author = findViewById(R.id.iv_author);
        tv_name = findViewById(R.id.tv_name);
        tv_desc = findViewById(R.id.tv_desc);
        tv_time = findViewById(R.id.tv_time);
        tv_length = findViewById(R.id.tv_length);
        tv_jinpai = findViewById(R.id.tv_jinpai);
        tv_right.setText("生成记录");
        tv_right.setVisibility(View.VISIBLE);
        LinearLayout tv_edit_layout = findViewById(R.id.tv_edit_layout);
        LinearLayout tv_clear_layout = findViewById(R.id.tv_clear_layout);
        LinearLayout tv_listener_layout = findViewById(R.id.tv_listener_layout);
        RelativeLayout rl_reset = findViewById(R.id.rl_reset);
        LinearLayout tv_word_to_voice_layout = findViewById(R.id.tv_word_to_voice_layout);
        et_content = findViewById(R.id.et_content);
        // 粘贴文字
        LinearLayout tv_paste_layout = findViewById(R.id.tv_paste_layout);
        tv_voice_volume = findViewById(R.id.tv_voice_volume);
        sb_voice_volume = findViewById(R.id.sb_voice_volume);
        tv_voice_speed = findViewById(R.id.tv_voice_speed);
        sb_voice_speed = findViewById(R.id.sb_voice_speed);
        tv_voice_pitch = findViewById(R.id.tv_voice_pitch);
        sb_voice_pitch = findViewById(R.id.sb_voice_pitch);
        // Resetting goes through setProgress, so the listeners also persist the defaults and
        // update the labels.
        rl_reset.setOnClickListener(view -> {
            sb_voice_volume.setProgress(50);
            sb_voice_speed.setProgress(60);
            sb_voice_pitch.setProgress(50);
        });
        LinearLayout ll_change_voice_layout = findViewById(R.id.ll_change_voice_layout);
        tv_right.setOnClickListener(view -> {
            startActivity(new Intent(TextToVoiceNewActivity.this, DownloadTaskActivity.class));
        });
        // Forwards the entry flags, the current voice id and the prefix so the chooser can work on
        // the same preference prefix that showAuthor reads in onResume.
        ll_change_voice_layout.setOnClickListener(view -> {
            Intent intent = new Intent(TextToVoiceNewActivity.this, VoiceChooseActivity.class);
            intent.putExtra("fromMarket", fromMarket);
            intent.putExtra("fromWechat", fromWechat);
            intent.putExtra("fromMixture", fromMixture);
            if (currentAudioModel != null) {
                intent.putExtra("voiceId", currentAudioModel.getId());
            }
            intent.putExtra("prefix", getPrefixStr());
            startActivity(intent);
        });
        tv_clear_layout.setOnClickListener(view -> {
            et_content.setText("");
        });
        // Full-screen editing; the edited text can come back through onContentEvent, which
        // replaces et_content.
        tv_edit_layout.setOnClickListener(view -> {
            Intent intent = new Intent(this, EditContentActivity.class);
            intent.putExtra("content", et_content.getText().toString().trim());
            intent.putExtra("isFromTextToVoice", true);
            startActivity(intent);
        });
        sb_voice_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change is saved immediately, so the last position survives even without
                // onDestroy running.
                volumeProgress = progress;
                saveSharedPreferences("voice_volume_new", TEXT_VOICE, volumeProgress);
                setVoiceVolume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sb_voice_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedPrgress = progress;
                saveSharedPreferences("voice_speed_new", TEXT_VOICE, speedPrgress);
                setVoiceSpeed();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sb_voice_pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pitchPrgress = progress;
                saveSharedPreferences("voice_pitch_new", TEXT_VOICE, pitchPrgress);
                setVoicePitch();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        tv_listener_layout.setOnClickListener(view -> {
            if (null != currentAudioModel) {
                // Default voices (id below 100000) and an empty text box both play the voice's
                // bundled sample clip without any request; otherwise a real preview is synthesized
                // via startTextToVoice(true), which goes through the credits check.
                if (TextUtils.isEmpty(et_content.getText().toString().trim()) || currentAudioModel.getId() < 100000) {
                    AudioPlayInstance.getInstance().playAudio(currentAudioModel.getTest_audition());
                } else {// 试听
                    startTextToVoice(true);
                }
                // 点击试听
                UMEventHelper.INSTANCE.onEventObject(this, "voice_listen_try");
            }
        });
        tv_paste_layout.setOnClickListener(view -> {
            String clipContent = DeviceUtil.getClipboardContent(this);
            et_content.setText(clipContent.trim());
        });
        et_content.setOnPasteCallback(() -> {
            String resultStr = et_content.getText().toString().trim();
            // Strips all whitespace, tabs and line breaks, then full-width U+3000 spaces, so
            // pasted text reaches the synthesizer as one run of characters.
            resultStr = resultStr.replaceAll("\\s*|\t|\r|\n", "");
            resultStr = resultStr.replaceAll("\u3000", "");
            resultStr = resultStr.trim();
            et_content.setText(resultStr);
        });

        tv_word_to_voice_layout.setOnClickListener(view -> {
            try {
                // The check order is: permission dialog, voice selected, non-empty text, length
                // within the limit, then a rewarded ad whose callback finally starts generation.
                // Any exception thrown while setting this up is swallowed.
                WordHelper.showPermissionDialog(TextToVoiceNewActivity.this, "用于保存音频文件到相册", has -> {
                    if (null != currentAudioModel) {
                        // 开始文字转语音
                        String requestContent = et_content.getText().toString().trim();
                        if (TextUtils.isEmpty(requestContent)) {
                            DeviceUtil.showCustomToast(TextToVoiceNewActivity.this, "内容不能为空");
                            return;
                        }
                        // Example: with a limit of 2000, a text of 2001 characters is rejected
                        // with a toast before any ad or request.
                        if (requestContent.length() > MAX_LIMIT_SIZE) {
                            DeviceUtil.showCustomToast(TextToVoiceNewActivity.this, String.format("字数不能超过%s字", MAX_LIMIT_SIZE));
                            return;
                        }
                        AdHelper.loadRewardAd(this, ad -> {
                                    // 开始文字转语音
                                    startTextToVoice(false);
                                }
                        );
                    }
                });
            } catch (Exception ignored) {
            }
        });
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                handleContentCount();
                // Shows used and allowed counts, such as "字数:120/2000"; it runs after
                // handleContentCount, so a truncated text is counted after truncation.
                tv_length.setText(String.format("字数:%s/%s", et_content.getText().toString().length(), MAX_LIMIT_SIZE));
            }
        });
        // Runs once before any listener-driven change to apply the limit to whatever text is
        // present at start-up.
        handleContentCount();
        // Marketing entry hides the history button, retitles the screen and preloads the intent's
        // content, which afterwards goes through the text watcher like typed input.
        if (fromMarket) {
            tv_right.setVisibility(View.GONE);
            tv_title.setText("营销号音频生成");
            String content = getIntent().getStringExtra("content");
            if (!TextUtils.isEmpty(content)) {
                et_content.setText(content);
            }
        }
        // Starts the chain that loads favourites and then marks them in the voice list; both tasks
        // run on the thread pool so the Room query stays off the main thread.
        new GetCollectVoiceAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // 点击音色
        UMEventHelper.INSTANCE.onEventObject(this, "click_voice");
    }

    /**
     * Caller must ensure currentAudioModel is non-null; both callers check it. The request
     * parameters travel inside the model object itself, not as separate arguments.
     */
    private void startTextToVoice(boolean isTest) {
        String requestContent = et_content.getText().toString().trim();
        currentAudioModel.setSpeed(speedPrgress);
        currentAudioModel.setPitch(pitchPrgress);
        currentAudioModel.setContent(requestContent);
        // The synthesis request is sent only from the credits callback, so nothing is requested if
        // that call never reports back.
        HttpUtils.getInstance().getUserCredits(this, currentAudioModel, isTest,
                credits -> startTextToVoiceRequest(isTest));
    }

    private void startTextToVoiceRequest(boolean isTest) {
        // Three callbacks: the first starts the 300-second countdown once configuration succeeds,
        // the second handles the result, and the third stops the countdown and shows a failure
        // toast.
        TextToVoiceHelper.getInstance().startTextToVoice(TextToVoiceNewActivity.this, isTest, fromMarket, fromMarket, true, currentAudioModel,
                (configResultData -> {
                    // 开始计时器
                    startCountDown();
                }), (resultData -> {
                    // Results of any other type are ignored, but the countdown below is still
                    // cancelled.
                    if (resultData instanceof ResultVoiceModel.DataBean) {
                        ResultVoiceModel.DataBean resultDataBean = (ResultVoiceModel.DataBean) resultData;
                        // 更新剩余配音时长
                        EventBus.getDefault().post(new RefreshCreditsEvent());
                        // Marketing path: subtitles are parsed from the SRT, joined into text and
                        // stored with the mp3 and SRT in the sticker cache before the screen
                        // closes; the video merge is skipped.
                        if (fromMarket) {// 跳入营销号
                            VoiceToTextUtils.parseSRT(resultDataBean.getSrt(), subtitleses -> {
                                StringBuilder content = TextToVoiceHelper.getInstance().getStringBuilder((List) subtitleses);
                                StickerCacheHelper.getInstance().updateContentCache(content.toString(), resultDataBean.getMp3(), resultDataBean.getSrt());
                                EventBus.getDefault().post(new ViewChangeEvent());
                                ProgressLoadingUtils.hideProgress(this);
                                finish();
                            });
                        } else {
                            voiceToVideo(resultDataBean.getMp3());
                        }
                    }
                    // 先取消计时器
                    cancelCountDown();
                }), (data -> {
                    // Stopping the countdown here keeps its timeout path from calling mergeVoice
                    // after the request has already failed.
                    cancelCountDown();
                    DeviceUtil.showCustomToast(TextToVoiceNewActivity.this, "配音失败，请修改内容后重试");
                })
        );
    }

    /**
     * 音频合成小视频
     */
    private void voiceToVideo(String resultData) {
        try {
            // Errors anywhere in preparing the background video or starting the merge are
            // swallowed, leaving no message for the user.
            voicePath = resultData;
            AssetUtils.getInstance().checkLocalHasGreenBgVideo(this);
            // The green-background video path comes from AssetUtils after the local check, and the
            // mp3 path is the synthesis result.
            startMergeWithVoice(this, AssetUtils.getInstance().videoOutPath, voicePath);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void mergeCompleteSaveToAlbum(String[] command, String videoOutPath, String startXPath) {
        // Checked twice, here and inside each callback, because the FFmpeg job can finish after
        // the activity has been destroyed.
        if (isActivityDestroy()) {
            return;
        }
        // Runs the prepared FFmpeg command asynchronously; only onFinish and onError do any work.
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (isActivityDestroy()) {
                    return;
                }
                cancelProgressDialog();
                String videoContent = et_content.getText().toString().trim();
                // 将文件保存到相册
                DownloadUtils.copyFile(TextToVoiceNewActivity.this, videoOutPath, String.format("%s_%s.%s", System.currentTimeMillis(), "视频", "mp4"), startXPath, startXPath, videoContent, "", "mp4", videoContent, true, false, (path) -> {
                    // The success dialog and the deletion of the temporary video files both happen
                    // inside the audio copy callback, so they run only when the mp3 exists as a
                    // regular file.
                    File file = new File(voicePath);
                    if (file.exists() && file.isFile()) {
                        DownloadUtils.copyFile(TextToVoiceNewActivity.this, voicePath, String.format("%s_%s.%s", System.currentTimeMillis(), "音频", "audio"), voicePath, voicePath, videoContent, "", "audio", videoContent, false, false, (audioPath -> {
                            // The share dialog receives the audio copy's path, so sharing sends
                            // the audio, not the video.
                            showSuccessDialog((String) audioPath);
                            // 删除视频和音频文件
                            FileUtils.deleteFile(videoOutPath);
                            FileUtils.deleteFile(startXPath);
                        }));
                    }
                });
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                if (isActivityDestroy()) {
                    return;
                }
                cancelProgressDialog();
                DeviceUtil.showCustomToast(TextToVoiceNewActivity.this, "合成失败，请重试");
                // Temporary merge outputs are deleted on failure too, so retries start clean.
                FileUtils.deleteFile(videoOutPath);
                FileUtils.deleteFile(startXPath);
            }
        });
    }

    /**
     * 最多只能输入XXXX字文字限制
     */
    private void handleContentCount() {
        try {
            // setMaxEms sizes the view; the actual character limit is enforced by the truncation
            // below.
            et_content.setMaxEms(MAX_LIMIT_SIZE);// 设置最大输入字数
            String mContent = et_content.getText().toString();
            // Example: with a limit of 2000, pasting 2050 characters keeps the first 2000. The
            // setText call fires afterTextChanged again, which returns here, sees exactly 2000,
            // and stops.
            if (mContent.length() > MAX_LIMIT_SIZE) {
                mContent = mContent.substring(0, MAX_LIMIT_SIZE);
                et_content.setText(mContent);
                DeviceUtil.showCustomToast(this, String.format("最多输入%s字", MAX_LIMIT_SIZE));
            }
        } catch (Exception ignored) {
        }
    }

    // 导出成功,是否分享
    private void showSuccessDialog(String path) {
        AlertDialog.Builder dataBuilder = new AlertDialog.Builder(this, R.style.mAlertDialog);
        dataBuilder.setTitle("音视频已保存到相册");
        dataBuilder.setMessage("是否需要分享使用？\n(推荐使用微信或qq分享)");
        dataBuilder.setNegativeButton("取消", (dialogInterface, which) -> {

        });
        dataBuilder.setPositiveButton("确认", (dialogInterface, which) -> {

        });
        final AlertDialog dataDialog = dataBuilder.create();
        dataDialog.setCanceledOnTouchOutside(false);
        dataDialog.show();
        // Button listeners are replaced after show(), because getButton returns null before the
        // dialog is shown; the builder's empty lambdas only make the buttons appear.
        dataDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> {
            dataDialog.dismiss();
        });
        dataDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            DeviceUtil.shareVoice(this, path);
            dataDialog.dismiss();
        });
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Override
    protected String mergeCompleteTip() {
        return "音视频已保存到相册";
    }

    /**
     * First step of the favourites chain; its result is handed to ReadVoiceListTask instead of
     * being shown directly.
     */
    class GetCollectVoiceAsyncTask extends AsyncTask<Void, Void, List<CollectVoice>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<CollectVoice> doInBackground(Void... voids) {
            try {
                // A failed query yields an empty list, so the next task simply marks nothing as
                // favourite.
                return collectVoiceDao.queryCollectVoices();
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<CollectVoice> collectVoices) {
            super.onPostExecute(collectVoices);
            // Started from onPostExecute, on the main thread, after the query completes, which
            // guarantees the favourites are known before marking begins.
            new ReadVoiceListTask(collectVoices).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 读取音色列表并判断音色是否收藏
     */
    private class ReadVoiceListTask extends AsyncTask<Void, Void, List<AudioModel>> {
        private final List<CollectVoice> collectVoices;

        public ReadVoiceListTask(List<CollectVoice> collectVoices) {
            this.collectVoices = collectVoices;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<AudioModel> doInBackground(Void... voids) {
            // The ArrayList copy is shallow, so the setCollect calls below change the same
            // ListBean objects held in ResourceManager.audioModels.
            List<AudioModel> newAudioModels = new ArrayList<>(ResourceManager.audioModels);
            for (int i = 0; i < newAudioModels.size(); i++) {
                for (int j = 0; j < newAudioModels.get(i).getList().size(); j++) {
                    // With no voice chosen yet, the voice with id 100000 is stored as the current
                    // one; onPostExecute then calls showAuthor, which reads it back, so a first
                    // launch ends up with a selected voice.
                    if (null == currentAudioModel
                            && newAudioModels.get(i).getList().get(j).getId() == 100000) {// 默认音色数据
                        saveSharedPreferences("currentAudioModel", getPrefixStr(), GsonUtils.toJson(newAudioModels.get(i).getList().get(j)));
                    }
                    // Reset first so a voice removed from favourites loses its flag; the inner
                    // loop then sets it back only for ids that appear in the Room data.
                    newAudioModels.get(i).getList().get(j).setCollect(false);
                    if (null != collectVoices && !collectVoices.isEmpty()) {
                        for (int k = 0; k < collectVoices.size(); k++) {
                            // Numeric voice ids are compared as strings against the stored
                            // favourite ids; the first match sets the flag and ends the search.
                            if (TextUtils.equals(String.valueOf(newAudioModels.get(i).getList().get(j).getId()), collectVoices.get(k).id)) {
                                newAudioModels.get(i).getList().get(j).setCollect(true);
                                break;
                            }
                        }
                    }
                }
            }
            return newAudioModels;
        }

        @Override
        protected void onPostExecute(List<AudioModel> aVoids) {
            if (null != aVoids) {
                // Replaces the shared list in place so other holders of that list object see the
                // marked entries.
                ResourceManager.audioModels.clear();
                ResourceManager.audioModels.addAll(aVoids);
            }
            progress_layout.setVisibility(View.GONE);
            // Refreshing here picks up a default voice that doInBackground may have just saved.
            showAuthor();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the voice each time the screen returns, so a selection made in the voice chooser
        // shows up.
        showAuthor();
    }

    @Override
    protected String getPrefixStr() {
        String prefix = getIntent().getStringExtra("prefix");
        // An empty or absent extra falls back to TEXT_VOICE, which is also the prefix used for
        // slider and draft keys.
        return TextUtils.isEmpty(prefix) ? TEXT_VOICE : prefix;
    }

    /**
     * 显示当前配音员
     */
    private void showAuthor() {
        if (isActivityDestroy()) {
            return;
        }
        try {
            // Parse errors are ignored and leave currentAudioModel with its earlier value; an
            // empty stored string is handed to the parser like any other value.
            currentAudioModel = GsonUtils.fromJson(sharedPreferences.getString(getPrefixStr() + "_currentAudioModel", ""), AudioModel.ListBean.class);
        } catch (Exception ignored) {
        }
        if (null != currentAudioModel) {
            // Backslashes are removed from the avatar URL before Glide loads it into the header
            // image.
            Glide.with(this).load(currentAudioModel.getHead_pic().replaceAll("\\\\", ""))
                    .into(iv_author);
            tv_name.setText(currentAudioModel.getNames());
            tv_desc.setText(currentAudioModel.getCharacter());
            tv_desc.setVisibility(TextUtils.isEmpty(currentAudioModel.getCharacter()) ? View.GONE : View.VISIBLE);
            // The chain below sets the badge for each tier; ids of 10000000 and above show none.
            tv_jinpai.setVisibility(currentAudioModel.getId() >= 100000 ? View.VISIBLE : View.GONE);
            // Tier bounds by id: below 100000 no badge, 100000 to 999999 "金牌主播", 1000000 to
            // 9999999 "黄钻主播"; for example, id 2500000 gets the black-text yellow badge.
            if (currentAudioModel.getId() < 100000) {// 默认音色
                tv_jinpai.setVisibility(View.GONE);
            } else if (currentAudioModel.getId() < 1000000) {// 金牌主播
                tv_jinpai.setVisibility(View.VISIBLE);
                tv_jinpai.setBackgroundColor(ContextCompat.getColor(TextToVoiceNewActivity.this, R.color.text_color3));
                tv_jinpai.setText("金牌主播");
                tv_jinpai.setTextColor(ContextCompat.getColor(TextToVoiceNewActivity.this, R.color.white));
            } else if (currentAudioModel.getId() < 10000000) {// 黄钻主播
                tv_jinpai.setText("黄钻主播");
                tv_jinpai.setVisibility(View.VISIBLE);
                tv_jinpai.setTextColor(ContextCompat.getColor(TextToVoiceNewActivity.this, R.color.black));
                tv_jinpai.setBackgroundColor(ContextCompat.getColor(TextToVoiceNewActivity.this, R.color.text_color5));
            } else {
                tv_jinpai.setVisibility(View.GONE);
            }
        }
        // Runs even when no voice is loaded, so the counter and limit are refreshed on every
        // resume.
        tv_length.setText(String.format("字数:%s/%s", et_content.getText().toString().length(), MAX_LIMIT_SIZE));
        handleContentCount();
        // Setting the same text again fires the TextWatcher, reapplying truncation and the counter
        // through the same path that typing uses.
        et_content.setText(et_content.getText());
    }

    /**
     * 开始计时
     */
    private void startCountDown() {
        // Cancelling first clears any earlier countdown, so two overlapping runs never decrement
        // secondTime twice per second.
        secondTime = 300;
        cancelCountDown();
        progress_layout.setVisibility(View.VISIBLE);
        tv_time.setText(String.valueOf(secondTime));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (isActivityDestroy()) {
                    return;
                }
                secondTime--;
                tv_time.setText(String.valueOf(secondTime));
                // The next tick is posted before the timeout check; when secondTime reaches 0,
                // cancelCountDown removes that tick, so the loop ends after calling mergeVoice.
                handler.postDelayed(this, 1000);
                // After 300 ticks, about five minutes without a result, the helper's mergeVoice is
                // called and the progress layout is hidden.
                if (secondTime <= 0) {// 处理超时情况
                    cancelCountDown();
                    TextToVoiceHelper.getInstance().mergeVoice();
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * 取消计时
     */
    private void cancelCountDown() {
        // removeCallbacksAndMessages(null) drops every pending tick. It also hides the progress
        // layout, which ReadVoiceListTask shows while marking favourites.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        progress_layout.setVisibility(View.GONE);
    }

    private void setVoiceVolume() {
        // Example: volume progress 75 gives 1.5 and shows "1.5"; the speed and pitch helpers below
        // use the same divide-by-50 scale.
        tv_voice_volume.setText(df.format(volumeProgress / 50.0));
    }

    private void setVoiceSpeed() {
        tv_voice_speed.setText(df.format(speedPrgress / 50.0));
    }

    private void setVoicePitch() {
        tv_voice_pitch.setText(df.format(pitchPrgress / 50.0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentEvent(ContentEvent pauseFloatEvent) {
        // Delivered on the main thread; it replaces the whole text, and the replacement then
        // passes through the length limit in the text watcher.
        et_content.setText(pauseFloatEvent.content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any sample or preview audio so playback does not continue after the screen closes.
        AudioPlayInstance.getInstance().stopAudio();
        cancelCountDown();
        try {
            // The draft is saved only for non-marketing launches, matching the restore rule in
            // setData; failures while saving are ignored.
            if (!fromMarket) {
                // 保存操作
                saveSharedPreferences("content", TEXT_VOICE, et_content.getText().toString().trim());
            }
        } catch (Exception unused) {
        }
    }
}
