/*
 * A base activity that fits a video and an audio track to a common length with FFmpeg jobs run
 * through RxFFmpeg, joins them, and copies the result into public media storage while a progress
 * dialog tracks the work. A typical chain opens the dialog and compares the two durations. It then
 * loops the shorter input through a concat list or trims the longer one with a stream-copy cut.
 * Next, mergeMusicVideo muxes or mixes the tracks, and MyRxFFmpegSubscriber finally hands the
 * output to copyFile. The shared state is mProgressDialog, the isCancel flag and the single
 * cSubscribe copy job. Every step checks isActivityDestroy before doing work.
 */
package com.lanmelia.autozhtoword.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.lanmelia.autozhtoword.model.CacheBackMusicModel;
import com.lanmelia.autozhtoword.util.AudioPlayBackMusicInstance;
import com.lanmelia.autozhtoword.util.DeviceUtil;
import com.lanmelia.autozhtoword.util.FileUtils;
import com.lanmelia.autozhtoword.util.ICallBack;
import com.lanmelia.autozhtoword.util.Utils;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public abstract class ProgressBaseActivity extends BaseActivity {
    /**
     * Set to true when the dialog opened by openProgressDialog(String) is dismissed, or when an
     * FFmpeg job reports cancel or error. MyRxFFmpegSubscriber.onFinish reads it to skip the final
     * save.
     */
    protected boolean isCancel;
    protected ProgressDialog mProgressDialog;
    /**
     * Subclasses can set this to false to suppress the result dialog that the private copyFile
     * shows after a successful save.
     */
    protected boolean isShowResultDialog = true;
    /**
     * Holds the one copy job in flight. Both copyFile overloads dispose it before starting a new
     * one, so starting either copy aborts a pending copy of the other kind.
     */
    private Disposable cSubscribe;

    /**
     * Adds the keep-screen-on flag before super.onCreate. Any failure to add the flag is
     * swallowed, so the activity still starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){

        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Resets isCancel and installs a dismiss listener that sets it again. Because Dialog.cancel()
     * also fires the dismiss listener, cancelProgressDialog marks the run as cancelled whenever
     * this overload opened the dialog.
     */
    public void openProgressDialog(String str) {
        isCancel = false;
        mProgressDialog = Utils.openProgressDialog(this, str);
        if (mProgressDialog != null) {
            mProgressDialog.setOnDismissListener(dialog -> this.isCancel = true);
        }
    }

    /**
     * Unlike the one-argument overload, this leaves isCancel untouched. The caller's listener
     * replaces the one that would set it.
     */
    protected void openProgressDialog(String str, DialogInterface.OnDismissListener onDismissListener) {
        mProgressDialog = Utils.openProgressDialog(this, str);
        if (mProgressDialog != null) {
            mProgressDialog.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * Null-safe. Cancelling goes through the dialog's dismiss path, so any listener installed by
     * openProgressDialog runs.
     */
    public void cancelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    /**
     * Expects a fraction and scales it to percent, e.g. 0.42f becomes (int) 42.0 = 42.
     */
    public void setProgressDialog(float f) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress((int) (f * 100));
        }
    }

    /**
     * Takes a value that is already a percent and only truncates it, e.g. 57.9f shows 57. It also
     * replaces the dialog message, which the FFmpeg step callbacks use to show which stage is
     * running.
     */
    protected void setProgressDialog(float f, String str) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress((int) f);
            mProgressDialog.setMessage(str);
        }
    }

    /**
     * 将文件保存到公共相册目录
     */
    public void saveToAlbum(String str, ICallBack iCallBack) {
        // Nothing is copied once the activity is destroyed, and the callback is then never
        // invoked.
        if (isActivityDestroy()) {
            return;
        }
        //用路径的MD5作为文件名
        String fileName = EncryptUtils.encryptMD5ToString(str) + (str.contains("Voice") ? ".mp3" : ".mp4");
        copyFile(str, mergeCompleteTip(), fileName, false, iCallBack);

    }

    /**
     * Used by MyRxFFmpegSubscriber. The progress value is applied as-is, and progressTime is not
     * used.
     */
    public void setProgressDialog(int progress, long progressTime) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(progress);
        }
    }

    /**
     * Copies outPath into public storage on an io thread, then reports on the main thread. Below
     * Android Q it copies into a subfolder of the shared music, movies or pictures directory,
     * chosen by file ending, and registers the file with the gallery. From Q on it inserts a
     * MediaStore entry and streams the bytes into it. Any exception thrown in the emitter lambda
     * reaches the error consumer below.
     */
    @SuppressLint("CheckResult")
    private void copyFile(String outPath, String successTip, String fileName, boolean isDelete, ICallBack iCallBack) {
        if (isActivityDestroy()) {
            return;
        }
        // Only one copy runs at a time. A still-running earlier copy is disposed, so its success
        // consumer never fires.
        if (cSubscribe != null && !cSubscribe.isDisposed()) {
            cSubscribe.dispose();
        }
        cSubscribe = Flowable.create((FlowableOnSubscribe<String>) e -> {
            String path = "";
            // Only names ending in mp3 or audio, mp4, or jpeg are given a target path in this
            // branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (fileName.endsWith("mp3") || fileName.endsWith("audio")) {
                    path = String.format("%s/yituiwen/audio/%s", PathUtils.getExternalMusicPath(), fileName);
                } else if (fileName.endsWith("mp4")) {
                    path = String.format("%s/yituiwen/movie/%s", PathUtils.getExternalMoviesPath(), fileName);
                } else if (fileName.endsWith("jpeg")) {
                    path = String.format("%s/yituiwen/picture/%s", PathUtils.getExternalPicturesPath(), fileName);
                }
                com.blankj.utilcode.util.FileUtils.copy(outPath, path);
                DeviceUtil.saveMediaToGallery(this, path);
            } else {
                // The path reported to the callback is resolved back from the content Uri, because
                // the file is addressed by Uri on Q and above.
                Uri uri = createFile(fileName);
                writeFile(outPath, uri);
                path = DeviceUtil.getRealPathFromURI(this, uri);
                com.blankj.utilcode.util.FileUtils.notifySystemToScan(uri.getPath());
            }
            e.onNext(path);
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            // Runs on the main thread, in this order: toast, caller callback, optional result
            // dialog, optional cleanup. Callers such as mergeCompleteSaveToAlbum delete their
            // working files in the callback, which is safe because the copy has already finished
            // by now.
            @Override
            public void accept(String s) {
                DeviceUtil.showCustomToast(ProgressBaseActivity.this, successTip);
                String saveInfo = String.format("保存路径：%s", s);
                if (iCallBack != null) {
                    iCallBack.callBack(s);
                }
                if (isShowResultDialog) {
                    DeviceUtil.showResultDialog(ProgressBaseActivity.this, saveInfo, s, successTip);
                }
                // Clears the "Movies" working directory, which is where mergeMusic and mergeVideo
                // write their concatenated intermediates.
                if (isDelete) {
                    FileUtils.delAllFile(DeviceUtil.getVoiceFile(ProgressBaseActivity.this, "", "Movies").getPath());
                }
            }
        }, new Consumer<Throwable>() {
            // Failures are logged and reported with a toast. The callback is not invoked on
            // failure.
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
                DeviceUtil.showCustomToast(ProgressBaseActivity.this, "保存失败");
            }
        });

    }

    /**
     * Produces a path without spaces. The FFmpeg commands in this class are built by joining
     * arguments with spaces and then split on " ", so a space inside a path would become several
     * arguments. The result goes to iCallBack on the main thread, and no toast or dialog is shown.
     */
    @SuppressLint("CheckResult")
    public void copyFile(String outPath, ICallBack iCallBack) {
        if (isActivityDestroy()) {
            return;
        }
        if (cSubscribe != null && !cSubscribe.isDisposed()) {
            cSubscribe.dispose();
        }
        cSubscribe = Flowable.create((FlowableOnSubscribe<String>) e -> {
            String path = "";
            // Only an existing regular file whose path contains a space is copied. For example,
            // "/x/my clip.mp4" becomes "<voice dir>/myclip.mp4". Any other input is passed through
            // unchanged.
            if (outPath.contains(" ")) {
                File file = new File(outPath);
                if (file != null && file.exists() && file.isFile()) {
                    String filePath = file.getName().replaceAll(" ", "");
                    path = DeviceUtil.getVoiceFile(this, "", "").getPath() + "/" + filePath;
                    com.blankj.utilcode.util.FileUtils.copy(outPath, path);
                    e.onNext(path);
                } else {
                    e.onNext(outPath);
                }
            } else {
                e.onNext(outPath);
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                if (iCallBack != null) {
                    iCallBack.callBack(s);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

    }


    /**
     * Streams pathIn into the MediaStore entry through a read-write descriptor, 8192 bytes at a
     * time. try-with-resources closes all three streams even when a read or write fails.
     */
    private void writeFile(String pathIn, Uri uri) {
        try {
            if (isActivityDestroy()) {
                return;
            }
            try (AssetFileDescriptor assetFileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "rw");
                 FileOutputStream fos = assetFileDescriptor.createOutputStream();
                 FileInputStream fis = new FileInputStream(pathIn)) {
                byte[] data = new byte[8192];
                int len = -1;
                while ((len = fis.read(data, 0, data.length)) != -1) {
                    fos.write(data, 0, len);
                }
            }
        } catch (Exception e) {
            // Checked I/O failures are rethrown unchecked so they escape the Flowable lambda and
            // reach copyFile's error consumer.
            throw new RuntimeException(e);
        }

    }

    /**
     * Any name containing "mp3" goes into the audio collection as audio/mpeg. Everything else,
     * including a jpeg name, goes into the video collection as video/mp4.
     */
    private Uri createFile(String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        if (fileName.contains("mp3")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            return uri;
        } else {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            return uri;
        }
    }


    /**
     * Reads the JSON stored under prefix + "_cacheBackMusicModel". For example, the base
     * getPrefixStr gives the key "_cacheBackMusicModel".
     */
    public CacheBackMusicModel getCacheBackMusicModel(String prefix) {
        String json = sharedPreferences.getString(prefix + "_cacheBackMusicModel", "");
        if (!TextUtils.isEmpty(json)) {
            CacheBackMusicModel cacheBackMusicModel = GsonUtils.fromJson(json, CacheBackMusicModel.class);
            // Returns a model only when it parses, has music switched on, has a non-empty path,
            // and that path is an existing regular file. Otherwise it returns null, so a non-null
            // result always means background music is usable.
            if (cacheBackMusicModel != null && cacheBackMusicModel.isOpenMusic()
                    && !TextUtils.isEmpty(cacheBackMusicModel.getMusicPath())) {
                File file = new File(cacheBackMusicModel.getMusicPath());
                if (file != null && file.exists() && file.isFile()) {
                    return cacheBackMusicModel;
                }
            }
        }
        return null;
    }


    /**
     * 视频语音合成
     */
    public void startMergeWithVoice(BaseActivity baseActivity, String videoPath, String musicPath) {
        // Video voice synthesis, where the audio length is the target. Longer audio makes the
        // video repeat and then be trimmed. Shorter audio trims the video. Equal lengths are muxed
        // directly. The roles are the reverse of startMergeBackMusicVideo.
        if (baseActivity.isActivityDestroy()) {
            return;
        }
        openProgressDialog("视频正在生成，请稍后...");
        double videoTime = DeviceUtil.getMediaDuration(videoPath); // 视频时长
        double musicTime = DeviceUtil.getMediaDuration(musicPath); // 音乐时长
        if (musicTime > videoTime) {
            mergeVideo(baseActivity, videoPath, musicPath, videoTime, musicTime);
        } else if (musicTime < videoTime) {
            cropVideo(baseActivity, videoPath, musicPath, musicTime);
        } else {
            mergeMusicVideo(videoPath, musicPath);
        }
    }

    /**
     * 合并 短视频合并成长视频
     */
    protected void mergeVideo(BaseActivity baseActivity, String videoPath, String musicPath, double videoTime, double musicTime) {
        if (baseActivity.isActivityDestroy()) {
            return;
        }
        // Number of video copies to concatenate so the result is at least as long as the audio.
        // For example, 25 s of audio over a 10 s video gives (int) 2.5 + 1 = 3 copies, or 30 s. An
        // exact multiple still adds one copy: 20/10 gives 3.
        int mergeVideoNum = (int) (musicTime / videoTime) + 1;
        String path = DeviceUtil.getVoiceFile(baseActivity, "", "MergePicture").getPath() + "/concat.txt";
        File file = new File(path);
        if (file != null && file.exists() && file.isFile()) {
            file.delete();
        }
        // The old concat.txt is removed above, so this list holds exactly mergeVideoNum entries
        // for videoPath.
        for (int i = 0; i < mergeVideoNum; i++) {
            DeviceUtil.writeFile(videoPath, path);
        }
        StringBuilder cmdBuilder = new StringBuilder();
        cmdBuilder.append("ffmpeg -y -f concat -safe 0 -i ");
        cmdBuilder.append(path);
        String timeName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String mergeVideoPath = DeviceUtil.getVoiceFile(baseActivity, "", "Movies").getPath() + "/" + timeName;
        cmdBuilder.append(String.format(" -c copy %s", mergeVideoPath));
        DeviceUtil.writeCrashLogFile(baseActivity, "ProgressBaseActivity mergeVideo cmdBuilder=" + cmdBuilder);
        String[] commandLine = cmdBuilder.toString().split(" ");

        if (!FileUtils.hasExistsAndFileWithToast(path)) {
            cancelProgressDialog();
            return;
        }
        // The concatenation is a stream copy, so every entry must share the same codecs and
        // parameters, which holds here because every entry is the same file.
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandLine).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (baseActivity.isActivityDestroy()) {
                    return;
                }
                // Uses the private cropVideo, which trims the concatenated file to musicTime and
                // deletes that intermediate afterwards.
                cropVideo(mergeVideoPath, musicPath, musicTime);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (baseActivity.isActivityDestroy()) {
                    return;
                }
                setProgressDialog(progress, "音视频正在合成，请稍后...");
            }

            @Override
            public void onCancel() {
            }

            // Any FFmpeg failure closes the dialog, shows the message and finishes the passed
            // activity.
            @Override
            public void onError(String s) {
                cancelProgressDialog();
                DeviceUtil.showCustomToast(baseActivity, "mergeMusic 音频合并失败 s=" + s);
                baseActivity.finish();
            }
        });
    }

    /**
     * 长视频进行裁剪
     */
    protected void cropVideo(BaseActivity baseActivity, String videoPath, String musicPath, double musicTime) {
        // Trims videoPath to the first musicTime seconds with a stream copy. Unlike the private
        // overload, it keeps the input file and checks the passed activity instead of this one.
        if (baseActivity.isActivityDestroy()) {
            return;
        }
        String timeName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String videoOutPath = DeviceUtil.getVoiceFile(baseActivity, "", "MergePicture").getPath() + "/" + timeName;
        // -t takes the duration as Java prints a double, e.g. 12.5 becomes "12.5".
        String cmdBuilder = "ffmpeg -ss 0 -t " + musicTime + " -accurate_seek -i " + videoPath + " -codec copy -avoid_negative_ts 1 " + videoOutPath;
        String[] commandLine = cmdBuilder.toString().split(" ");
        DeviceUtil.writeCrashLogFile(baseActivity, "cropVideo cmdBuilder1=" + cmdBuilder);

        // The command is built before the existence check, but it only runs when videoPath is an
        // existing file.
        if (!FileUtils.hasExistsAndFileWithToast(videoPath)) {
            cancelProgressDialog();
            return;
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandLine).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (baseActivity.isActivityDestroy()) {
                    return;
                }
                mergeMusicVideo(videoOutPath, musicPath);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (baseActivity.isActivityDestroy()) {
                    return;
                }
                setProgressDialog(progress, "正在裁剪音频，请稍后...");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String s) {
                cancelProgressDialog();
                DeviceUtil.showCustomToast(baseActivity, "cropMusic 音频裁剪失败 s=" + s);
                baseActivity.finish();
            }
        });
    }

    /**
     * Prefix for the background-music settings key read by getCacheBackMusicModel. The empty
     * default selects the shared key, and subclasses override it to keep separate settings.
     */
    protected String getPrefixStr() {
        return "";
    }

    public void startMergeBackMusicVideo(String videoPath, String musicPath) {
        // The video length is the target here. A longer audio track is trimmed to it, and a
        // shorter one is looped and then trimmed.
        if (isActivityDestroy()) {
            return;
        }
        openProgressDialog("视频正在生成，请稍后...");
        double videoTime = DeviceUtil.getMediaDuration(videoPath); // 视频时长
        double musicTime = DeviceUtil.getMediaDuration(musicPath); // 音乐时长
        // With a null callback, cropMusic goes straight on to mergeMusicVideo with the trimmed
        // audio.
        if (musicTime > videoTime) {
            cropMusic(videoPath, musicPath, videoTime, null);
        } else if (musicTime < videoTime) {
            mergeMusic(videoPath, musicPath, videoTime, musicTime);
        } else {
            mergeMusicVideo(videoPath, musicPath);
        }
    }

    public void mergeMusicVideoForLive(String videoPath, String musicPath) {
        // Only shortens: a longer video is trimmed to the audio length, and the private cropVideo
        // deletes the original. A video no longer than the audio is muxed as it is.
        if (isActivityDestroy()) {
            return;
        }
        openProgressDialog("视频正在生成，请稍后...");
        double videoTime = DeviceUtil.getMediaDuration(videoPath); // 视频时长
        double musicTime = DeviceUtil.getMediaDuration(musicPath); // 音乐时长
        if (videoTime > musicTime) {
            cropVideo(videoPath, musicPath, musicTime);
        } else {
            mergeMusicVideo(videoPath, musicPath);
        }
    }


    protected void mergeMusic(String videoPath, String musicPath, double videoTime, double musicTime) {
        // Loops musicPath until it covers videoTime and writes the result as an mp3 in the
        // "Movies" working directory, which the private copyFile can clear later.
        if (isActivityDestroy()) {
            return;
        }
        // For example, a 25 s video and a 10 s track give (int) 2.5 + 1 = 3 copies, or 30 s of
        // audio, which cropMusic then cuts back to 25 s.
        int mergeMusicNum = (int) (videoTime / musicTime) + 1;
        String path = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/concat.txt";
        File file = new File(path);
        if (file != null && file.exists() && file.isFile()) {
            file.delete();
        }
        for (int i = 0; i < mergeMusicNum; i++) {
            DeviceUtil.writeFile(musicPath, path);
        }
        StringBuilder cmdBuilder = new StringBuilder();
        cmdBuilder.append("ffmpeg -y -f concat -safe 0 -i ");
        cmdBuilder.append(path);
        String timeName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp3";
        String mergeMusicPath = DeviceUtil.getVoiceFile(this, "", "Movies").getPath() + "/" + timeName;
        cmdBuilder.append(String.format(" -c copy %s", mergeMusicPath));
        DeviceUtil.writeCrashLogFile(this, "mergeMusic cmdBuilder=" + cmdBuilder);
        String[] commandLine = cmdBuilder.toString().split(" ");

        // concat.txt must exist after the writes, otherwise there is nothing to concatenate and
        // the dialog is closed.
        if (!FileUtils.hasExistsAndFileWithToast(path)) {
            cancelProgressDialog();
            return;
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandLine).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (isActivityDestroy()) {
                    return;
                }
                // The callback form makes cropMusic hand back the trimmed file, so mergeMusicVideo
                // receives the looped-and-cut audio rather than the raw track.
                cropMusic(videoPath, mergeMusicPath, videoTime, new ICallBack() {
                    @Override
                    public void callBack(Object o) {
                        mergeMusicVideo(videoPath, (String) o);
                    }
                });
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (isActivityDestroy()) {
                    return;
                }
                setProgressDialog(progress, "音视频正在合成，请稍后...");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String s) {
                cancelProgressDialog();
                DeviceUtil.showCustomToast(ProgressBaseActivity.this, "mergeMusic 音频合并失败 s=" + s);
                finish();
            }
        });
    }


    /**
     * 视频进行裁剪
     */
    private void cropVideo(String videoPath, String musicPath, double musicTime) {
        // Trims to musicTime like the protected overload, but on success it deletes its input.
        // This suits inputs that are intermediates or originals no longer needed.
        if (isActivityDestroy()) {
            return;
        }
        String timeName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String videoOutPath = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/" + timeName;
        String cmdBuilder = "ffmpeg -ss 0 -t " + musicTime + " -accurate_seek -i " + videoPath + " -codec copy -avoid_negative_ts 1 " + videoOutPath;
        DeviceUtil.writeCrashLogFile(this, "cropVideo cmdBuilder2=" + cmdBuilder);
        String[] commandLine = cmdBuilder.split(" ");

        if (!FileUtils.hasExistsAndFileWithToast(videoPath)) {
            cancelProgressDialog();
            return;
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandLine).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (isActivityDestroy()) {
                    return;
                }
                // The input is deleted only after FFmpeg finishes and before the merge starts, so
                // a failed trim leaves it in place.
                FileUtils.deleteFile(videoPath);
                mergeMusicVideo(videoOutPath, musicPath);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (isActivityDestroy()) {
                    return;
                }
                setProgressDialog(progress, "正在裁剪视频，请稍后...");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String s) {
                cancelProgressDialog();
                DeviceUtil.showCustomToast(ProgressBaseActivity.this, "cropVideo 视频裁剪失败 s=" + s);
                finish();
            }
        });
    }

    /**
     * 音频进行裁剪
     */
    public void cropMusic(String videoPath, String musicPath, double videoTime, ICallBack iCallBack) {
        // Trims musicPath to the first videoTime seconds with a stream copy into an mp3 in the
        // "MergePicture" working directory.
        if (isActivityDestroy()) {
            return;
        }
        String timeName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp3";
        String musicOutPath = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/" + timeName;
        String cmdBuilder = "ffmpeg -ss 0 -t " + videoTime + " -accurate_seek -i " + musicPath + " -codec copy -avoid_negative_ts 1 " + musicOutPath;
        DeviceUtil.writeCrashLogFile(this, "cropMusic cmdBuilder=" + cmdBuilder);
        String[] commandLine = cmdBuilder.split(" ");

        if (!FileUtils.hasExistsAndFileWithToast(musicPath)) {
            cancelProgressDialog();
            return;
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandLine).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                if (isActivityDestroy()) {
                    return;
                }
                // Callers choose the next step: a callback receives the trimmed path, and no
                // callback means the trimmed audio is merged directly with videoPath.
                if (iCallBack != null) {
                    iCallBack.callBack(musicOutPath);
                } else {
                    mergeMusicVideo(videoPath, musicOutPath);
                }
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                if (isActivityDestroy()) {
                    return;
                }
                setProgressDialog(progress, "正在裁剪音频，请稍后...");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String s) {
                cancelProgressDialog();
                DeviceUtil.showCustomToast(ProgressBaseActivity.this, "cropMusic 音频裁剪失败 s=" + s);
                finish();
            }
        });
    }

    /**
     * 原视频+背景音频或语音
     */
    public void mergeMusicVideoForMixture(String videoPath, String musicPath) {
        // Stream-copies the video together with the given voice track. It deletes the original
        // video after a successful run and then either continues to background-music mixing or
        // saves the result. It opens no dialog of its own; startMergeBackMusicVideo opens one for
        // the second stage.
        if (isActivityDestroy()) {
            return;
        }
        StringBuilder cmdBuilder = new StringBuilder();
        cmdBuilder.append("ffmpeg -i " + videoPath + " -i " + musicPath + " -vcodec copy -acodec copy ");
        String timeName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String videoOutPath = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/" + timeName;
        cmdBuilder.append(videoOutPath);

        DeviceUtil.writeCrashLogFile(this, "cropVideo cmdBuilder3=" + cmdBuilder);
        String[] commandLine = cmdBuilder.toString().split(" ");

        // Read before the existence checks. A non-null model already guarantees an enabled,
        // existing music file.
        CacheBackMusicModel musicModel = getCacheBackMusicModel(getPrefixStr());
        if (!FileUtils.hasExistsAndFile(videoPath)) {
            cancelProgressDialog();
            DeviceUtil.showCustomToast(this, "视频文件不存在");
            return;
        }
        if (!FileUtils.hasExistsAndFile(musicPath)) {
            DeviceUtil.showCustomToast(this, "音频文件不存在");
            cancelProgressDialog();
            return;
        }
        //原视频语音+配音
        if (musicModel != null && !TextUtils.isEmpty(musicModel.getMusicPath())) {
            // Stage one of two: after muxing the voice, the output becomes the video input for
            // startMergeBackMusicVideo with the saved background music. That call fits the lengths
            // again and mixes with the stored volume.
            RxFFmpegInvoke.getInstance().runCommandRxJava(commandLine).subscribe(new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    if (isActivityDestroy()) {
                        return;
                    }
                    FileUtils.deleteFile(videoPath);
                    //视频已经合成语音了,下一步，合成配音
                    startMergeBackMusicVideo(videoOutPath, musicModel.getMusicPath());
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    if (isActivityDestroy()) {
                        return;
                    }
                    setProgressDialog(progress, "音视频正在合成，请稍后...");
                }

                // Here cancel and error only close the dialog. The activity is not finished,
                // unlike the other chain steps.
                @Override
                public void onCancel() {
                    cancelProgressDialog();
                }

                @Override
                public void onError(String s) {
                    cancelProgressDialog();
                }
            });

        } else {
            //没有背景音乐，合成后直接保存到相册
            RxFFmpegInvoke.getInstance().runCommandRxJava(commandLine).subscribe(new MyRxFFmpegSubscriber(videoOutPath, "视频已保存到相册", true, new ICallBack() {
                // Runs after MyRxFFmpegSubscriber has copied the output into media storage, so the
                // original video is removed only once the result is saved.
                @Override
                public void callBack(Object o) {
                    FileUtils.deleteFile(videoPath);
                }
            }));
        }

    }


    /**
     * Builds the final mux command, saves or further crops the result, and is the step the
     * length-fitting paths all end in. The output is always a fresh time-stamped mp4 in the
     * "MergePicture" working directory.
     */
    protected void mergeMusicVideo(String videoPath, String musicPath) {
        if (isActivityDestroy()) {
            return;
        }
        StringBuilder cmdBuilder = new StringBuilder();
        CacheBackMusicModel cacheBackMusicModel = getCacheBackMusicModel(getPrefixStr());

        // With saved background music, musicPath is scaled by the stored volume, given as a
        // percent. For example, 80 becomes volume=0.8.
        if (cacheBackMusicModel != null && !TextUtils.isEmpty(cacheBackMusicModel.getMusicPath())) {
            float musicVolume = cacheBackMusicModel.getMusicVolume() / 100.0f;
            // When the video carries its own sound, that sound and the scaled music are mixed into
            // one AAC track lasting as long as the longer input, and the video stream is copied.
            if (DeviceUtil.hasAudioTrack(videoPath)) {
                cmdBuilder.append("ffmpeg -i ");
                cmdBuilder.append(videoPath);

                cmdBuilder.append(" -i ");
                cmdBuilder.append(musicPath);

                cmdBuilder.append(" -filter_complex [1:a]volume=");
                cmdBuilder.append(musicVolume);
                cmdBuilder.append("[a1];[0:a][a1]amix=inputs=2:duration=longest[a] -map 0:v -map [a] -c:v copy -c:a aac ");

            } else {
                // A silent video gets the scaled music as its only audio track, re-encoded to AAC.
                cmdBuilder.append("ffmpeg -i ");
                cmdBuilder.append(videoPath);

                cmdBuilder.append(" -i ");
                cmdBuilder.append(musicPath);

                cmdBuilder.append(" -vcodec copy -acodec copy -filter_complex [1:a]volume=");
                cmdBuilder.append(musicVolume);
                cmdBuilder.append("[a1] -map 0:v -map [a1] -acodec aac ");
            }
        } else {
            cmdBuilder.append("ffmpeg -i ");
            cmdBuilder.append(videoPath);

            cmdBuilder.append(" -i ");
            cmdBuilder.append(musicPath);

            cmdBuilder.append(" -vcodec copy -acodec copy ");
        }

        String timeName = DeviceUtil.getCurrentTime("yyyy_MM_dd_HH_mm_ss_SSS") + ".mp4";
        String videoOutPath = DeviceUtil.getVoiceFile(this, "", "MergePicture").getPath() + "/" + timeName;
        cmdBuilder.append(videoOutPath);
        DeviceUtil.writeCrashLogFile(this, "mergeMusicVideo cmdBuilder=" + cmdBuilder);
        // Built from space-joined parts, so no path here may contain a space.
        String[] commandLine = cmdBuilder.toString().split(" ");
        // A missing video closes the dialog and, on Android 14 and above, shows the no-recording
        // notice.
        if (!FileUtils.hasExistsAndFile(videoPath)) {
            cancelProgressDialog();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                DeviceUtil.showRecordScreenNoVideo(this,null);
            }
            return;
        }
        if (!FileUtils.hasExistsAndFile(musicPath)) {
            cancelProgressDialog();
            return;
        }
        // When DeviceUtil.needCropVideo is true, the merged file is handed to
        // DeviceUtil.cropVideoWithRatio instead of being saved here.
        if (DeviceUtil.needCropVideo(this, getPrefixStr())) {
            RxFFmpegInvoke.getInstance().runCommandRxJava(commandLine).subscribe(new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    if (isActivityDestroy()) {
                        return;
                    }
                    // The dialog is left open and no save happens in this branch.
                    DeviceUtil.cropVideoWithRatio(ProgressBaseActivity.this, videoOutPath, getPrefixStr());
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    if (isActivityDestroy()) {
                        return;
                    }
                    setProgressDialog(progress, "音视频正在合成，请稍后...");
                }


                @Override
                public void onCancel() {
                }

                @Override
                public void onError(String s) {
                    cancelProgressDialog();
                    DeviceUtil.showCustomToast(ProgressBaseActivity.this, "mergeMusicVideo 音视频合并失败 s=" + s);
                    finish();
                }
            });
        } else {
            // Otherwise the merge and the save run together, with the save triggered from the
            // subscriber's onFinish.
            mergeCompleteSaveToAlbum(commandLine, videoOutPath, videoPath);
        }
    }

    /**
     * Runs the prepared command and saves its output with mergeCompleteTip as the toast text. It
     * also clears the "Movies" working directory because isDelete is true.
     */
    protected void mergeCompleteSaveToAlbum(String[] commandLine, String videoOutPath, String videoPath) {
        if (isActivityDestroy()) {
            return;
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandLine).subscribe(new MyRxFFmpegSubscriber(
                videoOutPath, mergeCompleteTip(), true, new ICallBack() {
            // Invoked from copyFile's success consumer, i.e. after the copy into media storage.
            @Override
            public void callBack(Object o) {
                if (isActivityDestroy()) {
                    return;
                }
                // Removes the working output and the input video once the saved copy exists. An
                // empty videoPath is skipped.
                FileUtils.deleteFile(videoOutPath);
                if (!TextUtils.isEmpty(videoPath)) {
                    FileUtils.deleteFile(videoPath);
                }
                DeviceUtil.Log("yxhasdfasdf", "mergeMusicVideo");
            }
        }));

    }

    /**
     * Shown as the save toast and dialog text. Its first two characters also form the prefix of
     * the saved file name in MyRxFFmpegSubscriber, so subclasses that override it also change that
     * name.
     */
    protected String mergeCompleteTip() {
        return "视频已保存到相册";
    }


    /**
     * super.onDestroy runs first. The pending copy is disposed, and any running FFmpeg command is
     * stopped and the invoker released. Failures during this cleanup are ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (cSubscribe != null && !cSubscribe.isDisposed()) {
                cSubscribe.dispose();
            }
            RxFFmpegInvoke.getInstance().exit();
            RxFFmpegInvoke.getInstance().onDestroy();
        } catch (Exception e) {
        }
    }

    /**
     * Inner subscriber for the final FFmpeg run of a chain. It drives the dialog, and on success
     * copies outPath into media storage through the private copyFile. It also uses the outer
     * activity's isCancel flag.
     */
    public class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {
        private final String outPath;
        private final boolean isDelete;
        private ICallBack iCallBack;
        private final String successTip;

        /**
         * Leaves iCallBack null, so copyFile runs no caller callback.
         */
        public MyRxFFmpegSubscriber(String outPath, String successTip, boolean isDelete) {
            this.outPath = outPath;
            this.isDelete = isDelete;
            this.successTip = successTip;
        }

        public MyRxFFmpegSubscriber(String outPath, String successTip, boolean isDelete, ICallBack iCallBack) {
            this.outPath = outPath;
            this.isDelete = isDelete;
            this.iCallBack = iCallBack;
            this.successTip = successTip;
        }


        /**
         * The destroyed and isCancel checks must come before cancelProgressDialog. Cancelling the
         * dialog fires the dismiss listener installed by openProgressDialog(String), which sets
         * isCancel, so the save would otherwise depend on the order of those calls.
         */
        @Override
        public void onFinish() {
            try {
                if (isActivityDestroy()) {
                    return;
                }
                if (isCancel) {
                    return;
                }
                cancelProgressDialog();
                int length = successTip.length();
                // Builds the file name from the tip's first two characters, an underscore and the
                // MD5 of outPath. For example, the tip "ab..." gives "ab_<md5>.mp4". Tips shorter
                // than 2 characters give just "<md5>". Paths containing "Voice" get ".mp3".
                String fileName = length >= 2 ? successTip.substring(0, 2) + "_" + EncryptUtils.encryptMD5ToString(outPath) + (!outPath.contains("Voice") ? ".mp4" : ".mp3") : EncryptUtils.encryptMD5ToString(outPath) + (!outPath.contains("Voice") ? ".mp4" : ".mp3");
                copyFile(outPath, successTip, fileName, isDelete, iCallBack);
            } catch (Exception e) {
            }
        }

        /**
         * Uses the int/long setter, which applies the percent without scaling.
         */
        @Override
        public void onProgress(int progress, long progressTime) {
            setProgressDialog(progress, progressTime);
        }

        /**
         * Marks the run cancelled so a later onFinish does not save anything.
         */
        @Override
        public void onCancel() {
            cancelProgressDialog();
            isCancel = true;
        }

        /**
         * Shows the FFmpeg message as it arrives, then closes the dialog and blocks saving through
         * isCancel.
         */
        @Override
        public void onError(String message) {
            DeviceUtil.showCustomToast(ProgressBaseActivity.this, message);
            cancelProgressDialog();
            isCancel = true;
        }
    }

    /**
     * Starts playback only when getCacheBackMusicModel returns a usable model, which needs music
     * switched on and an existing file. Any exception from playback is ignored.
     */
    protected void playBackMusic() {
        try {
            CacheBackMusicModel cacheBackMusicModel = getCacheBackMusicModel(getPrefixStr());
            if (cacheBackMusicModel != null) {
                AudioPlayBackMusicInstance.getInstance().playAudio(cacheBackMusicModel, true);
            }
        } catch (Exception e) {
        }
    }

}
