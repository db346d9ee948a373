/*
 * Builds the screen where the user enters text, picks a background clip, a voice, music and title
 * settings, and then starts either a preview or an automatic recording of a mixed video. initView
 * wires up the text area and the two mode tabs, then calls commonMixtureVideoView to build the
 * clip list and setting rows; setData loads clip groups from a remote text list on a background
 * task. State is shared through fields (videoUrl, videoList, currentAudioModel, isImportVoiceSrt)
 * and through SharedPreferences keys prefixed with getPrefixStr(); onResume reads voice and title
 * settings back from those keys. The preview and make-video actions run
 * checkCanCreateMixtureVideo, then previewMixtureVideo builds a MixtureCacheModel, and
 * jumpToPreviewOrAutoRecord passes it to MixtureVideoHelper before opening the next screen.
 * EventBus subscribers run on the main thread and update the text, the music label and the
 * selected clip.
 */
package com.lanmelia.autozhtoword.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.adapter.MixtureVideoAdapter;
import com.lanmelia.autozhtoword.fragment.BackMusicFragment;
import com.lanmelia.autozhtoword.fragment.MixtureOtherSettingFragment;
import com.lanmelia.autozhtoword.fragment.MixtureVoiceFragment;
import com.lanmelia.autozhtoword.model.AudioModel;
import com.lanmelia.autozhtoword.model.BackMusicChangeEvent;
import com.lanmelia.autozhtoword.model.CacheBackMusicModel;
import com.lanmelia.autozhtoword.model.ContentEvent;
import com.lanmelia.autozhtoword.model.ContentModel;
import com.lanmelia.autozhtoword.model.MixtureCacheModel;
import com.lanmelia.autozhtoword.model.MixtureVideoModel;
import com.lanmelia.autozhtoword.model.ResultResponseModel;
import com.lanmelia.autozhtoword.model.VideoModel;
import com.lanmelia.autozhtoword.model.VoiceModel;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.GetContentAsyncTask;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.MixtureVideoHelper;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.ResourceManager;
import com.lanmelia.autozhtoword.util.TextToVoiceHelper;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.view.VoiceImportView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MixtureVideoActivity extends ProgressBaseActivity {

    /**
     * Returned by getPrefixStr(), so every SharedPreferences key this screen reads and every
     * "prefix" extra it sends to other screens starts with this value.
     */
    public static final String MIXTURE_VIDEO = "MIXTURE_VIDEO";
    /**
     * True while the import tab is active; it switches checkCanCreateMixtureVideo and
     * previewMixtureVideo from text-to-speech to the audio and subtitle links typed into
     * view_voice_import.
     */
    protected boolean isImportVoiceSrt;
    /**
     * Final because the adapter is built with this same list; ReadMixtureVideoListTask clears and
     * refills it in place rather than replacing it.
     */
    protected final ArrayList<MixtureVideoModel> mixtureVideoModels = new ArrayList<>();
    protected MixtureVideoAdapter adapter;
    /**
     * Single clip URL for the next build. It is set by the adapter callback and by onVideoModel,
     * and set to the first bean of the first group once the list loads. previewMixtureVideo
     * ignores it while videoList is non-empty.
     */
    protected String videoUrl;
    /**
     * Current voice; showAuthor replaces it on every onResume from the stored JSON, falling back
     * to ResourceManager.audioModel.
     */
    protected AudioModel.ListBean currentAudioModel = new AudioModel.ListBean();

    /**
     * Several clip URLs chosen through the adapter; when non-empty this takes priority over
     * videoUrl in previewMixtureVideo.
     */
    protected ArrayList<String> videoList = new ArrayList<>();
    protected TextView tv_number;
    protected EditText et_content;

    protected LinearLayout ll_text_to_voice;
    protected TextView tv_text_to_voice;
    protected TextView tv_import_voice_srt;
    protected VoiceImportView view_voice_import;
    protected View view_voice_line;

    @Override
    protected void initData() {
        ResourceManager.getInstance().downloadMixtureDefaultFont();
    }

    @Override
    protected void initView() {
        tv_title.setText("混剪推文");
        tv_right.setText("预览");
        tv_right.setVisibility(View.VISIBLE);
        tv_text_to_voice = findViewById(R.id.tv_text_to_voice);
        tv_import_voice_srt = findViewById(R.id.tv_import_voice_srt);
        ll_text_to_voice = findViewById(R.id.ll_text_to_voice);
        view_voice_import = findViewById(R.id.view_voice_import);
        view_voice_line = findViewById(R.id.view_voice_line);
        view_voice_import.fillView(this);

        tv_number = findViewById(R.id.tv_number);
        et_content = findViewById(R.id.et_content);
        LinearLayout tv_edit_layout = findViewById(R.id.tv_edit_layout);
        LinearLayout tv_paste_layout = findViewById(R.id.tv_paste_layout);
        LinearLayout tv_clear_layout = findViewById(R.id.tv_clear_layout);
        LinearLayout tv_listener_layout = findViewById(R.id.tv_listener_layout);


        // setText fires the text watcher, so pasted text also goes through the length cap and the
        // counter update.
        tv_paste_layout.setOnClickListener(v -> et_content.setText(DeviceUtil.getClipboardContent(MixtureVideoActivity.this)));
        tv_clear_layout.setOnClickListener(v -> et_content.setText(""));
        // Builds a separate audio model for listening from the trimmed text, the stored speed and
        // pitch (both default to 50) and the current voice's fields. Speech generation starts only
        // inside the getUserCredits callback, and the last two lambdas show and hide the progress
        // dialog around it.
        tv_listener_layout.setOnClickListener(v -> {
            AudioModel.ListBean audioModel = new AudioModel.ListBean();
            audioModel.setContent(et_content.getText().toString().trim());
            int speed = sharedPreferences.getInt(getPrefixStr() + "_mixture_voice_speed", 50);
            int sound = sharedPreferences.getInt(getPrefixStr() + "_mixture_voice_pitch", 50);
            audioModel.setSpeed(speed);
            audioModel.setPitch(sound);
            audioModel.setEn_name(currentAudioModel.getEn_name());
            audioModel.setId(currentAudioModel.getId());
            audioModel.setNames(currentAudioModel.getNames());
            audioModel.setSex(currentAudioModel.getSex());
            HttpUtils.getInstance().getUserCredits(MixtureVideoActivity.this, audioModel,
                    true,
                    obj -> TextToVoiceHelper.getInstance().startTextToVoice(MixtureVideoActivity.this,
                            true,
                            false, false, audioModel,
                            obj1 -> ProgressLoadingUtils.showProgress(MixtureVideoActivity.this, "正在生成音频，请稍后..."),
                            obj1 -> ProgressLoadingUtils.hideProgress(MixtureVideoActivity.this)));
        });
        // Opens the editor screen with the current trimmed text and a flag marking this screen as
        // the caller.
        tv_edit_layout.setOnClickListener(v -> {
            Intent intent = new Intent(this, EditContentActivity.class);
            intent.putExtra("content", et_content.getText().toString().trim());
            intent.putExtra("isFromMixtureVideo", true);
            startActivity(intent);
        });
        // Sets the counter label once before the watcher below is attached, because no text change
        // has fired yet.
        handleContentCount();

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as blank, so the preview button keeps its normal
                // background until real text is present.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
                } else {
                    tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
                }
                // When handleContentCount truncates with setText, this callback runs once more. On
                // that second pass the length equals the cap, so it stops there.
                handleContentCount();
            }
        });

        // One watcher is shared by both link fields, so editing either one re-checks whether both
        // are filled.
        MyTextWatcher mySrtTextWatcher = new MyTextWatcher();
        view_voice_import.getEt_srt().addTextChangedListener(mySrtTextWatcher);
        view_voice_import.getEt_voice().addTextChangedListener(mySrtTextWatcher);

        // Text tab: shows the voice rows and hides the import view. The preview button background
        // is recomputed from the text, because the import tab may have set it from the links.
        tv_text_to_voice.setOnClickListener(v -> {
            isImportVoiceSrt = false;
            view_voice_line.setVisibility(View.VISIBLE);
            ll_text_to_voice.setVisibility(View.VISIBLE);
            ll_voice_layout.setVisibility(View.VISIBLE);
            view_voice_import.setVisibility(View.GONE);
            tv_text_to_voice.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv_text_to_voice.setBackgroundResource(R.drawable.fetch_text_button_select_shape);
            tv_import_voice_srt.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_import_voice_srt.setBackgroundResource(R.drawable.fetch_text_button_unselect_shape);
            // Same blank-text rule as the text watcher, applied at the moment of switching tabs.
            if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
            } else {
                tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
            }

        });
        // Import tab: hides the voice rows and shows the import view. The preview button is styled
        // as selected only when both the audio and subtitle links are non-empty after trimming.
        tv_import_voice_srt.setOnClickListener(v -> {
            isImportVoiceSrt = true;
            view_voice_line.setVisibility(View.GONE);
            ll_text_to_voice.setVisibility(View.GONE);
            ll_voice_layout.setVisibility(View.GONE);
            view_voice_import.setVisibility(View.VISIBLE);
            tv_text_to_voice.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_text_to_voice.setBackgroundResource(R.drawable.fetch_text_button_unselect_shape);
            tv_import_voice_srt.setBackgroundResource(R.drawable.fetch_text_button_select_shape);
            tv_import_voice_srt.setTextColor(ContextCompat.getColor(this, R.color.white));
            String mVoiceLink = view_voice_import.getEt_voice().getText().toString().trim();
            String mSrtLink = view_voice_import.getEt_srt().getText().toString().trim();
            if (TextUtils.isEmpty(mVoiceLink) || TextUtils.isEmpty(mSrtLink)) {
                tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
            } else {
                tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
            }
        });
        // Starts with the normal background whatever the initial text; later text or link changes
        // restyle it.
        tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);

        commonMixtureVideoView();
        // When started with a ContentModel, its url is fetched by GetContentAsyncTask, posted on
        // tv_right after 150 ms. The fetched text replaces the field unless the activity is
        // destroyed first.
        ContentModel contentModel = (ContentModel) getIntent().getSerializableExtra("mContentModel");
        if (contentModel != null) {
            ProgressLoadingUtils.showProgress(MixtureVideoActivity.this, "获取内容中，请稍后...");
            tv_right.postDelayed(() -> new GetContentAsyncTask(this,
                    contentModel.url,
                    0, 0, false,
                    content -> {
                        try {
                            // The task can finish after the screen is gone, so the destroyed check
                            // comes before any view is touched.
                            if (isActivityDestroy()) return;
                            ProgressLoadingUtils.hideProgress(MixtureVideoActivity.this);
                            et_content.setText(content);
                        } catch (Exception ignored) {
                            ProgressLoadingUtils.hideProgress(MixtureVideoActivity.this);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR), 150L);
        }
        // Restores text saved by saveCache. This runs right away, while the fetch above is still
        // delayed, so a fetched result overwrites the restored text when it arrives.
        String content = sharedPreferences.getString(getPrefixStr() + "_content", "");
        if (!TextUtils.isEmpty(content)) {
            et_content.setText(content);
        }
        UMEventHelper.INSTANCE.onEventObject(this, "click_tweet_mixture");

    }


    /**
     * Shows the teaching dialog using the cover and video addresses from Constants.configModel;
     * commonMixtureVideoView calls it at its end.
     */
    protected void showTeachGuideDialog() {
        DeviceUtil.showTeachVideoDialog(this,
                Constants.configModel.getTeachGuideMixtureVideoCover(),
                Constants.configModel.getTeachGuideMixtureVideoVideo(),
                getPrefixStr());
    }


    protected TextView tv_voice;
    protected TextView tv_music;
    protected TextView tv_subtitle;
    protected LinearLayout ll_voice_layout;


    /**
     * Wires the preview button, the voice, music, title and other-setting rows, and the horizontal
     * clip list. It runs from initView before the cached text is restored.
     */
    protected void commonMixtureVideoView() {
        tv_voice = findViewById(R.id.tv_voice);
        tv_music = findViewById(R.id.tv_music);
        tv_subtitle = findViewById(R.id.tv_subtitle);

        // The preview button passes true and the make-video row below passes false.
        // jumpToPreviewOrAutoRecord uses that flag to choose PreviewMixtureVideoActivity or
        // AutoRecordMixtureVideoActivity.
        tv_right.setOnClickListener(v -> checkCanCreateMixtureVideo(true));

        ll_voice_layout = findViewById(R.id.ll_voice_layout);
        LinearLayout ll_music_layout = findViewById(R.id.ll_music_layout);
        LinearLayout ll_subtitle_layout = findViewById(R.id.ll_subtitle_layout);
        LinearLayout ll_other_layout = findViewById(R.id.ll_other_layout);
        LinearLayout ll_mixture_video_layout = findViewById(R.id.ll_mixture_video_layout);
        RecyclerView rv_video = findViewById(R.id.rv_video);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_video.setLayoutManager(linearLayoutManager);
        // Adapter callback. It first clears both videoUrl and videoList, so only the type of the
        // object received decides the clip source. A MixtureVideoModel picks one of its beans at
        // random, so a group with 3 beans gives index 0, 1 or 2. A String is used as the URL
        // directly, and a List replaces videoList.
        adapter = new MixtureVideoAdapter(this, mixtureVideoModels, (obj) -> {

            try {
                videoUrl = "";
                videoList.clear();
                if (obj instanceof MixtureVideoModel) {
                    MixtureVideoModel mixtureVideoModel = (MixtureVideoModel) obj;
                    Random random = new Random();
                    // For a group with no beans, nextInt(0) throws IllegalArgumentException. The
                    // catch below then leaves videoUrl empty, so the build uses the default link.
                    int index = random.nextInt(mixtureVideoModel.getMixtureVideoBeans().size());
                    MixtureVideoModel.MixtureVideoBean mixtureVideoBean = mixtureVideoModel.getMixtureVideoBeans().get(index);
                    videoUrl = mixtureVideoBean.getUrl();
                } else if (obj instanceof String) {
                    videoUrl = (String) obj;
                } else if (obj instanceof List) {
                    videoList = (ArrayList<String>) obj;
                }
            } catch (Exception ignored) {
            }
        });
        rv_video.setAdapter(adapter);
        // Passes the prefix so the title settings screen stores its values under this screen's
        // keys, which showKeyword reads on resume.
        ll_subtitle_layout.setOnClickListener(v -> {
            Intent intent = new Intent(this, MixtureVideoTitleSettingActivity.class);
            intent.putExtra("prefix", getPrefixStr());
            startActivity(intent);
        });

        ll_music_layout.setOnClickListener(v -> showMusicDialog());

        ll_voice_layout.setOnClickListener(v -> jumpToChooseVoice());

        ll_mixture_video_layout.setOnClickListener(v -> checkCanCreateMixtureVideo(false));

        ll_other_layout.setOnClickListener(v ->
                MixtureOtherSettingFragment.newInstance(getPrefixStr()).show(getSupportFragmentManager(),
                        "mixtureOtherSettingFragment")
        );

        // Passing null makes showMusic read the stored music settings instead of an event's model.
        showMusic(null);

        showTeachGuideDialog();
    }

    /**
     * The VIP check comes first: a non-VIP user is sent to VipActivity and nothing is validated.
     * In import mode the audio link is checked before the subtitle link, so only one toast
     * appears. In text mode the trimmed text must be non-empty.
     */
    protected void checkCanCreateMixtureVideo(boolean isPreview) {
        if (!MainActivity.isVip) {
            startActivity(new Intent(this, VipActivity.class));
            return;
        }
        String content = et_content.getText().toString().trim();
        if (isImportVoiceSrt) {
            String mVoiceLink = view_voice_import.getEt_voice().getText().toString().trim();
            String mSrtLink = view_voice_import.getEt_srt().getText().toString().trim();
            if (TextUtils.isEmpty(mVoiceLink)) {
                DeviceUtil.showCustomToast(MixtureVideoActivity.this, "请选择或输入音频链接");
            } else if (TextUtils.isEmpty(mSrtLink)) {
                DeviceUtil.showCustomToast(MixtureVideoActivity.this, "请选择或输入字幕链接");
            } else {
                previewMixtureVideo(isPreview);
            }
        } else {
            if (TextUtils.isEmpty(content)) {
                DeviceUtil.showCustomToast(this, "请输入内容");
            } else {
                previewMixtureVideo(isPreview);
            }
        }
    }


    /**
     * Clip source priority: videoList if non-empty, otherwise videoUrl, otherwise a fixed default
     * link.
     */
    protected void previewMixtureVideo(boolean isPreview) {
        String content = et_content.getText().toString().trim();
        MixtureCacheModel mixtureCacheModel = new MixtureCacheModel();
        if (videoList.isEmpty()) {
            if (TextUtils.isEmpty(videoUrl)) {
                mixtureCacheModel.setVideoUrl("https://v.douyin.com/iP4kWJaG/");
            } else {
                mixtureCacheModel.setVideoUrl(videoUrl);
            }
        } else {
            mixtureCacheModel.setVideoList(videoList);
        }
        mixtureCacheModel.setVoiceId(currentAudioModel.getId());
        mixtureCacheModel.setVoiceName(currentAudioModel.getEn_name());
        // DeviceUtil inserts line breaks before the text is stored. The same text is set on
        // currentAudioModel, so the credit check in text mode sees exactly what will be spoken.
        String newContent = DeviceUtil.insertLineBreaks(content);
        mixtureCacheModel.setContent(newContent);
        // Speed and pitch come from the same keys the listen button reads, with 50 as the default
        // for both.
        int mixtureVoiceSpeedProgress = sharedPreferences.getInt(getPrefixStr() + "_mixture_voice_speed", 50);
        int mixtureVoiceSoundProgress = sharedPreferences.getInt(getPrefixStr() + "_mixture_voice_pitch", 50);
        mixtureCacheModel.setVoiceSpeed(mixtureVoiceSpeedProgress);
        mixtureCacheModel.setVoicePitch(mixtureVoiceSoundProgress);
        currentAudioModel.setContent(newContent);
        // Import mode sends both links to api/getMp3AndSrtPath. On success the server's voice and
        // subtitle paths replace the typed links; on failure the typed links are kept. Either way
        // the build goes on.
        if (isImportVoiceSrt) {
            String mVoiceLink = view_voice_import.getEt_voice().getText().toString().trim();
            String mSrtLink = view_voice_import.getEt_srt().getText().toString().trim();
            mixtureCacheModel.setVoicePath(mVoiceLink);
            mixtureCacheModel.setSubtitlePath(mSrtLink);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mp3Path", mixtureCacheModel.getVoicePath());
                jsonObject.put("srtPath", mixtureCacheModel.getSubtitlePath());
            } catch (Exception ignored) {
            }
            HttpUtils.getInstance().requestHttp(this, null,
                    "api/getMp3AndSrtPath", jsonObject, false, false,
                    false, new HttpUtils.IHttpResult() {
                        @Override
                        public void onSuccess(String result) {
                            // The fastjson TypeReference keeps the generic VoiceModel type, so
                            // data is parsed as a VoiceModel and not as a plain map.
                            ResultResponseModel<VoiceModel> resultResponseModel = JSON.parseObject(result, new TypeReference<ResultResponseModel<VoiceModel>>() {
                            });
                            VoiceModel voiceModel = resultResponseModel.data;
                            String mp3Path = voiceModel.getVoicePath();
                            String srtPath = voiceModel.getSrtPath();
                            mixtureCacheModel.setVoicePath(mp3Path);
                            mixtureCacheModel.setSubtitlePath(srtPath);
                            jumpToPreviewOrAutoRecord(mixtureCacheModel, isPreview);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            jumpToPreviewOrAutoRecord(mixtureCacheModel, isPreview);
                        }
                    });
        } else {
            // Text mode goes on only from the getUserCredits callback. The false here differs from
            // the true passed by the listen button.
            HttpUtils.getInstance().getUserCredits(this, currentAudioModel, false,
                    a -> jumpToPreviewOrAutoRecord(mixtureCacheModel, isPreview));
        }
    }

    /**
     * MixtureVideoHelper.startPreview gets the model and the import flag. Its callback returns a
     * MixtureCacheModel, which is sent as the "mixtureCacheModel" extra. The auto-record screen
     * also gets isAutoRecord and recordHDVideo set to true.
     */
    private void jumpToPreviewOrAutoRecord(MixtureCacheModel mixtureCacheModel, boolean isPreview) {
        MixtureVideoHelper.getInstance().startPreview(this, mixtureCacheModel, isImportVoiceSrt, obj -> {
            MixtureCacheModel newMixtureCacheModel = (MixtureCacheModel) obj;
            Intent intent;
            if (isPreview) {
                intent = new Intent(MixtureVideoActivity.this, PreviewMixtureVideoActivity.class);
                intent.putExtra("prefix", getPrefixStr());
            } else {
                intent = new Intent(MixtureVideoActivity.this, AutoRecordMixtureVideoActivity.class);
                intent.putExtra("prefix", getPrefixStr());
                intent.putExtra("isAutoRecord", true);
                intent.putExtra("recordHDVideo", true);
            }
            intent.putExtra("mixtureCacheModel", newMixtureCacheModel);
            startActivity(intent);
        });
    }

    @Override
    public void setData() {
        // Uses the thread pool executor rather than the default serial one, so this load can run
        // alongside GetContentAsyncTask.
        new ReadMixtureVideoListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Caps the text at the configured maximum and updates the counter. With a maximum of 500,
     * pasting 520 characters cuts the text to 500, shows a toast and sets the label to 字数:500/500.
     * With 120 characters the label becomes 字数:120/500. The length counted here is untrimmed,
     * unlike the emptiness checks elsewhere. Any exception, such as missing config, leaves the
     * label unchanged.
     */
    private void handleContentCount() {
        try {
            int masSize = Constants.configModel.getVoiceMaxSize();
            et_content.setMaxEms(masSize);
            String content = et_content.getText().toString();
            if (content.length() > masSize) {
                et_content.setText(content.substring(0, masSize));
                DeviceUtil.showCustomToast(MixtureVideoActivity.this, String.format("最多输入%s字", masSize));
                tv_number.setText(String.format("字数:%s/%s", masSize, masSize));
            } else {
                tv_number.setText(String.format("字数:%s/%s", content.length(), masSize));
            }
        } catch (Exception ignored) {
        }
    }


    private void jumpToChooseVoice() {
        // The voice is not read back here; showAuthor reloads it from preferences in onResume.
        MixtureVoiceFragment.newInstance(getPrefixStr()).show(getSupportFragmentManager(), "");
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mixture_video;
    }

    @Override
    protected String getPrefixStr() {
        return MIXTURE_VIDEO;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showAuthor();
        showKeyword();
        saveCache();

    }

    private void showKeyword() {
        // An empty stored title shows the placeholder label instead of the format string.
        String keyword = sharedPreferences.getString(getPrefixStr() + "_keyword_keyword_text", "");
        if (TextUtils.isEmpty(keyword)) {
            tv_subtitle.setText("标题：暂无");
        } else {
            tv_subtitle.setText(String.format("标题：%s", keyword));
        }
    }

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentEvent(ContentEvent event) {
        // setText fires the text watcher, so text delivered by the event is also capped and
        // counted.
        et_content.setText(event.content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackMusicChangeEvent(BackMusicChangeEvent event) {
        showMusic(event.getCacheBackMusicModel());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoModel(VideoModel videoModel) {
        try {
            videoUrl = videoModel.getOriginUrl();
            adapter.refreshSelectStatusWhenFetchUrl();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the stored voice JSON. A parse exception keeps the previous value; a null result falls
     * back to ResourceManager.audioModel, so getNames below has a model to read.
     */
    private void showAuthor() {
        try {
            currentAudioModel = GsonUtils.fromJson(sharedPreferences.getString(getPrefixStr() + "_currentAudioModel", ""),
                    AudioModel.ListBean.class);
        } catch (Exception ignored) {
        }
        if (currentAudioModel == null) {
            currentAudioModel = ResourceManager.audioModel;
        }
        tv_voice.setText(currentAudioModel.getNames());
    }

    /**
     * A null argument means the stored settings are read. The label shows closed when there is no
     * model or music is off, a prompt when the music URL is empty, and the music name otherwise.
     */
    private void showMusic(CacheBackMusicModel cacheBackMusicModel) {
        if (cacheBackMusicModel == null) {
            cacheBackMusicModel = getCacheBackMusicModel(getPrefixStr());
        }
        if (cacheBackMusicModel == null || !cacheBackMusicModel.isOpenMusic()) {
            tv_music.setText("已关闭");
        } else {
            if (TextUtils.isEmpty(cacheBackMusicModel.getMusicUrl())) {
                tv_music.setText("请选择音乐");
            } else {
                tv_music.setText(cacheBackMusicModel.getMusicName());
            }
        }
    }

    @Override
    public CacheBackMusicModel getCacheBackMusicModel(String prefixStr) {
        String musicJson = sharedPreferences.getString(prefixStr + "_cacheBackMusicModel", "");
        if (!TextUtils.isEmpty(musicJson)) {
            CacheBackMusicModel cacheBackMusicModel = GsonUtils.fromJson(musicJson, CacheBackMusicModel.class);
            if (cacheBackMusicModel != null && !TextUtils.isEmpty(cacheBackMusicModel.getMusicPath())) {
                return cacheBackMusicModel;
            }
        }
        return null;
    }

    private void showMusicDialog() {
        BackMusicFragment.newInstance(getPrefixStr()).show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the text once more on destroy. saveCache's null check covers a destroy that
        // happens before initView has assigned et_content.
        saveCache();
    }

    private void saveCache() {
        try {
            if (et_content == null) return;
            String content = et_content.getText().toString().trim();
            // Stores the trimmed text under this screen's prefix; initView reads it back from
            // getPrefixStr() + "_content".
            saveSharedPreferences("content", getPrefixStr(), content);
        } catch (Exception ignored) {
        }
    }

    /**
     * Downloads the line-based clip list off the main thread, groups lines by name into
     * MixtureVideoModel entries, and publishes them to the shared list and the adapter.
     */
    private class ReadMixtureVideoListTask extends AsyncTask<Void, Void, ArrayList<MixtureVideoModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download. The list is emptied here, but the
            // adapter is only notified after a non-empty result.
            mixtureVideoModels.clear();
        }

        @Override
        protected ArrayList<MixtureVideoModel> doInBackground(Void... voids) {
            ArrayList<MixtureVideoModel> newMixtureVideoModels = new ArrayList<>();
            // Any network or read failure is swallowed and whatever was parsed so far is returned,
            // which may be an empty list.
            try (InputStream inputResourceFile = new URL(Constants.TXT_MIXTURE_VIDEO_LIST).openConnection().getInputStream();
                 InputStreamReader inputStreamReader = new InputStreamReader(inputResourceFile, "utf-8");
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                String str;
                // Each line is "name url [cover]"; lines sharing a name are grouped into one model
                while ((str = bufferedReader.readLine()) != null) {
                    str = str.trim();
                    if (!TextUtils.isEmpty(str)) {
                        // Fields are split on single spaces, so name, url and cover must be
                        // separated by exactly one space; lines with fewer than two fields are
                        // skipped.
                        String[] strings = str.split(" ");
                        if (strings.length >= 2) {
                            String name = strings[0];
                            String url = strings[1];
                            String cover = "";
                            if (strings.length >= 3) {
                                cover = strings[2];
                            }
                            // Example: the lines "A u1 c1", "A u2", "B u3" give two models. A
                            // holds beans u1 and u2 with cover c1, and B holds u3. A cover on a
                            // later line with an existing name is ignored.
                            boolean flag = false;
                            if (newMixtureVideoModels.isEmpty()) {
                                addMixtureVideoModel(newMixtureVideoModels, name, url, cover);
                            } else {
                                for (int i = 0; i < newMixtureVideoModels.size(); i++) {
                                    if (TextUtils.equals(name, newMixtureVideoModels.get(i).getName())) {
                                        newMixtureVideoModels.get(i).getMixtureVideoBeans().add(
                                                new MixtureVideoModel.MixtureVideoBean(url)
                                        );
                                        flag = true;
                                        break;
                                    }
                                }
                                if (!flag) {
                                    addMixtureVideoModel(newMixtureVideoModels, name, url, cover);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return newMixtureVideoModels;
        }

        /**
         * Sets the cover only when non-empty, so the first line seen for a name decides the
         * group's cover.
         */
        private void addMixtureVideoModel(ArrayList<MixtureVideoModel> newMixtureVideoModels, String name, String url, String cover) {
            MixtureVideoModel mixtureVideoModel = new MixtureVideoModel();
            mixtureVideoModel.setName(name);
            if (!TextUtils.isEmpty(cover)) {
                mixtureVideoModel.setCover(cover);
            }
            mixtureVideoModel.getMixtureVideoBeans().add(
                    new MixtureVideoModel.MixtureVideoBean(url)
            );
            newMixtureVideoModels.add(mixtureVideoModel);
        }

        @Override
        protected void onPostExecute(ArrayList<MixtureVideoModel> newMixtureVideoModels) {
            super.onPostExecute(newMixtureVideoModels);
            // On an empty result the list stays cleared from onPreExecute and videoUrl keeps its
            // previous value.
            if (!newMixtureVideoModels.isEmpty()) {
                try {
                    mixtureVideoModels.clear();
                    mixtureVideoModels.addAll(newMixtureVideoModels);
                    // The first real group is marked selected and its first bean becomes videoUrl.
                    // Two models with covers "ALBUM" and "URL" and no beans are then inserted at
                    // the front, giving the order ALBUM, URL, then the selected group at index 2.
                    mixtureVideoModels.get(0).setSelect(true);
                    videoUrl = mixtureVideoModels.get(0).getMixtureVideoBeans().get(0).getUrl();
                    MixtureVideoModel runMixtureVideoModel1 = new MixtureVideoModel();
                    runMixtureVideoModel1.setCover("ALBUM");
                    MixtureVideoModel runMixtureVideoModel = new MixtureVideoModel();
                    runMixtureVideoModel.setCover("URL");
                    mixtureVideoModels.add(0, runMixtureVideoModel);
                    mixtureVideoModels.add(0, runMixtureVideoModel1);
                    adapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String mVoiceLink = view_voice_import.getEt_voice().getText().toString().trim();
            String mSrtLink = view_voice_import.getEt_srt().getText().toString().trim();
            if (TextUtils.isEmpty(mVoiceLink) || TextUtils.isEmpty(mSrtLink)) {
                tv_right.setBackgroundResource(R.drawable.shape_fetch_normal_bg);
            } else {
                tv_right.setBackgroundResource(R.drawable.shape_fetch_select_bg);
            }
        }
    }
}
