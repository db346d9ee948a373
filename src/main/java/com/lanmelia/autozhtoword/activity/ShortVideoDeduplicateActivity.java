/*
 * Lets the user pick one video from the gallery, choose deduplication options and re-encode the
 * video with FFmpeg into a new timestamped file. The five option flags are not edited here. They
 * are read from SharedPreferences at start, and again each time the strategy dialog reports a
 * change or closes. updateStrategyDesc turns the flags into the summary text. Starting a run goes
 * through a permission prompt, then a reward ad, then deduplicateVideo, which builds the FFmpeg
 * argument list and hands it to MyRxFFmpegSubscriber.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.fragment.VideoDeduplicateStrategyDialogFragment;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.ArrayList;
import java.util.List;

/**
 * 短视频去重页面
 */
public class ShortVideoDeduplicateActivity extends ProgressBaseActivity {

    /**
     * Any pending callbacks on this handler are cleared in onDestroy.
     */
    private final Handler handler = new Handler();

    private TextView tv_deduplicate;
    private TextView tv_video_path;
    private TextView tv_strategy_desc;
    private LinearLayout ll_strategy_layout;
    /**
     * Real path of the chosen video. It stays null until selectVideo gets a result, and
     * deduplicateVideo checks for that first.
     */
    private String videoPath;

    // 策略开关状态
    private boolean enableZoom = false;
    /**
     * These flags, with enableZoom above, take the stored SharedPreferences values and default to
     * false when a key is absent.
     */
    private boolean enableMirror = false;
    private boolean enableMd5 = false;
    private boolean enableFrameDrop = false;
    private boolean enableFrameInterpolation = false;

    @Override
    protected int getLayout() {
        return R.layout.activity_short_video_deduplicate;
    }

    @Override
    protected void initData() {
        // 加载策略配置
        loadStrategyFromPreferences();
    }

    @Override
    protected void initView() {
        tv_title.setText("短视频去重");

        tv_deduplicate = findViewById(R.id.tv_deduplicate);
        tv_video_path = findViewById(R.id.tv_video_path);
        tv_strategy_desc = findViewById(R.id.tv_strategy_desc);
        ll_strategy_layout = findViewById(R.id.ll_strategy_layout);
        LinearLayout rl_video_layout = findViewById(R.id.rl_video_layout);

        // 选择视频
        rl_video_layout.setOnClickListener(v -> selectVideo());

        // 策略选择
        ll_strategy_layout.setOnClickListener(v -> showStrategyDialog());

        // 开始去重
        tv_deduplicate.setOnClickListener(v -> {
            // deduplicateVideo is reached only through this chain, and its first check catches the
            // case where no video was picked.
            WordHelper.showPermissionDialog(this, "用于获取、保存视频", isAllGranted -> AdHelper.loadRewardAd(this, success -> deduplicateVideo()));
        });

        // 更新策略描述
        updateStrategyDesc();
    }

    /**
     * 显示策略选择弹框
     */
    private void showStrategyDialog() {
        FragmentManager fm = getSupportFragmentManager();
        VideoDeduplicateStrategyDialogFragment dialog = VideoDeduplicateStrategyDialogFragment.newInstance();
        // The values passed to this listener are ignored and the flags are re-read from
        // SharedPreferences, so the dialog must have stored them under the same keys before
        // calling it.
        dialog.setOnStrategyChangeListener((zoom, mirror, md5, frameDrop, frameInterpolation) -> {
            // 策略改变后重新加载
            loadStrategyFromPreferences();
            updateStrategyDesc();
        });
        // Closing the dialog also refreshes the flags, so the summary matches whatever was stored
        // even if no change callback fired.
        dialog.setOnDismissListener(() -> {
            // 弹框关闭时也重新加载，确保状态同步
            loadStrategyFromPreferences();
            updateStrategyDesc();
        });
        dialog.show(fm, "VideoDeduplicateStrategyDialog");
    }

    /**
     * 从SharedPreferences加载策略设置
     */
    private void loadStrategyFromPreferences() {
        enableZoom = sharedPreferences.getBoolean("video_deduplicate_enable_zoom", false);
        enableMirror = sharedPreferences.getBoolean("video_deduplicate_enable_mirror", false);
        enableMd5 = sharedPreferences.getBoolean("video_deduplicate_enable_md5", false);
        enableFrameDrop = sharedPreferences.getBoolean("video_deduplicate_enable_frame_drop", false);
        enableFrameInterpolation = sharedPreferences.getBoolean("video_deduplicate_enable_frame_interpolation", false);
    }

    /**
     * 更新策略描述显示
     */
    private void updateStrategyDesc() {
        // Labels are added in a fixed order and joined with " + ". For example, zoom and MD5 on
        // gives "画面放大 + MD5修改", and no flags gives "默认策略".
        List<String> enabledStrategies = new ArrayList<>();
        if (enableZoom) {
            enabledStrategies.add("画面放大");
        }
        if (enableMirror) {
            enabledStrategies.add("画面镜像");
        }
        if (enableMd5) {
            enabledStrategies.add("MD5修改");
        }
        if (enableFrameDrop) {
            enabledStrategies.add("画面抽帧");
        }
        if (enableFrameInterpolation) {
            enabledStrategies.add("画面补帧");
        }

        if (enabledStrategies.isEmpty()) {
            tv_strategy_desc.setText("默认策略");
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < enabledStrategies.size(); i++) {
                if (i > 0) {
                    sb.append(" + ");
                }
                sb.append(enabledStrategies.get(i));
            }
            tv_strategy_desc.setText(sb.toString());
        }
    }

    /**
     * 去重视频处理
     */
    private void deduplicateVideo() {
        // Checked before the progress dialog opens, so an unset path only shows a toast.
        if (TextUtils.isEmpty(videoPath)) {
            DeviceUtil.showCustomToast(this, "请选择视频文件");
            return;
        }
        openProgressDialog("视频正在去重处理，请稍后...");

        // 使用当前时间作为视频名称，避免重复
        String currentTime = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        // The output name is the current time down to the millisecond plus ".mp4", placed in the
        // directory that getVoiceFile returns for the Movies folder.
        String fileName = DeviceUtil.getVoiceFile(this, "", Environment.DIRECTORY_MOVIES).getPath() + "/" + currentTime;

        List<String> videoFilters = new ArrayList<>(); // 视频滤镜参数列表

        // 画面放大：放大1.5倍
        if (enableZoom) {
            // Scales width and height to 1.5 times the input, so 1280x720 becomes 1920x1080.
            videoFilters.add("scale=iw*1.5:ih*1.5");
        }

        // 画面镜像：左右翻转
        if (enableMirror) {
            videoFilters.add("hflip");
        }

        // 构建FFmpeg命令
        List<String> commandBuilder = new ArrayList<>();
        commandBuilder.add("ffmpeg");
        // "-y" makes FFmpeg overwrite an existing output file without prompting.
        commandBuilder.add("-y");
        commandBuilder.add("-i");
        commandBuilder.add(videoPath);

        // The two branches are exclusive. With filters there is no -r or -vcodec; without filters
        // the video is re-encoded with libx264 at 30 fps.
        if (!videoFilters.isEmpty()) {
            // 有滤镜时使用-vf参数
            commandBuilder.add("-vf");
            // Filters are joined with commas into a single -vf chain, so both on gives
            // "scale=iw*1.5:ih*1.5,hflip".
            StringBuilder videoFilterChain = new StringBuilder();
            for (int i = 0; i < videoFilters.size(); i++) {
                if (i > 0) {
                    videoFilterChain.append(",");
                }
                videoFilterChain.append(videoFilters.get(i));
            }
            commandBuilder.add(videoFilterChain.toString());
        } else {
            // 没有滤镜时使用默认编码参数
            commandBuilder.add("-r");
            commandBuilder.add("30"); // 默认帧率30
            commandBuilder.add("-vcodec");
            commandBuilder.add("libx264");
        }

        // The output path goes last, after all the options that apply to it.
        commandBuilder.add(fileName);

        // 转换为数组
        String[] command = commandBuilder.toArray(new String[0]);

        // 写入日志
        StringBuilder cmdBuilder = new StringBuilder();
        for (String item : command) {
            cmdBuilder.append(item).append(" ");
        }
        // The command is logged before the input check, so it is recorded even when the input file
        // turns out to be missing.
        DeviceUtil.writeCrashLogFile(this, "deduplicateVideo cmdBuilder=" + cmdBuilder.toString());

        // The progress dialog was already opened above, so this early return has to cancel it.
        if (!FileUtils.hasExistsAndFileWithToast(videoPath)) {
            cancelProgressDialog();
            return;
        }

        // The result goes to MyRxFFmpegSubscriber along with the output path, the saved-to-album
        // message and true.
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command)
                .subscribe(new MyRxFFmpegSubscriber(fileName, "去重后的视频已保存到相册", true));
    }

    /**
     * 选择视频
     */
    private void selectVideo() {
        WordHelper.showPermissionDialog(this, "用于获取相册视频", isAllGranted -> {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofVideo())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .isDisplayCamera(false)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // Single-select mode gives at most one item. An empty result leaves
                            // the previous choice in place.
                            if (!result.isEmpty()) {
                                videoPath = result.get(0).getRealPath();
                                tv_video_path.setVisibility(View.VISIBLE);
                                tv_video_path.setText("已选择视频：" + getVideoFileName(videoPath));
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        });
    }

    /**
     * 获取视频文件名
     */
    private String getVideoFileName(String path) {
        // An empty or null path gives an empty name.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int index = path.lastIndexOf("/");
        // A path ending in "/", or one with no slash at all, is returned whole. For example,
        // "/sdcard/DCIM/a.mp4" gives "a.mp4", while "/dir/" stays "/dir/".
        if (index >= 0 && index < path.length() - 1) {
            return path.substring(index + 1);
        }
        return path;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Passing null removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
