/*
 * Turns typed or pasted text into one audio file with Android's TextToSpeech and records the
 * result in a Room database. The text has its whitespace stripped and is cut into chunks of at
 * most 300 characters, which are queued in mContentList. doTextToVoice synthesizes the head chunk
 * to its own file; the utterance listener's onDone then drops that chunk and either starts the
 * next one or, once the queue is empty, joins every file in mPathList with an FFmpeg concat
 * command and hands the result to insertDB. Voice sex, speed and pitch are read from shared
 * preferences in initData and pushed into the controls by setData, which relies on the views found
 * in initView. They are applied to the engine after onInit succeeds and again whenever a control
 * changes; preview and conversion both run only inside a reward-ad callback.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.room.Room;

import com.blankj.utilcode.util.FileUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.db.VoiceDB;
import com.lanmelia.autozhtoword.db.VoiceDao;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.model.Voice;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.view.PasteEditText;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文字转语音
 *
 */
public class TextToVoiceActivity extends ProgressBaseActivity implements TextToSpeech.OnInitListener {


    private TextView tv_voice_speed, tv_voice_intonation;
    private SeekBar sb_voice_speed, sb_voice_intonation;
    private RadioGroup rg_sex_layout;
    /**
     * Selects which pitch formula setVoiceIntonation uses; read from the "TEXT_VOICE_voice_sex"
     * preference, defaulting to female.
     */
    private boolean isMale = false;
    private TextToSpeech textToSpeech;
    /**
     * Raw seek bar positions for speed and pitch; setVoiceSpeed and setVoiceIntonation turn them
     * into engine values.
     */
    private int speedProgress = 0;
    private int intonationProgress = 0;

    /**
     * Path of the merged mp3, built in onDone once every chunk has been synthesized.
     */
    private String mFinalFilePath;

    /**
     * Queue of chunks still to synthesize; index 0 is the chunk in progress and is removed only
     * when its utterance finishes.
     */
    private final List<ContentModel> mContentList = new ArrayList<>();
    /**
     * Chunk output files in synthesis order; this order becomes the FFmpeg input order, so it
     * fixes the order of the joined audio.
     */
    private final List<String> mPathList = new ArrayList<>();

    /**
     * Chunk count at the start of a run, kept because mContentList shrinks as chunks finish; used
     * for the progress fraction.
     */
    private int totalSize = 0;
    private VoiceDao voiceDao;
    private VoiceDB voiceDB;

    // 每段最大文字数量 300个
    private static final int MAX_SIZE = 300;
    /**
     * Full cleaned text of the current run, stored as the history record's content.
     */
    private String fileContent;
    private static final String TEXT_VOICE = "TEXT_VOICE";
    /**
     * Checked by doTextToVoice before each chunk, so once set the chain stops without starting the
     * next chunk; reset to false at the start of every conversion.
     */
    private boolean isCancel;
    private PasteEditText et_content;
    private RadioButton rb_female, rb_male;

    @Override
    protected int getLayout() {
        return R.layout.activity_text_to_voice;
    }

    @Override
    protected void initData() {
        // Missing keys fall back to female voice and zero speed and pitch.
        isMale = sharedPreferences.getBoolean(TEXT_VOICE + "_voice_sex", false);
        speedProgress = sharedPreferences.getInt(TEXT_VOICE + "_voice_speed", 0);
        intonationProgress = sharedPreferences.getInt(TEXT_VOICE + "_voice_intonation", 0);

    }

    /**
     * Requires the seek bars and radio buttons that initView looks up; before that they are null.
     */
    @Override
    public void setData() {
        //设置音调
        sb_voice_intonation.setProgress(intonationProgress);
        //设置语速
        sb_voice_speed.setProgress(speedProgress);

        if (isMale) {
            rg_sex_layout.check(rb_male.getId());
        } else {
            rg_sex_layout.check(rb_female.getId());
        }
    }

    @Override
    protected void initView() {
        tv_title.setText("文字合成语音");
        tv_right.setText("合成");
        tv_right.setVisibility(View.GONE);

        TextView tv_length = findViewById(R.id.tv_length);
        TextView tv_history = findViewById(R.id.tv_history);
        TextView tv_listener = findViewById(R.id.tv_listener);
        TextView tv_word_to_voice = findViewById(R.id.tv_word_to_voice);
        et_content = findViewById(R.id.et_content);
        TextView tv_paste = findViewById(R.id.tv_paste);

        tv_voice_intonation = findViewById(R.id.tv_voice_intonation);
        sb_voice_intonation = findViewById(R.id.sb_voice_intonation);
        rg_sex_layout = findViewById(R.id.rg_sex_layout);
        rb_female = findViewById(R.id.rb_female);
        rb_male = findViewById(R.id.rb_male);

        //历史记录
        tv_history.setVisibility(View.VISIBLE);
        tv_history.setOnClickListener(view -> {
            startActivity(new Intent(this, VoiceHistoryActivity.class));
        });

        // Pitch is reapplied on a sex change because the pitch formula depends on it.
        rg_sex_layout.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rb_female.getId()) {
                //女
                isMale = false;
            } else if (checkedId == rb_male.getId()) {
                //男
                isMale = true;
            }
            saveSharedPreferences("voice_sex", TEXT_VOICE, isMale);
            setVoiceIntonation();
        });

        //设置音调
        sb_voice_intonation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress step is saved and applied at once, so the engine always matches
                // the slider.
                intonationProgress = progress;
                saveSharedPreferences("voice_intonation", TEXT_VOICE, intonationProgress);
                setVoiceIntonation();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tv_voice_speed = findViewById(R.id.tv_voice_speed);
        sb_voice_speed = findViewById(R.id.sb_voice_speed);
        //设置语速
        sb_voice_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedProgress = progress;
                saveSharedPreferences("voice_speed", TEXT_VOICE, speedProgress);
                setVoiceSpeed();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        //初始化textToSpeech对象
        textToSpeech = new TextToSpeech(getApplicationContext(), this);

        //试听
        tv_listener.setOnClickListener(view -> {
            // The preview only trims the ends, so inner whitespace still counts as content.
            String content = et_content.getText().toString().trim();
            //过滤空字符串
            if (TextUtils.isEmpty(content)) {
                DeviceUtil.showCustomToast(this, "内容不能为空");
                return;
            }
            AdHelper.loadRewardAd(this, result -> {
                // The text is read again inside the ad callback because the user may have edited
                // it meanwhile; only the first 300 characters are spoken, and the flush mode cuts
                // off any speech already playing.
                String speakContent = et_content.getText().toString().trim();
                if (speakContent.length() > MAX_SIZE) {
                    speakContent = speakContent.substring(0, MAX_SIZE);
                }
                //朗读
                textToSpeech.speak(speakContent, TextToSpeech.QUEUE_FLUSH, null, null);
            });
        });

        //粘贴
        tv_paste.setOnClickListener(view -> {
            // The regex removes every whitespace run, including tabs and line breaks, and the
            // second replace removes the full-width space, which \s does not match; for example
            // "你好 世界\n" becomes "你好世界".
            String clipText = DeviceUtil.getClipboardContent(TextToVoiceActivity.this).trim().replaceAll("\\s*|\t|\r|\n", "").replaceAll("　", "").trim();
            et_content.setText(clipText);
        });
        // Applies the same whitespace cleanup when text is pasted straight into the field.
        et_content.setOnPasteCallback(() -> {
            String s = et_content.getText().toString().trim().replaceAll("\\s*|\t|\r|\n", "").replaceAll("　", "").trim();
            et_content.setText(s);
        });

        //文字到语音
        tv_word_to_voice.setOnClickListener(view -> {
            try {
                // Checked before the ad, so an empty field never shows one.
                String content = et_content.getText().toString().trim().replaceAll("\\s*|\t|\r|\n", "").replaceAll("　", "").trim();
                //过滤空字符串
                if (TextUtils.isEmpty(content)) {
                    DeviceUtil.showCustomToast(this, "内容不能为空");
                    return;
                }
                AdHelper.loadRewardAd(this, result -> {
                    // Read and cleaned again after the ad, since the field may have changed while
                    // it was showing.
                    String content1 = et_content.getText().toString().trim().replaceAll("\\s*|\t|\r|\n", "").replaceAll("　", "").trim();
                    if (TextUtils.isEmpty(content1)) {
                        DeviceUtil.showCustomToast(TextToVoiceActivity.this, "内容不能为空");
                        return;
                    }
                    isCancel = false;
                    // Deletes chunk files left by an earlier run; both lists are cleared so the
                    // merge sees only this run's chunks.
                    FileUtils.deleteAllInDir(DeviceUtil.getVoiceFile(this, "Voice", "Voice").getPath());
                    mPathList.clear();
                    mContentList.clear();
                    fileContent = content1;
                    //按段拆分文字
                    int i = 0;
                    // The do-while always makes at least one chunk; 650 characters gives chunks 1,
                    // 2 and 3 of 300, 300 and 50, and exactly 600 gives two chunks because the
                    // remainder is then empty.
                    do {
                        i++;
                        ContentModel model = new ContentModel();
                        model.index = i;
                        if (content1.length() >= MAX_SIZE) {
                            model.content = content1.substring(0, MAX_SIZE);
                            content1 = content1.substring(MAX_SIZE);
                        } else {
                            model.content = content1;
                            content1 = "";
                        }
                        mContentList.add(model);
                    } while (!TextUtils.isEmpty(content1));
                    totalSize = mContentList.size();

                    //合成语音
                    openProgressDialog("正在转换音频，请稍后...");
                    // Starts only the first chunk; each later chunk is started from onDone.
                    doTextToVoice();
                });
            } catch (Exception e) {
            }

        });

        //文字个数监听
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the raw field text, not the cleaned text, against the displayed 100000;
                // nothing here enforces that limit.
                tv_length.setText(String.format("文字个数：%s/100000", et_content.getText().toString().length()));
            }
        });

        //转换播放结果回调
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Moves onto the UI thread because the handler touches views and the shared lists.
                runOnUiThread(() -> {

                    // Drops the chunk that just finished, which is always the head of the queue.
                    if (!mContentList.isEmpty()) {
                        mContentList.remove(0);
                    }

                    // An empty queue means every chunk file exists, so the merge begins.
                    if (mContentList.isEmpty()) {
                        //合并
                        String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp3";
                        File voiceFile = DeviceUtil.getVoiceFile(TextToVoiceActivity.this, "", "Voice");
                        mFinalFilePath = voiceFile.getPath() + "/" + fileName;

                        StringBuilder cmdBuilder = new StringBuilder();
                        cmdBuilder.append("ffmpeg -v debug");
                        // Each chunk file becomes one -i input, in synthesis order.
                        for (int i = 0; i < mPathList.size(); i++) {
                            cmdBuilder.append(" -i ").append(mPathList.get(i));
                        }
                        // n is the number of inputs, and v=0:a=1 makes the output audio only; with
                        // three chunks this appends "concat=n=3:v=0:a=1[out] -map [out]" followed
                        // by the final path.
                        cmdBuilder.append(String.format(" -filter_complex [0:0]concat=n=%s:v=0:a=1[out] -map [out] %s", mPathList.size(), mFinalFilePath));

                        DeviceUtil.writeCrashLogFile(TextToVoiceActivity.this, "startMergeSectionVideo cmdBuilder=" + cmdBuilder);
                        // The command is split on single spaces into the argument array RxFFmpeg
                        // takes, so no token, including a file path, may contain a space.
                        String[] commands = cmdBuilder.toString().split(" ");
                        RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(new MyRxFFmpegSubscriber(mFinalFilePath, "语音已保存", true, s -> {
                            //保存数据库
                            insertDB((String) s);
                        }));
                    } else {
                        // Dividing by totalSize + 1 keeps the bar below full until the merge ends;
                        // with 3 chunks it shows 1/4 after the first and 2/4 after the second.
                        setProgressDialog((float) (totalSize - mContentList.size()) / (totalSize + 1));
                        doTextToVoice();
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                // No further chunk is started after an error, so the run ends here.
                runOnUiThread(() -> {
                    cancelProgressDialog();
                    DeviceUtil.showCustomToast(TextToVoiceActivity.this, "语音转换失败");
                });
            }
        });
        // Opened here and closed in onDestroy.
        voiceDB = Room.databaseBuilder(this, VoiceDB.class, "voice-db").build();
        voiceDao = voiceDB.voiceDao();
    }

    /**
     * Stops current speech or synthesis first, then synthesizes the head chunk without removing
     * it, since onDone does the removal; if the queue is empty, get(0) throws and the catch shows
     * the failure toast.
     */
    private void doTextToVoice() {
        try {
            if (null != textToSpeech) {
                textToSpeech.stop();
            }
            if (isCancel) {
                return;
            }
            ContentModel model = mContentList.get(0);
            // The file name also serves as the utterance id, and the chunk index at its start
            // keeps names distinct within a run.
            String fileName = model.index + "_" + DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp3";
            File voiceFile = DeviceUtil.getVoiceFile(TextToVoiceActivity.this, "Voice", "Voice");
            String filePath = voiceFile.getPath() + "/" + fileName;
            File file = new File(filePath);
            // Any existing file at this path is replaced by an empty one before synthesis writes
            // into it.
            if (file.isFile()) {
                file.delete();
            }
            file.createNewFile();

            model.filePath = file.getPath();
            // Appended here, at synthesis time, so mPathList stays in chunk order.
            mPathList.add(file.getPath());
            Bundle musicBundle = new Bundle();
            musicBundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, fileName);
            //逐个生成音频
            textToSpeech.synthesizeToFile(model.content, musicBundle, file, fileName);
        } catch (Exception e) {
            cancelProgressDialog();
            DeviceUtil.showCustomToast(TextToVoiceActivity.this, "语音转换失败");
        }
    }

    /**
     * Room rejects database access on the main thread by default, so the insert runs on its own
     * thread.
     */
    private void insertDB(String filePath) {
        new Thread(() -> {
            Voice voice = new Voice();
            voice.voiceContent = fileContent;
            voice.voicePath = filePath;
            voice.createTime = DeviceUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            voiceDao.insertVoice(voice);
        }).start();
    }

    //设置语速
    private void setVoiceSpeed() {
        // The label and the real rate use different scales: at progress 30 the label reads 4.0
        // while the rate is 2.0.
        tv_voice_speed.setText(String.valueOf(1f + speedProgress / 10f));
        //设置语音的语速
        textToSpeech.setSpeechRate(1f + speedProgress / 30f);
    }


    //设置音调
    private void setVoiceIntonation() {
        // The label shows 1 + p/10 for both voices; at progress 20 it reads 3.0, while the male
        // pitch is 0.7, falling as the slider rises, and the female pitch is 1.4.
        tv_voice_intonation.setText(String.valueOf(1f + intonationProgress / 10f));
        //设置语音的音调
        if (isMale) {
            //男声
            textToSpeech.setPitch(0.8f - intonationProgress / 200f);
        } else {
            //女声
            textToSpeech.setPitch(1f + intonationProgress / 50f);
        }
    }

    @Override
    public void onInit(int status) {
        // Tries Chinese first and falls back to US English when data is missing or unsupported;
        // the saved speed and pitch are applied once the engine is ready.
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(Locale.CHINA);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                textToSpeech.setLanguage(Locale.US);
            }
            //自定义参数
            //设置语速
            setVoiceSpeed();
            //设置音调
            setVoiceIntonation();
        } else {
            DeviceUtil.showCustomToast(this, "语音引擎加载失败");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the speech engine and closes the database before the activity goes
        // away.
        if (textToSpeech != null) {
            // 把TTS服务停止掉
            textToSpeech.stop();
            // 关闭，释放资源
            textToSpeech.shutdown();
        }
        if (voiceDB != null) {
            voiceDB.close();
        }
        super.onDestroy();
    }
}
