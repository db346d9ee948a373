/*
 * Shows a bottom dialog for choosing background music, saves the choice per prefix, and broadcasts
 * each change over EventBus. On creation it binds the views, reads the saved CacheBackMusicModel
 * from SharedPreferences, fetches the server music list once, groups it by group name, and then
 * builds two lists: groups on the left and songs on the right. The songs list shows either one
 * server group or the saved local list, and both lists share the `musics` backing list. Local
 * entries come from a picked audio file, or from audio that ffmpeg extracts from a picked or
 * downloaded video.
 */
package com.lanmelia.autozhtoword.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.BaseActivity;
import com.lanmelia.autozhtoword.activity.ClearWatermarkActivity;
import com.lanmelia.autozhtoword.adapter.BackMusicAdapter;
import com.lanmelia.autozhtoword.adapter.MusicTypeAdapter;
import com.lanmelia.autozhtoword.model.BackMusicChangeEvent;
import com.lanmelia.autozhtoword.model.BackMusicModel;
import com.lanmelia.autozhtoword.model.BackMusicOriginModel;
import com.lanmelia.autozhtoword.model.CacheBackMusicModel;
import com.lanmelia.autozhtoword.model.ResultStringModel;
import com.lanmelia.autozhtoword.util.AudioPlayInstance;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.DownloadCacheUtils;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.HttpUtils;
import com.lanmelia.autozhtoword.util.ProgressLoadingUtils;
import com.lanmelia.autozhtoword.util.Utils;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackMusicFragment extends DialogFragment {

    private View mRootView;
    private BaseActivity baseActivity;
    //position the music list scrolls to
    private int selectPosition = 0;
    //saved background music settings
    private CacheBackMusicModel cacheBackMusicModel = new CacheBackMusicModel();
    //music groups loaded from the server
    private List<BackMusicModel> musicModelList = new ArrayList<>();
    /**
     * Created by openProgressDialog and used by the ffmpeg extraction to show progress; stays null
     * until the first extraction starts, so the cancel and set helpers check for null.
     */
    protected ProgressDialog mProgressDialog;

    protected void openProgressDialog(String msg) {
        mProgressDialog = Utils.openProgressDialog(getActivity(), msg);
    }

    protected void cancelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    /**
     * The float progress is cut to an int, so 42.9 is shown as 42.
     */
    protected void setProgressDialog(float progress, String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress((int) progress);
            mProgressDialog.setMessage(msg);
        }
    }

    //music shown in the music list
    private final ArrayList<BackMusicModel.MusicBean> musics = new ArrayList<>();

    /**
     * onStart runs after onViewCreated, so this size replaces the square size set in initView:
     * full width and two thirds of the screen height, for example 1280 px on a 1920 px screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 2 * DeviceUtil.getScreenHeight(getContext()) / 3);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_back_music, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initData writes to the volume views and hands
        // progress_layout to the request. An exception thrown in either step is caught here, and
        // the dialog stays open with whatever was bound up to that point.
        try {
            initView();
            initData();
        } catch (Exception ignored) {
        }
    }

    /**
     * Set from the "prefix" argument in initData; it scopes the saved settings so that different
     * callers keep separate music choices.
     */
    private String prefix;
    private MusicTypeAdapter typeAdapter;

    private void initData() {

        prefix = getArguments().getString("prefix");

        baseActivity = (BaseActivity) getActivity();

        // The cache is read under the key prefix + "_cacheBackMusicModel"; when nothing is stored,
        // the defaults from the field initializer are kept.
        String cacheJson = baseActivity.sharedPreferences.getString(prefix + "_cacheBackMusicModel", "");
        if (!TextUtils.isEmpty(cacheJson)) {
            cacheBackMusicModel = new Gson().fromJson(cacheJson, CacheBackMusicModel.class);
        }

        // Clears play and select flags that a restored cache may carry, and stops any audio still
        // playing.
        resetBackMusicModel();

        // Setting the progress also fires onProgressChanged, which writes the same value back into
        // the cache and label; a volume of 35 shows as "35%".
        tv_bg_volume.setText(String.format("%s%%", cacheBackMusicModel.getMusicVolume()));
        sb_bg_volume.setProgress(cacheBackMusicModel.getMusicVolume());

        // The server list is requested only while musicModelList is empty, so a reused fragment
        // instance keeps its earlier groups.
        if (musicModelList == null || musicModelList.isEmpty()) {
            HttpUtils.getInstance().requestHttp(getActivity(), progress_layout, "api/getBackMusicList", result -> {
                ResultStringModel resultStringModel = GsonUtils.fromJson(result, ResultStringModel.class);
                // The response's data field is itself a JSON string holding a flat array, with one
                // song per entry, each carrying its group name.
                List<BackMusicOriginModel> originModelList = new Gson().fromJson(resultStringModel.getData(), new TypeToken<List<BackMusicOriginModel>>() {
                }.getType());
                // Groups keep the order in which their names first appear. For example, entries
                // A/x, B/y, A/z give group A with [x, z] and group B with [y]. Each entry scans
                // the groups found so far, so the cost grows with entries times groups.
                for (int j = 0; j < originModelList.size(); j++) {
                    //add the music to an existing group with the same name, otherwise create a new group
                    boolean isHaveGroup = false;
                    if (!musicModelList.isEmpty()) {
                        for (BackMusicModel groupModel : musicModelList) {
                            if (TextUtils.equals(groupModel.getGroupName(), originModelList.get(j).getGroupName())) {
                                isHaveGroup = true;
                                BackMusicModel.MusicBean musicBean = new BackMusicModel.MusicBean();
                                musicBean.setName(originModelList.get(j).getName());
                                musicBean.setUrl(originModelList.get(j).getUrl());
                                groupModel.getMusic().add(musicBean);
                                break;
                            }
                        }
                    }
                    if (!isHaveGroup) {
                        addMusic(originModelList.get(j));
                    }
                }
                // Lists are built only after the request callback has filled musicModelList.
                initRecyclerView();
            });
        } else {
            initRecyclerView();
        }
    }

    //stops playback and clears the select, playing and loading states
    private void resetBackMusicModel() {
        // Clears the selected, playing and loading flags on every server song and every local
        // entry, and also unselects every group; the cached URL, path and name are left as they
        // are.
        AudioPlayInstance.getInstance().stopAudio();
        if (musicModelList != null && !musicModelList.isEmpty()) {
            for (int i = 0; i < musicModelList.size(); i++) {
                musicModelList.get(i).setSelect(false);
                for (int k = 0; k < musicModelList.get(i).getMusic().size(); k++) {
                    musicModelList.get(i).getMusic().get(k).setSelect(false);
                    musicModelList.get(i).getMusic().get(k).setPlaying(false);
                    musicModelList.get(i).getMusic().get(k).setLoading(false);
                }
            }
        }
        if (cacheBackMusicModel != null && !cacheBackMusicModel.getMusicBeans().isEmpty()) {
            for (int i = 0; i < cacheBackMusicModel.getMusicBeans().size(); i++) {
                cacheBackMusicModel.getMusicBeans().get(i).setSelect(false);
                cacheBackMusicModel.getMusicBeans().get(i).setPlaying(false);
                cacheBackMusicModel.getMusicBeans().get(i).setLoading(false);
            }
        }
    }

    /**
     * Starts a new group named after this entry, with the entry as its only song, and appends it
     * to the end of musicModelList.
     */
    private void addMusic(BackMusicOriginModel originModel) {
        BackMusicModel musicModel = new BackMusicModel();
        musicModel.setGroupName(originModel.getGroupName());
        List<BackMusicModel.MusicBean> beanList = new ArrayList<>();
        BackMusicModel.MusicBean bean = new BackMusicModel.MusicBean();
        bean.setName(originModel.getName());
        bean.setUrl(originModel.getUrl());
        beanList.add(bean);
        musicModel.setMusic(beanList);
        musicModelList.add(musicModel);
    }

    private ImageView iv_type;
    private TextView tv_name;
    private TextView tv_music;
    private RelativeLayout progress_layout;
    private CheckBox cb_music;
    private SeekBar sb_bg_volume;
    private TextView tv_bg_volume;

    /**
     * Sets up the window attributes, binds the views and wires the listeners. It registers for
     * EventBus last, and only if not already registered, because initView can run again on a new
     * view of the same instance.
     */
    protected void initView() {

        Window window = getDialog().getWindow();
        Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attr = getDialog().getWindow().getAttributes();
        attr.width = display.getWidth();
        // The height is set equal to the screen width here, but onStart sets the final layout
        // afterwards.
        attr.height = attr.width;
        window.setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setAttributes(attr);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        ll_local_layout = mRootView.findViewById(R.id.ll_local_layout);
        RelativeLayout rl_type_layout = mRootView.findViewById(R.id.rl_type_layout);
        iv_type = mRootView.findViewById(R.id.iv_type);
        tv_name = mRootView.findViewById(R.id.tv_name);
        tv_music = mRootView.findViewById(R.id.tv_music);
        LinearLayout ll_local = mRootView.findViewById(R.id.ll_local);
        LinearLayout ll_video = mRootView.findViewById(R.id.ll_video);
        LinearLayout ll_url = mRootView.findViewById(R.id.ll_url);
        progress_layout = mRootView.findViewById(R.id.progress_layout);
        cb_music = mRootView.findViewById(R.id.cb_music);
        tv_bg_volume = mRootView.findViewById(R.id.tv_bg_volume);
        sb_bg_volume = mRootView.findViewById(R.id.sb_bg_volume);
        sb_bg_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The volume changes only in memory here; it is written to preferences by the next
                // save, at the latest in onDestroy.
                cacheBackMusicModel.setMusicVolume(progress);
                tv_bg_volume.setText(String.format("%s%%", cacheBackMusicModel.getMusicVolume()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //pick a local audio file
        ll_local.setOnClickListener(v -> selectVoice(false));
        //pick a video to extract its audio
        ll_video.setOnClickListener(v -> selectVoice(true));
        //fetch music from a link
        ll_url.setOnClickListener(v -> {
            // Opens the link screen with a flag; the audio it returns arrives later as a MusicBean
            // event handled by onRefreshEvent.
            Intent intent = new Intent(getContext(), ClearWatermarkActivity.class);
            intent.putExtra("isFromFetchMusic", true);
            startActivity(intent);
        });

        //switch background music on or off
        cb_music.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The label switches between two fixed strings by the checked state. Turning music off
            // stops playback, clears all flags and empties the URL and path, but keeps the local
            // list and the volume. Either way the cache is saved and a BackMusicChangeEvent is
            // posted.
            tv_music.setText(String.format("\u80cc\u666f\u97f3\u4e50\uff08%s\uff09", isChecked ? "\u5df2\u5f00\u542f" : "\u5df2\u5173\u95ed"));
            cacheBackMusicModel.setOpenMusic(isChecked);
            // setChecked from code also lands here, but only when the state really changes, as
            // CompoundButton notifies only on a change.
            if (!isChecked) {
                resetBackMusicModel();
                cacheBackMusicModel.setMusicPath("");
                cacheBackMusicModel.setMusicUrl("");
                if (backMusicAdapter != null) {
                    backMusicAdapter.notifyDataSetChanged();
                }
            }
            baseActivity.saveSharedPreferences("cacheBackMusicModel", prefix, GsonUtils.toJson(cacheBackMusicModel));
            EventBus.getDefault().post(new BackMusicChangeEvent(cacheBackMusicModel));
        });
        //show the local music list
        rl_type_layout.setOnClickListener(v -> {
            // Unselects every group before the local list is shown, so no group stays highlighted
            // while local entries are on screen.
            for (int i = 0; i < musicModelList.size(); i++) {
                musicModelList.get(i).setSelect(false);
            }
            if (typeAdapter != null) {
                typeAdapter.notifyDataSetChanged();
            }
            selectLocalMusic(true);
        });

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private LinearLayout ll_local_layout;

    //pick an audio or video file
    private void selectVoice(boolean isVideo) {
        // The picker opens only from the permission dialog's callback; it allows a single item and
        // has no camera option.
        WordHelper.showPermissionDialog(getActivity(), isVideo ? "\u7528\u4e8e\u83b7\u53d6\u89c6\u9891\u6587\u4ef6" : "\u7528\u4e8e\u83b7\u53d6\u97f3\u9891\u6587\u4ef6", o -> {
            PictureSelector.create(BackMusicFragment.this)
                    .openGallery(isVideo ? SelectMimeType.ofVideo() : SelectMimeType.ofAudio())
                    .setImageEngine(GlideEngine.createGlideEngine()).setSelectionMode(SelectModeConfig.SINGLE)
                    .isDisplayCamera(false).forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // An empty result is ignored. Only the first item is used, matching
                            // the single-selection mode.
                            if (!result.isEmpty()) {
                                String path = result.get(0).getRealPath();
                                if (isVideo) {
                                    fetchAudioFromVideo(path);
                                } else {
                                    //skip files already in the local list
                                    boolean isHaveMusic = false;
                                    // A picked file whose path already matches a local entry's URL
                                    // is not added again and is not reselected.
                                    for (BackMusicModel.MusicBean musicBean : cacheBackMusicModel.getMusicBeans()) {
                                        if (TextUtils.equals(musicBean.getUrl(), path)) {
                                            isHaveMusic = true;
                                            break;
                                        }
                                    }
                                    if (!isHaveMusic) {
                                        addLocalMusicToList(result.get(0).getFileName(), path);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        });
    }

    //adds a local file to the top of the local list, selects and plays it
    private void addLocalMusicToList(String fileName, String path) {
        // Resetting first ensures the new entry is the only one selected. It goes in at index 0,
        // so the newest file is listed first.
        resetBackMusicModel();
        BackMusicModel.MusicBean musicBean = new BackMusicModel.MusicBean();
        musicBean.setName(fileName);
        musicBean.setUrl(path);
        musicBean.setSelect(true);
        cacheBackMusicModel.getMusicBeans().add(0, musicBean);
        selectLocalMusic(true);
        if (backMusicAdapter != null) {
            // Playback starts only once the songs adapter exists, which is after initRecyclerView
            // has run.
            backMusicAdapter.playAudio(musicBean, path);
        }
        // For local files the path and the URL hold the same value, so both restore loops can
        // match this entry.
        cacheBackMusicModel.setMusicPath(musicBean.getUrl());
        cacheBackMusicModel.setMusicUrl(musicBean.getUrl());
        cacheBackMusicModel.setMusicName(musicBean.getName());
        tv_music.setText("\u80cc\u666f\u97f3\u4e50\uff08\u5df2\u5f00\u542f\uff09");
        cacheBackMusicModel.setOpenMusic(true);
        // If music was off, this fires the checkbox listener, which saves the cache and posts the
        // change event. If it was already on, nothing is saved or posted here, and the cache is
        // next written by a later save or in onDestroy.
        cb_music.setChecked(true);
    }

    //extracts the audio track of a video with ffmpeg
    private void fetchAudioFromVideo(String path) {
        // The same message is shown again on each progress update from ffmpeg.
        openProgressDialog("\u97f3\u9891\u6b63\u5728\u63d0\u53d6\uff0c\u8bf7\u7a0d\u540e...");
        //without a known audio format the audio is re-encoded to mp3, otherwise copied as is
        String audioFormat = DeviceUtil.getAudioFormat(path);
        String cmdBuilder;
        String[] command;
        String newName;
        String voicePath;
        // An empty format from DeviceUtil means the audio is re-encoded to mp3 at 44100 Hz.
        // Otherwise the stream is copied as is, and the format becomes the file extension. The
        // file name comes from the current time down to milliseconds, so each extraction writes a
        // new file.
        if (TextUtils.isEmpty(audioFormat)) {
            newName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp3";
            voicePath = DeviceUtil.getVoiceFile(baseActivity, "", "Voice").getPath() + "/" + newName;
            cmdBuilder = "ffmpeg -i " + path + " -vn -ar 44100 " + voicePath;
            // The command goes to ffmpeg as an array, so a path with spaces stays one argument;
            // cmdBuilder is only used in the log line below.
            command = new String[]{"ffmpeg", "-i", path, "-vn", "-ar", "44100", voicePath};
        } else {
            newName = String.format("%s.%s", DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS"), audioFormat);
            voicePath = DeviceUtil.getVoiceFile(baseActivity, "", "Voice").getPath() + "/" + newName;
            cmdBuilder = "ffmpeg -i " + path + " -vn -acodec copy " + voicePath;
            command = new String[]{"ffmpeg", "-i", path, "-vn", "-acodec", "copy", voicePath};
        }
        DeviceUtil.writeCrashLogFile(getActivity(), "fetchAudioFromVideo cmdBuilder=" + cmdBuilder);
        // A missing source file ends the extraction before ffmpeg starts and closes the dialog;
        // the check runs after the command is logged.
        if (!FileUtils.hasExistsAndFileWithToast(path)) {
            cancelProgressDialog();
            return;
        }
        String finalVoicePath = voicePath;
        String finalNewName = newName;
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        // A finished extraction is added like a picked local file, so it becomes
                        // selected, plays, and switches music on.
                        addLocalMusicToList(finalNewName, finalVoicePath);
                        cancelProgressDialog();
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        setProgressDialog(progress, "\u97f3\u9891\u6b63\u5728\u63d0\u53d6\uff0c\u8bf7\u7a0d\u540e...");
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String message) {
                        // On failure only the dialog is closed; no entry is added and the current
                        // selection stays.
                        cancelProgressDialog();
                    }

                });
    }

    /**
     * Shows or hides the local music list.
     *
     * @param isClick whether the local music list is selected
     */
    private void selectLocalMusic(boolean isClick) {
        // Shows or hides the local marker and the local list, and colors the local tab. Only the
        // show case replaces `musics` with the local entries; hiding leaves `musics` to the
        // caller.
        iv_type.setVisibility(isClick ? View.VISIBLE : View.GONE);
        ll_local_layout.setVisibility(isClick ? View.VISIBLE : View.GONE);

        tv_name.setTextColor(ContextCompat.getColor(baseActivity, isClick ? R.color.red_a : R.color.black_a));
        if (isClick) {
            musics.clear();
            musics.addAll(cacheBackMusicModel.getMusicBeans());
            if (backMusicAdapter != null) {
                backMusicAdapter.notifyDataSetChanged();
            }
        }
    }

    private BackMusicAdapter backMusicAdapter;

    /**
     * Builds both lists after the server groups are known, then restores the saved selection and
     * scrolls to it. Any exception here is caught and ignored.
     */
    private void initRecyclerView() {
        try {
            RecyclerView rv_type = mRootView.findViewById(R.id.rv_type);
            RecyclerView rv_music = mRootView.findViewById(R.id.rv_music);
            rv_type.setLayoutManager(new LinearLayoutManager(getContext()));
            LinearLayoutManager musicLayoutManager = new LinearLayoutManager(getContext());
            rv_music.setLayoutManager(musicLayoutManager);
            // If this changes the checked state, the listener saves the cache and posts an event
            // before the lists exist; that listener checks the adapter for null.
            cb_music.setChecked(cacheBackMusicModel.isOpenMusic());
            // The adapter is given the `musics` list. Every later change to that list is made in
            // place and is followed by a notify call.
            rv_music.setAdapter(backMusicAdapter = new BackMusicAdapter(getActivity(), this, musics, (object) -> {
                //clear the selection in all groups and in the local list
                for (int i = 0; i < musicModelList.size(); i++) {
                    for (int j = 0; j < musicModelList.get(i).getMusic().size(); j++) {
                        musicModelList.get(i).getMusic().get(j).setSelect(false);
                    }
                }
                for (int i = 0; i < cacheBackMusicModel.getMusicBeans().size(); i++) {
                    cacheBackMusicModel.getMusicBeans().get(i).setSelect(false);
                }
                // Song clicks from either a server group or the local list arrive here. Only one
                // song across all lists stays selected, and clicking a song also switches music
                // on.
                BackMusicModel.MusicBean musicBean = (BackMusicModel.MusicBean) object;
                musicBean.setSelect(true);
                // Only the URL and name change here; musicPath keeps its earlier value, which the
                // local list uses when restoring.
                cacheBackMusicModel.setMusicUrl(musicBean.getUrl());
                cacheBackMusicModel.setMusicName(musicBean.getName());
                tv_music.setText("\u80cc\u666f\u97f3\u4e50\uff08\u5df2\u5f00\u542f\uff09");
                cacheBackMusicModel.setOpenMusic(true);
                cb_music.setChecked(true);

                if (backMusicAdapter != null) {
                    backMusicAdapter.notifyDataSetChanged();
                }

                baseActivity.saveSharedPreferences("cacheBackMusicModel", prefix, GsonUtils.toJson(cacheBackMusicModel));
                EventBus.getDefault().post(new BackMusicChangeEvent(cacheBackMusicModel));
            }));
            // The callback receives the clicked group's index. Its songs replace `musics`, and the
            // local list is hidden.
            rv_type.setAdapter(typeAdapter = new MusicTypeAdapter(musicModelList, (object) -> {
                //show the music of the clicked group
                musics.clear();
                musics.addAll(musicModelList.get((int) object).getMusic());
                if (backMusicAdapter != null) {
                    backMusicAdapter.notifyDataSetChanged();
                }
                selectLocalMusic(false);
            }));
            //restore the saved selection
            if (cacheBackMusicModel != null && !TextUtils.isEmpty(cacheBackMusicModel.getMusicUrl())) {
                // Restores the selection: server songs are matched against musicUrl and local
                // entries against musicPath. If no group matches, `musics` stays empty, and the
                // next call below then shows the local list instead.
                boolean isHaveSelect = false;
                for (int i = 0; i < musicModelList.size(); i++) {
                    // The flag is reset for each group, so each group's selected state reflects
                    // only its own songs. If a URL appears in several groups, the last matching
                    // group fills `musics`.
                    isHaveSelect = false;
                    for (int j = 0; j < musicModelList.get(i).getMusic().size(); j++) {
                        if (TextUtils.equals(cacheBackMusicModel.getMusicUrl(), musicModelList.get(i).getMusic().get(j).getUrl())) {
                            // This is the index within the matching group. For example, a match on
                            // the third song of a group gives 2, and the list is later scrolled
                            // there.
                            selectPosition = j;
                            musicModelList.get(i).getMusic().get(j).setSelect(true);
                            isHaveSelect = true;
                        } else {
                            musicModelList.get(i).getMusic().get(j).setSelect(false);
                        }
                        musicModelList.get(i).getMusic().get(j).setLoading(false);
                        musicModelList.get(i).getMusic().get(j).setPlaying(false);
                    }
                    musicModelList.get(i).setSelect(isHaveSelect);
                    if (isHaveSelect) {
                        musics.clear();
                        musics.addAll(musicModelList.get(i).getMusic());
                    }
                }
                // Only the first local entry whose URL equals musicPath is marked as selected.
                for (int i = 0; i < cacheBackMusicModel.getMusicBeans().size(); i++) {
                    if (TextUtils.equals(cacheBackMusicModel.getMusicPath(), cacheBackMusicModel.getMusicBeans().get(i).getUrl())) {
                        cacheBackMusicModel.getMusicBeans().get(i).setSelect(true);
                        break;
                    }
                }
            }
            //no selected group: show the local music list
            selectLocalMusic(musics.isEmpty());
            if (backMusicAdapter != null) {
                backMusicAdapter.notifyDataSetChanged();
            }
            // The scroll runs after layout, putting the saved song 38 dp from the top; with no
            // match, selectPosition stays 0.
            rv_music.post(() -> {
                try {
                    musicLayoutManager.scrollToPositionWithOffset(selectPosition, DeviceUtil.dip2px(getContext(), 38));
                } catch (Exception ignored) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports the host activity as gone when it is null, finishing or destroyed.
     */
    protected boolean isActivityDestroy() {
        return getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed();
    }


    //downloads a video and extracts its audio
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(BackMusicModel.MusicBean bean) {
        // Runs on the main thread for each MusicBean posted on the default bus while this fragment
        // is registered. The URL is downloaded as an mp4, and audio is extracted only if a regular
        // file exists at the returned path. The loading view is hidden in both cases.
        try {
            ProgressLoadingUtils.showProgress(getActivity(), "\u89c6\u9891\u6b63\u5728\u63d0\u53d6\uff0c\u8bf7\u7a0d\u540e...");
            DownloadCacheUtils.download(getActivity(), "\u89c6\u9891", bean.getUrl(), bean.getUrl(), bean.getUrl(), "mp4", false, false, result -> {
                File file = new File((String) result);
                if (file.exists() && file.isFile()) {
                    fetchAudioFromVideo((String) result);
                }
                ProgressLoadingUtils.hideProgress(getActivity());
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the cache here, so volume changes made only with the seek bar are kept. The
        // fragment is then unregistered, so download events stop reaching it.
        baseActivity.saveSharedPreferences("cacheBackMusicModel", prefix, GsonUtils.toJson(cacheBackMusicModel));
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any preview audio stops whenever the dialog is no longer in the foreground.
        AudioPlayInstance.getInstance().stopAudio();
    }

    /**
     * The prefix passed here becomes part of the key that initData reads the saved settings from.
     */
    public static BackMusicFragment newInstance(String prefix) {
        Bundle args = new Bundle();
        BackMusicFragment fragment = new BackMusicFragment();
        args.putString("prefix", prefix);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the live cache object, so changes the caller makes also affect what this fragment
     * saves later.
     */
    public CacheBackMusicModel getCacheBackMusicModel() {
        return cacheBackMusicModel;
    }

    /**
     * Returns the live group list, which is filled in place after the server request completes.
     */
    public List<BackMusicModel> getMusicModelList() {
        return musicModelList;
    }
}
