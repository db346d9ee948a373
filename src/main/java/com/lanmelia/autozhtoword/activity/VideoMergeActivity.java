/*
 * Joins two videos, picked into two slots, into one MP4 with FFmpeg without re-encoding.
 * mPathLists holds the source paths in slot order. After the merge button and a reward ad,
 * createTsFile remuxes the head of that list into an MPEG-TS file in the movies directory, records
 * that file in mTsPathLists and removes the head. Each finished remux reaches
 * MyRxFFmpegSubscriber2.onFinish, which either converts the next source or, once the list is
 * empty, rewrites concat.txt with every TS path in order and runs the concat demuxer into a
 * timestamp-named MP4.
 */
package com.lanmelia.autozhtoword.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.util.AdHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.GlideEngine;
import com.lanmelia.autozhtoword.util.UMEventHelper;
import com.lanmelia.autozhtoword.util.WordHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class VideoMergeActivity extends ProgressBaseActivity {

    /**
     * Source paths by slot, where "" marks an unchosen first slot; the merge consumes this list,
     * so both videos must be chosen again before another merge.
     */
    private final List<String> mPathLists = new ArrayList<>();
    /**
     * Intermediate TS files in creation order, which is also the join order; cleared at the start
     * of each merge.
     */
    private final List<String> mTsPathLists = new ArrayList<>();

    private ImageView iv_cover1;
    private ImageView iv_cover2;

    @Override
    protected int getLayout() {
        return R.layout.activity_video_merge;
    }

    @Override
    protected void initView() {
        tv_title.setText("视频拼接");
        iv_cover1 = findViewById(R.id.iv_cover1);
        iv_cover2 = findViewById(R.id.iv_cover2);
        RelativeLayout rl_video_layout1 = findViewById(R.id.rl_video_layout1);
        RelativeLayout rl_video_layout2 = findViewById(R.id.rl_video_layout2);
        TextView tv_merge = findViewById(R.id.tv_merge);

        rl_video_layout1.setOnClickListener(view
                -> selectPicture(0));

        rl_video_layout2.setOnClickListener(view
                -> selectPicture(1));

        tv_merge.setOnClickListener(view -> {
            // Example: choosing only slot 1 gives ["", path], which contains "" and is rejected
            // just like a single choice.
            if (mPathLists.size() < 2 || mPathLists.contains("")) {
                DeviceUtil.showCustomToast(VideoMergeActivity.this, "请选择两个视频！");
            } else {
                AdHelper.loadRewardAd(this, rewarded -> {
                    openProgressDialog("视频正在生成，请稍后...");
                    UMEventHelper.INSTANCE.onEventObject(this, "merge_video_merge_start");
                    // Clearing is needed because onFinish writes every entry of this list into
                    // concat.txt.
                    mTsPathLists.clear();
                    //  Convert video format
                    createTsFile(mPathLists.get(0));
                });
            }
        });
        // The click event is logged each time the screen is built.
        UMEventHelper.INSTANCE.onEventObject(this, "click_merge_video_merge");
    }

    private void createTsFile(String videoPath) {
        try {
            //  Convert video format
            String facing = "";
            // Each TS file gets its own millisecond timestamp name, so the two conversions, which
            // run one after the other, write to different files.
            String videoTsName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".ts";
            String newPath = DeviceUtil.getVoiceFile(this, facing, Environment.DIRECTORY_MOVIES).getPath() + "/" + videoTsName;
            StringBuilder cmdBuilder = new StringBuilder();
            cmdBuilder.append("ffmpeg -i ")
                    .append(videoPath)
                    .append(" -vcodec copy -acodec copy -f mpegts -mpegts_flags initial_discontinuity ")
                    .append(newPath);
            DeviceUtil.writeCrashLogFile(this, "createTsFile cmdBuilder=" + cmdBuilder);
            // Video and audio are stream-copied and only the container changes to MPEG-TS, the
            // form the later concat step joins.
            String[] commands = {"ffmpeg", "-i", videoPath, "-vcodec", "copy", "-acodec", "copy",
                    "-f", "mpegts", "-mpegts_flags", "initial_discontinuity", newPath};
            // A failed source check closes the dialog and stops the chain here, so no join runs.
            boolean hasExists = FileUtils.hasExistsAndFileWithToast(videoPath);
            if (!hasExists) {
                cancelProgressDialog();
                return;
            }
            // The TS path is recorded before FFmpeg starts, and the source is removed after
            // subscribing; onFinish treats an empty mPathLists as meaning the last source has been
            // handed over.
            mTsPathLists.add(newPath);
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(commands)
                    .subscribe(new MyRxFFmpegSubscriber2());
            mPathLists.remove(0);
        } catch (Exception e) {
            // Any exception here ends the merge with the dialog closed and a failure toast.
            cancelProgressDialog();
            DeviceUtil.showCustomToast(VideoMergeActivity.this, "合并失败！");
        }
    }

    /**
     * Opens concat.txt in append mode and adds one concat-demuxer line "file <path>" per call in
     * UTF-8; errors are printed and swallowed, so the calling loop goes on.
     */
    public void writeFile(String path) {
        try {
            String facing = "";
            String fileName = DeviceUtil.getVoiceFile(this, facing, Environment.DIRECTORY_MOVIES).getPath() + "/concat.txt";
            File file = new File(fileName);
            FileOutputStream fos = new FileOutputStream(file, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter writer = new BufferedWriter(outputStreamWriter);
            writer.write("file " + path + "\n");
            writer.close();
            outputStreamWriter.close();
            fos.close();
        } catch (Exception e) {
            System.out.println(String.format("writeFile=========================%s=========================", e));
        }
    }


    /**
     * Deleting and recreating concat.txt empties it before the append-mode writes, so entries from
     * an earlier merge are not joined again; creation errors are ignored.
     */
    private void createFile() {
        String facing = "";
        String fileName = DeviceUtil.getVoiceFile(this, facing, Environment.DIRECTORY_MOVIES).getPath() + "/concat.txt";
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            DeviceUtil.Log("文件创建", "文件创建成功");
        } catch (Exception e) {
        }
    }


    /**
     * Receives the end of each TS conversion and drives the chain; progress and cancel are
     * ignored.
     */
    public class MyRxFFmpegSubscriber2 extends RxFFmpegSubscriber {
        @Override
        public void onFinish() {
            // Example with two sources: the first onFinish sees one path left and converts it, and
            // the second sees an empty list and runs the join.
            if (mPathLists.isEmpty()) {
                createFile();
                for (int i = 0; i < mTsPathLists.size(); i++) {
                    writeFile(mTsPathLists.get(i));
                }
                String facing = "";
                String fileName = DeviceUtil.getVoiceFile(VideoMergeActivity.this, facing, Environment.DIRECTORY_MOVIES).getPath() + "/concat.txt";
                StringBuilder cmdBuilder = new StringBuilder();
                // -safe 0 lets the list hold absolute paths, -c copy joins the streams without
                // re-encoding, and -y overwrites an existing output.
                cmdBuilder.append("ffmpeg -y -f concat -safe 0 -i ")
                        .append(fileName);

                String newVideoPath = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
                String newPath = DeviceUtil.getVoiceFile(VideoMergeActivity.this, facing, Environment.DIRECTORY_MOVIES).getPath() + "/" + newVideoPath;
                cmdBuilder.append(String.format(" -c copy %s", newPath));
                DeviceUtil.writeCrashLogFile(VideoMergeActivity.this, "onFinish cmdBuilder=" + cmdBuilder);
                // The command is split on single spaces, so each space-separated token becomes one
                // FFmpeg argument.
                String[] commands = cmdBuilder.toString().split(" ");
                // Here the checked file is the list, not a source; if the check fails the dialog
                // is closed and nothing is joined.
                boolean hasExists = FileUtils.hasExistsAndFileWithToast(fileName);
                if (!hasExists) {
                    cancelProgressDialog();
                    return;
                }
                RxFFmpegInvoke.getInstance()
                        .runCommandRxJava(commands)
                        .subscribe(new MyRxFFmpegSubscriber(newPath, "合并视频已保存", true));
            } else {
                createTsFile(mPathLists.get(0));
            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(String message) {
            // A failed conversion closes the dialog and shows the failure toast; no further source
            // is converted and no join runs.
            cancelProgressDialog();
            DeviceUtil.showCustomToast(VideoMergeActivity.this, "合并失败！");
        }
    }

    /**
     * selectIndex 0 is the first slot and 1 is the second. With zero or one entries, slot 0 leaves
     * only the new path and slot 1 appends it. An empty list first gets "" for the unchosen first
     * slot. With two entries, the chosen slot is replaced in place.
     */
    private void selectPicture(int selectIndex) {
        WordHelper.showPermissionDialog(this, "用于获取视频文件", isGranted -> {
            PictureSelector.create(this).openGallery(SelectMimeType.ofVideo())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .isDisplayCamera(false)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            if (!result.isEmpty()) {
                                if (mPathLists.isEmpty()) {
                                    mPathLists.add("");
                                }
                                if (mPathLists.size() == 1) {
                                    if (selectIndex == 0) {
                                        mPathLists.clear();
                                    }
                                    mPathLists.add(result.get(0).getRealPath());
                                } else if (mPathLists.size() == 2) {
                                    // Example: picking slot 1 first gives ["", p1]; picking slot 0
                                    // next replaces "" and gives [p0, p1].
                                    if (selectIndex == 0) {
                                        mPathLists.remove(0);
                                        mPathLists.add(0, result.get(0).getRealPath());
                                    } else if (selectIndex == 1) {
                                        mPathLists.remove(1);
                                        mPathLists.add(result.get(0).getRealPath());
                                    }
                                }
                            }
                            // A frame taken from the chosen video becomes the slot's cover; any
                            // selectIndex other than 0 fills the second cover.
                            Bitmap frameAtTime = DeviceUtil.getFrameAtTime(result.get(0).getRealPath());
                            if (frameAtTime != null) {
                                if (selectIndex == 0){
                                    iv_cover1.setImageBitmap(frameAtTime);
                                }else{
                                    iv_cover2.setImageBitmap(frameAtTime);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        });
    }

    @Override
    protected void initData() {
    }
}
