/*
 * Exports scrolling text as a video by rendering each scroll segment to numbered JPEG frames,
 * encoding them with FFmpeg, and chaining further FFmpeg steps. The export button clears the
 * working folder on a background thread, then a Handler returns to startCreatePicture, which
 * creates one segment view per scroll offset. EventBus events report progress and segment
 * completion; when the last segment is done, the frame folders are encoded in numeric order and
 * appended to concat.txt. Then come concat, an optional speed change, an optional still-frame
 * intro, and background music or cropping. Each asynchronous step checks isActivityDestroy() first
 * and stops the chain if the activity is gone.
 */
package com.lanmelia.autozhtoword.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lanmelia.autozhtoword.model.CacheBackMusicModel;
import com.lanmelia.autozhtoword.model.CreatePictureEvent;
import com.lanmelia.autozhtoword.model.CreatePictureProgressEvent;
import com.lanmelia.autozhtoword.util.Constants;
import com.lanmelia.autozhtoword.util.CreatePictureHelper;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.view.IScrollMergeVideo;
import com.lanmelia.autozhtoword.view.dialog.MergeVideoDialog;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 包含滚动的业务抽离
 */
public abstract class ScrollViewMergeVideoActivity extends ProgressBaseActivity {
    /**
     * Segment views created for the current export, kept so onDestroy can release each one.
     */
    private final List<IScrollMergeVideo> scrollTextViews = new ArrayList<>();
    /**
     * Scroll offsets, as decimal strings, still waiting for a CreatePictureEvent; an empty list
     * means every segment has finished.
     */
    private List<String> scrollHeightLists;
    /**
     * Scroll progress summed from CreatePictureProgressEvent and divided by
     * CreatePictureHelper.VERTICAL_SCROLL_RANGE for the dialog.
     */
    private float mCurrentScrollRange;
    /**
     * Number of clips shown in the progress text: one per frame folder, plus one for the still
     * intro when getStayTime() is not zero.
     */
    private int mTotalVideoSize;
    /**
     * Created on each frame export and cleared in onDestroy, so a message posted after the
     * activity is destroyed is dropped.
     */
    private MyHandler myHandler;
    /**
     * Set when a frame export starts, so the total run time can be logged when the final video is
     * saved.
     */
    public long startTime;

    @Override
    protected boolean isNeedRegister() {
        return true;
    }

    protected abstract IScrollMergeVideo getScrollTextView();

    protected abstract RelativeLayout getScrollParentLayout();

    public abstract IScrollMergeVideo getScrollMergeVideo();

    protected abstract int getScrollSpeed();

    /**
     * 获取每个文本开头停留的时间（秒）
     */
    protected abstract int getStayTime();


    /**
     * Sets up a full-screen window with no title that keeps the screen on; on API 28+ it also lays
     * out into the display cutout on short edges.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from these window requests is swallowed so the activity still opens.
        try {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (Build.VERSION.SDK_INT >= 28) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Adds the export button, which opens MergeVideoDialog. A Boolean result starts screen
     * recording; any other result starts frame-based export. The second callback only passes a
     * Boolean on to autoRecordStyle.
     */
    @Override
    protected void initView() {
        tv_right.setText("导出视频");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(v ->
                new MergeVideoDialog(this, false, getPrefixStr(), o -> {
                    // A speed of zero is rejected before either export path, because the later
                    // setpts factor is computed from this speed.
                    if(getScrollSpeed() == 0){
                        DeviceUtil.showCustomToast(this, "导出视频滚屏速度不能为0");
                        return;
                    }
                    if(o instanceof Boolean) {
                        startHandleRecordScreen();
                    }else {
                        // Frame export renders text over still images, so a video background saved
                        // under the prefixed key (here "_OUT_bg_path", since getPrefixStr()
                        // returns "") stops the export.
                        if (DeviceUtil.isVideo(sharedPreferences.getString(getPrefixStr() + "_OUT_bg_path", ""))){
                            DeviceUtil.showCustomToast(this, "帧率导出不支持视频背景，请更换图片背景");
                            return;
                        }
                        myHandler = new MyHandler();
                        startTime = System.currentTimeMillis();
                        mCurrentScrollRange = 0;
                        // Resetting the progress counters before any event arrives means the
                        // dialog starts at zero and divides by 1, not by a value left from the
                        // last export.
                        CreatePictureHelper.VERTICAL_SCROLL_RANGE = 1;
                        openProgressDialog("视频素材正在生成，请稍后...");
                        // Clearing runs on a worker thread; the handler message sent after the
                        // deletion is what starts picture creation, so frames are never written
                        // into a folder that is still being cleared.
                        deleteAllFile(true);
                    }
                }, o -> {
                    if(o instanceof Boolean) {
                        autoRecordStyle((boolean) o);
                    }
                }).show());

    }

    /**
     * 处理开始录屏
     */
    protected abstract void startHandleRecordScreen();

    /**
     * 是否是自动录屏模式
     */
    public abstract void autoRecordStyle(boolean isAutoCheck);



    /**
     * Deletes everything in the MergePicture working folder off the main thread. When
     * isSendMessage is true it then posts message 0 to myHandler; the field is read into a local
     * first so a null set by onDestroy is checked only once.
     */
    private void deleteAllFile(boolean isSendMessage) {
        new Thread(() -> {
            FileUtils.delAllFile(DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath());
            if(isSendMessage) {
                MyHandler handler = myHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Any message, whatever its what value, runs startCreatePicture on the thread whose looper the
     * handler was bound to when constructed.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startCreatePicture();
        }
    }

    /**
     * Each progress event adds FRAME_PER_PIXEL × FRAME_RATE_NUMBER to the running total; the
     * dialog shows that total divided by VERTICAL_SCROLL_RANGE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreatePictureEvent(CreatePictureProgressEvent event) {
        if (isActivityDestroy()) return;
        mCurrentScrollRange += CreatePictureHelper.FRAME_PER_PIXEL * CreatePictureHelper.FRAME_RATE_NUMBER;
        setProgressDialog(mCurrentScrollRange / CreatePictureHelper.VERTICAL_SCROLL_RANGE);
    }


    /**
     * Runs when one segment has finished rendering. It removes the list entry whose string equals
     * the event's id. Once the list is empty, it gathers every subfolder of MergePicture, each
     * holding one segment's frames, and encodes them one after another.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreatePictureEvent(CreatePictureEvent event) {
        if (isActivityDestroy()) return;
        // An empty list means assembly has already started, so later duplicate events are ignored.
        if (scrollHeightLists.isEmpty()) return;
        scrollHeightLists.remove(String.valueOf(event.createPictureId));
        if (scrollHeightLists.isEmpty()) {
            String path = getExternalFilesDir("MergePicture").getPath();
            File[] files = new File(path).listFiles();
            List<File> list = new ArrayList<>();
            if (files != null) {
                for (File f : files) {
                    if (f != null && f.exists() && f.isDirectory()) {
                        DeviceUtil.Log("yxhasdfasdf", "需要生成视频的地址=" + f.getPath());
                        list.add(f);
                    }
                }
                // Folder names are parsed as integers and sorted numerically, so folder 10 comes
                // after 9 and not after 1. A folder whose name is not a number throws here.
                Collections.sort(list, (o1, o2) -> Integer.compare(Integer.parseInt(o1.getName()), Integer.parseInt(o2.getName())));
                if(getStayTime() == 0) {
                    mTotalVideoSize = list.size();
                } else {
                    mTotalVideoSize = list.size() + 1;
                }
                DeviceUtil.Log("yxhasdfasdf", "开始分段创建视频");
                // 将文件夹合成视频
                sectionStartCreateVideo(0, list, o -> startMergeSectionVideo(getStayTime()));
            }
        }
    }

    /**
     * Encodes the first folder in fileList, and from its finish callback removes that folder and
     * calls itself with the next index. Segments are therefore encoded strictly one at a time and
     * in order. The callback runs once the list is empty.
     */
    private void sectionStartCreateVideo(int mCreatePictureThread, List<File> fileList, ICallBack callBack) {
        if (isActivityDestroy()) return;
        if (fileList.isEmpty()) {
            callBack.callBack(null);
        } else {
            DeviceUtil.Log("yxhasdfasdf", String.format("第%s段视频开始创建", mCreatePictureThread));
            // Clip position is total minus remaining plus one. With 3 folders and no stay time,
            // the total is 3 and the first call shows 1/3. With a stay time, the total is 4 and
            // the first call shows 2/4, leaving slot 1 for the intro.
            startCreateVideo(mCreatePictureThread, fileList.get(0).getPath(), mTotalVideoSize - fileList.size() + 1, mTotalVideoSize, o -> {
                if (isActivityDestroy()) return;
                fileList.remove(0);
                sectionStartCreateVideo(mCreatePictureThread + 1, fileList, callBack);
            });
        }
    }


    @Override
    public String getPrefixStr() {
        return "";
    }

    /**
     * Asks the main scroll view for its segment start offsets, replaces the parent layout's
     * children with one fresh segment view per offset, and starts each rendering. Segment i
     * renders from offset i up to offset i+1.
     */
    protected void startCreatePicture() {
        if (isActivityDestroy()) return;
        getScrollTextView().getScrollPosition(o -> {
            if (isActivityDestroy()) return;
            scrollTextViews.clear();
            // The callback result is assumed to be a list of integer strings; a non-numeric entry
            // throws in the parseInt calls below.
            scrollHeightLists = (List<String>) o;
            getScrollParentLayout().removeAllViews();
            for (int i = 0; i < scrollHeightLists.size(); i++) {
                IScrollMergeVideo scrollMergeVideo = getScrollMergeVideo();
                getScrollParentLayout().addView(scrollMergeVideo.getView());
                scrollMergeVideo.fillView(true, false,false);
                if (i + 1 < scrollHeightLists.size()) {
                    scrollMergeVideo.startCreatePicture(i, Integer.parseInt(scrollHeightLists.get(i)), Integer.parseInt(scrollHeightLists.get(i + 1)));
                } else {
                    //最后一段给一个很大的值
                    scrollMergeVideo.startCreatePicture(i, Integer.parseInt(scrollHeightLists.get(i)), 1000000000);
                }

                scrollTextViews.add(scrollMergeVideo);
            }
            // Scrolls the visible source view back to the top after the segment views have been
            // started.
            getScrollTextView().scrollTo(0, 0);
        });
    }

    /**
     * Drops any pending handler message, then destroys the main scroll view and every segment
     * view; exceptions during cleanup are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(myHandler !=null){
                myHandler.removeCallbacksAndMessages(null);
                myHandler = null;
            }
            getScrollTextView().onDestroy();
            if (scrollTextViews == null || scrollTextViews.isEmpty()) {
                return;
            }
            for (int i = 0; i < scrollTextViews.size(); i++) {
                scrollTextViews.get(i).onDestroy();
            }
        }catch (Exception ignore){}
    }

    /**
     * 创建停留视频
     */
    public void createStayVideo(int stayTime, String videoPath, ICallBack callBack) {
        // Chooses how the intro still is produced: with the new method, a frame is extracted from
        // the merged video; otherwise the scroll view renders it. Either way, the image becomes a
        // clip stayTime seconds long.
        if (isActivityDestroy()) return;
        if (Constants.configModel.isFirstStayPictureUseNewMethod()) {
            getFirstStayPicture(videoPath, o -> {
                getFirstStayVideo((String) o, stayTime, callBack);
            });
        } else {
            getScrollTextView().createFirstStayPicture(o -> {
                getFirstStayVideo((String) o, stayTime, callBack);
            });
        }
    }

    /**
     * 获取停留开始的图片
     */
    private void getFirstStayPicture(String videoPath, ICallBack callBack) {
        // Runs FFmpeg on videoPath to write one selected frame to first_stay.jpg in the working
        // folder, then passes that path to the callback. -vsync vfr writes only the selected
        // frame.
        if (isActivityDestroy()) return;
        String mFirstStayPicturePath =  DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/first_stay.jpg";
        // n\\,1代表第二帧，如果为0\\,表示第一帧
        String cmd = String.format("ffmpeg -i %s -vf select=eq(n\\,1) -vsync vfr %s", videoPath, mFirstStayPicturePath);
        DeviceUtil.writeCrashLogFile(this, "startMergeSectionVideo cmdBuilder=" + cmd);
        String[] commands = cmd.split(" ");
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        if (isActivityDestroy()) return;
                        callBack.callBack(mFirstStayPicturePath);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String message) {

                    }
                });
    }

    /**
     * 获取停留视频
     */
    private void getFirstStayVideo(String imagePath, int stayTime, ICallBack callBack) {
        // Loops the still image for stayTime seconds into a 1080x1920 yuv420p MP4 with a
        // timestamped name, and passes the clip path to the callback when FFmpeg finishes.
        if (isActivityDestroy()) return;
        String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String videoOutPath = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/" + fileName;
        String cmd = String.format("ffmpeg -loop 1 -i %s -t %s -pix_fmt yuv420p -s 1080x1920 %s", imagePath, stayTime, videoOutPath);
        DeviceUtil.writeCrashLogFile(this, "createStayVideo cmdBuilder=" + cmd);
        String[] commands = cmd.split(" ");
        DeviceUtil.Log("yxhasdfasdf", "createStayVideo：设置停留时间 cdm=" + cmd);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        if (isActivityDestroy()) return;
                        callBack.callBack(videoOutPath);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
    }

    /**
     * Encodes the frames numbered 0.jpg, 1.jpg and so on in one folder into a 1080x1920 clip, then
     * appends the clip to concat.txt before calling back.
     */
    public void startCreateVideo(int mCreatePictureThread, String imagePath, int currentVideoSize, int totalVideoSize, ICallBack callBack) {
        if (isActivityDestroy()) return;
        // Input and output rate is 120 divided by FRAME_RATE_NUMBER, using integer division; for
        // example, a value of 4 gives 30 frames per second.
        int PICTURE_FRAME_RATE = 120 / CreatePictureHelper.FRAME_RATE_NUMBER;
        String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String videoOutPath = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/" + fileName;
        StringBuilder cmdBuilder = new StringBuilder();
        imagePath = imagePath + "/%d.jpg";
        cmdBuilder.append("ffmpeg -framerate ")
                .append(PICTURE_FRAME_RATE)
                .append(" -i ")
                .append(imagePath)
                .append(" -r ")
                .append(PICTURE_FRAME_RATE)
                .append(" -pix_fmt yuv420p -s 1080x1920 ")
                .append(videoOutPath);
        DeviceUtil.writeCrashLogFile(this, "startCreateVideo cmdBuilder=" + cmdBuilder);

        String[] commands = cmdBuilder.toString().split(" ");
        DeviceUtil.Log("yxhasdfasdf", String.format("startCreateVideo 第%s段视频创建命令：cmd=%s", mCreatePictureThread, cmdBuilder));

        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        if (isActivityDestroy()) return;
                        DeviceUtil.Log("yxhasdfasdf", String.format("第%s段视频创建成功", mCreatePictureThread));
                        // The clip is appended before the callback starts the next segment, so
                        // concat.txt lists clips in the same numeric order as the folders.
                        writeFile(videoOutPath);
                        callBack.callBack(null);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        if (isActivityDestroy()) return;
                        setProgressDialog(progress, String.format("视频正在生成，请稍后...(%s/%s)", currentVideoSize, totalVideoSize));
                    }

                    @Override
                    public void onCancel() {

                    }

                    // On failure the callback is never called, so no later segment is encoded; the
                    // dialog closes and a retry toast is shown.
                    @Override
                    public void onError(String message) {
                        if (isActivityDestroy()) return;
                        DeviceUtil.Log("yxhasdfasdf", String.format("第%s段视频创建失败：%s", mCreatePictureThread, message));
                        cancelProgressDialog();
                        DeviceUtil.showCustomToast(ScrollViewMergeVideoActivity.this, "视频生成失败，请重试");
                    }
                });

    }

    /**
     * Builds a stream-copy concat of every clip listed in concat.txt. -safe 0 lets the list use
     * absolute paths. It stops with a toast if concat.txt does not exist.
     */
    public void startMergeSectionVideo(int stayTime) {
        if (isActivityDestroy()) return;
        // This ratio is speed over SPEED_PER; at exactly 1.0 no retiming pass is needed.
        float speedPre = getScrollSpeed() / CreatePictureHelper.SPEED_PER;
        String concatPath = getExternalFilesDir("MergePicture").getPath() + "/concat.txt";
        StringBuilder cmdBuilder = new StringBuilder();
        cmdBuilder.append("ffmpeg -y -f concat -safe 0 -i ").append(concatPath);
        String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String videoOutPath = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/" + fileName;
        cmdBuilder.append(String.format(" -c copy %s", videoOutPath));
        DeviceUtil.writeCrashLogFile(this, "startMergeSectionVideo cmdBuilder=" + cmdBuilder);

        String[] commands = cmdBuilder.toString().split(" ");
        if (!FileUtils.hasExistsAndFileWithToast(concatPath)) {
            cancelProgressDialog();
            return;
        }
        // If the ratio is not 1, the concat runs now and its output is retimed in
        // changeVideoSpeed. Otherwise the concat command is passed on unrun, for
        // checkNeedMergeStayVideo or checkNeedMergeBackMusic to execute.
        if (speedPre != 1.0f) {
            DeviceUtil.Log("yxhasdfasdf", String.format("startMergeSectionVideo 开始合成分段视频：cmd=%s", cmdBuilder));
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(commands)
                    .subscribe(new RxFFmpegSubscriber() {
                        @Override
                        public void onFinish() {
                            if (isActivityDestroy()) return;
                            changeVideoSpeed(stayTime, videoOutPath);
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(String message) {

                        }
                    });
        } else {
            checkNeedMergeStayVideo(stayTime, commands, videoOutPath);
        }
    }

    /**
     * 检测是否需要合成背景音乐
     */
    private void checkNeedMergeBackMusic(String[] commands, String videoOutPath) {
        // Runs the command handed over by the previous step, then finishes the export. With no
        // cached music path, the video is either cropped to the saved ratio or passed to
        // startMergeFinalVideo. With a cached path, the music is merged instead.
        if (isActivityDestroy()) return;
        float speedPre = getScrollSpeed() / CreatePictureHelper.SPEED_PER;
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        if (isActivityDestroy()) return;
                        DeviceUtil.Log("yxhasdfasdf", String.format("checkNeedMergeBackMusic 视频添加背景音乐：cmd=%s", Arrays.toString(commands)));
                        CacheBackMusicModel cacheBackMusicModel = getCacheBackMusicModel(getPrefixStr());
                        if(cacheBackMusicModel == null || TextUtils.isEmpty(cacheBackMusicModel.getMusicPath())) {
                            if(DeviceUtil.needCropVideo(ScrollViewMergeVideoActivity.this, getPrefixStr())){
                                DeviceUtil.cropVideoWithRatio(ScrollViewMergeVideoActivity.this, videoOutPath, getPrefixStr());
                            }else {
                                startMergeFinalVideo(commands, videoOutPath);
                            }
                        }else {
                            startMergeBackMusicVideo(videoOutPath, cacheBackMusicModel.getMusicPath());
                        }
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        DeviceUtil.Log("yxhasdfasdf", "视频添加背景音乐 progress=" + progress);
                        // FFmpeg progress is divided by the speed ratio before it is shown.
                        setProgressDialog(progress / speedPre, "正在处理视频，请稍后...");
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String message) {

                    }
                });
    }


    /**
     * Runs the given command with MyRxFFmpegSubscriber, which receives the output path and the
     * saved-to-album message; its callback logs the elapsed time and clears the working folder
     * without restarting generation.
     */
    private void startMergeFinalVideo(String[] commands, String videoOutPath) {
        if (isActivityDestroy()) return;
        DeviceUtil.Log("yxhasdfasdf", String.format("startMergeFinalVideo 合成最终的视频：cmd=%s", Arrays.toString(commands)));
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new MyRxFFmpegSubscriber(videoOutPath, "视频已保存到相册", true, o -> {
                    if (isActivityDestroy()) return;
                    DeviceUtil.Log("yxhasdfasdf", "视频生成总时长：" + (System.currentTimeMillis() - startTime));
                    deleteAllFile(false);
                }));
    }

    /**
     * With stayTime 0, the pending command goes straight to the music step. Otherwise the command
     * is run here, an intro clip is built from its output, and the two are concatenated.
     */
    private void checkNeedMergeStayVideo(int stayTime, String[] commands, String videoOutPath) {
        if (isActivityDestroy()) return;
        if (stayTime == 0) {
            checkNeedMergeBackMusic(commands, videoOutPath);
        } else {
            float speedPre = getScrollSpeed() / CreatePictureHelper.SPEED_PER;
            DeviceUtil.Log("yxhasdfasdf", String.format("checkNeedMergeStayVideo 检测是否需要合成停留时间：cmd=%s", Arrays.toString(commands)));
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(commands)
                    .subscribe(new RxFFmpegSubscriber() {
                        @Override
                        public void onFinish() {
                            if (isActivityDestroy()) return;
                            // concat.txt is rewritten to hold exactly two entries, the intro clip
                            // first and then the scrolled video, so the intro plays first. If the
                            // file is missing or cannot be deleted, the chain does not continue.
                            createStayVideo(stayTime, videoOutPath, o -> {
                                // 合成完成之后要重新生成一个 concat.txt ，不然合成不了
                                String concatPath = getExternalFilesDir("MergePicture").getPath() + "/concat.txt";
                                File dbFile = new File(concatPath);
                                if (dbFile.exists() && dbFile.isFile() && dbFile.delete()) {
                                    writeFile((String) o);
                                    writeFile(videoOutPath);
                                    startMergeStayVideo();
                                }
                            });
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                            if (isActivityDestroy()) return;
                            setProgressDialog(progress / speedPre, String.format("视频正在生成，请稍后...(%s/%s)", mTotalVideoSize, mTotalVideoSize));
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(String message) {

                        }
                    });
        }
    }

    /**
     * Builds a concat of the two-entry concat.txt into the Movies folder rather than the working
     * folder, so the final file lies outside the folder that is cleared afterwards. The command is
     * run by checkNeedMergeBackMusic.
     */
    public void startMergeStayVideo() {
        if (isActivityDestroy()) return;
        String concatPath = getExternalFilesDir("MergePicture").getPath() + "/concat.txt";
        StringBuilder cmdBuilder = new StringBuilder();
        cmdBuilder.append("ffmpeg -y -f concat -safe 0 -i ").append(concatPath);
        String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String videoOutPath = DeviceUtil.getVoiceFile(this, "", "Movies").getPath() + "/" + fileName;
        cmdBuilder.append(String.format(" -c copy %s", videoOutPath));
        DeviceUtil.writeCrashLogFile(this, "startMergeStayVideo cmdBuilder=" + cmdBuilder);
        String[] commands = cmdBuilder.toString().split(" ");
        if (!FileUtils.hasExistsAndFileWithToast(concatPath)) {
            cancelProgressDialog();
            return;
        }

        checkNeedMergeBackMusic(commands, videoOutPath);
    }

    /**
     * Builds a setpts filter that multiplies each frame timestamp by speed over SPEED_PER; for
     * example, a factor of 2 turns a 10 second video into 20 seconds. The command itself is run
     * later by checkNeedMergeStayVideo or checkNeedMergeBackMusic.
     */
    public void changeVideoSpeed(int stayTime, String videoInputPath) {
        if (isActivityDestroy()) return;
        String fileName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String videoOutPath = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/" + fileName;

        StringBuilder cmdBuilder = new StringBuilder();
        cmdBuilder.append("ffmpeg -y -i ").
                append(videoInputPath).
                append(" -filter:v ").
                append("setpts=").
                append(getScrollSpeed() / CreatePictureHelper.SPEED_PER).
                append("*PTS ").
                append(videoOutPath);

        DeviceUtil.writeCrashLogFile(this, "changeVideoSpeed cmdBuilder=" + cmdBuilder);
        String[] commands = cmdBuilder.toString().split(" ");
        // The input checked here is the concat output just produced; if it is missing, a toast is
        // shown and the export stops.
        if (!FileUtils.hasExistsAndFileWithToast(videoInputPath)) {
            cancelProgressDialog();
            return;
        }
        checkNeedMergeStayVideo(stayTime, commands, videoOutPath);
    }


    /**
     * Appends one "file <path>" line, in FFmpeg concat-list format, to concat.txt in the working
     * folder. Each call opens the file in append mode, so the order of calls sets the order of
     * clips; errors are printed and otherwise ignored.
     */
    public void writeFile(String url) {
        try {
            String fileName = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/concat.txt";
            //1.创建流对象
            File file = new File(fileName);
            FileOutputStream fOut = new FileOutputStream(file, true);//true表示追加
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fOut, "UTF-8");
            BufferedWriter bw = new BufferedWriter(outputStreamWriter);
            String content = "file " + url + "\n";
            bw.write(content);
            //4.关闭资源
            bw.close();
            outputStreamWriter.close();
            fOut.close();
        } catch (Exception e) {
            System.out.println(String.format("writeFile=========================%s=========================", e));
        }
    }
}
