/*
 * Downloads a file from a URL into the app's external download directory. It can then copy the
 * file into the shared music, movie or picture collections and record it in a Room table. The
 * public download overloads fill in defaults and pass them down to the fullest overload. That
 * overload works on the UI thread: it checks storage permission and the canDownload flag, then
 * calls startDownloadFile, which builds the target path and runs a FileDownloader task. When the
 * task completes, the listener either hands the file to copyFile (public copy plus optional DB
 * row), to noSaveAlbumButInsertDownloadDB (DB row only), or passes the app path straight back.
 * Those two helpers do their file and database work on the RxJava io scheduler and deliver
 * callbacks on the main thread.
 */
package com.lanmelia.autozhtoword.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.room.Room;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.PathUtils;
import com.lanmelia.autozhtoword.db.DownloadCacheDB;
import com.lanmelia.autozhtoword.db.DownloadCacheDao;
import com.lanmelia.autozhtoword.model.DownloadCache;
import com.lanmelia.autozhtoword.model.DownloadFinishEvent;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * 类描述：视频，图片，音频下载缓存
 */
public class DownloadCacheUtils {
    /**
     * These type strings double as file extensions. They pick the subfolder in startDownloadFile,
     * and the MediaStore collection and MIME type in createFile.
     */
    public static final String TYPE_MUSIC = "mp3";
    public static final String TYPE_VIDEO = "mp4";
    public static final String TYPE_IMAGE = "jpeg";

    /**
     * Counted as music for the permission check, but it gets its own "audio" folder and is saved
     * with the mp3 extension.
     */
    public static final String TYPE_AUDIO = "audio";

    //字幕srt
    public static final String TYPE_SRT = "srt";

    /**
     * Following the chain of overloads, the defaults are: isOutSavePath true, isShowDialog true,
     * canDownload false (so the reward-ad step runs first), originUrl "", isInsertDownLoadDB true,
     * isNeedPermission true, isDeleteSourceFile true.
     */
    public static void download(Context context, String name, String content, String url, String coverImage, String type) {
        download(context, name, content, url, coverImage, type, true, null);
    }

    public static void download(Context context, String name, String content, String url, String coverImage, String type, ICallBack iCallBack) {
        download(context, name, content, url, coverImage, type, true, iCallBack);
    }

    public static void download(Context context, String name, String content, String url, String coverImage, String type, boolean isOutSavePath, ICallBack iCallBack) {
        download(context, name, content, url, coverImage, type, isOutSavePath, true, iCallBack);
    }

    public static void download(Context context, String name, String content, String url, String coverImage, String type, boolean isOutSavePath, boolean isShowDialog, ICallBack iCallBack) {
        download(context, name, content, url, coverImage, type, isOutSavePath, isShowDialog, false, iCallBack);
    }

    public static void download(Context context, String name, String content, String url, String coverImage, String type, boolean isOutSavePath, boolean isShowDialog, boolean canDownload, ICallBack iCallBack) {
        download(context, name, content, url, coverImage, type, isOutSavePath, isShowDialog, canDownload, iCallBack, null);
    }

    /**
     * The empty originUrl makes insertDownloadDB store url in the row instead.
     */
    public static void download(Context context, String name, String content, String url, String coverImage, String type, boolean isOutSavePath, boolean isShowDialog, boolean canDownload, ICallBack iCallBack, ICallBack errorCallBack) {
        download(context, name, content, "", url, coverImage, type, isOutSavePath, isShowDialog, canDownload, true, iCallBack, errorCallBack);
    }

    public static void download(Context context, String name, String content, String originUrl, String url, String coverImage, String type, boolean isOutSavePath, boolean isShowDialog, boolean canDownload, boolean isInsertDownLoadDB, ICallBack iCallBack, ICallBack errorCallBack) {
        download(context, name, content, originUrl, url, coverImage, type, isOutSavePath, isShowDialog, canDownload, isInsertDownLoadDB, true, iCallBack, errorCallBack);
    }

    public static void download(Context context, String name, String content, String originUrl, String url, String coverImage, String type, boolean isOutSavePath, boolean isShowDialog, boolean canDownload, boolean isInsertDownLoadDB, boolean isNeedPermission, ICallBack iCallBack, ICallBack errorCallBack) {
        download(context, name, content, originUrl, url, coverImage, type, isOutSavePath, isShowDialog, canDownload, isInsertDownLoadDB, isNeedPermission, true, iCallBack, errorCallBack);
    }

    /**
     * Passes url as originUrl and as coverImage. With no public copy, no dialog, canDownload true,
     * no DB row and no permission step, completed hands the app file path straight to iCallBack,
     * and the delete flag is never consulted.
     */
    public static void download(Context context, String name, String content, String url, String type, ICallBack iCallBack, ICallBack errorCallBack) {
        download(context, name, content, url, url, url, type, false, false, true, false, false, true, iCallBack, errorCallBack);
    }

    public static void download(Context context, String name, String content, String originUrl, String url, String coverImage, String type, boolean isOutSavePath, boolean isShowDialog, boolean canDownload, boolean isInsertDownLoadDB, boolean isNeedPermission, boolean isDeleteSourceFile, ICallBack iCallBack, ICallBack errorCallBack) {
        // For a non-Activity context this returns silently, so neither callback ever fires.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        // Everything below starts on the UI thread, including the permission dialog, the reward-ad
        // call and the download setup.
        activity.runOnUiThread(() -> {
            // isMusic picks both the permission check variant and the dialog text; any other type
            // gets the image or video wording.
            boolean isMusic = TextUtils.equals(type, TYPE_MUSIC) || TextUtils.equals(type, TYPE_AUDIO);
            if (isNeedPermission) {
                if (!WordHelper.checkPermissionResult((Activity) context, isMusic)) {
                    WordHelper.showPermissionDialog((Activity) context, isMusic ? "用户保存音频到相册" : TextUtils.equals(type, TYPE_IMAGE)?"用于保存图片到相册":"用于保存视频到相册", o -> {
                        // 不能直接下载时先看激励广告
                        if (!canDownload) {
                            // The iRewardAdResult argument is not inspected, so any invocation of
                            // this callback starts the download.
                            AdHelper.loadRewardAd(activity, iRewardAdResult -> {
                                        startDownloadFile(context, name, content, originUrl, url, coverImage, type, isOutSavePath, isShowDialog, isInsertDownLoadDB, isDeleteSourceFile, iCallBack, errorCallBack);
                                    }
                            );
                            return;
                        }
                        startDownloadFile(context, name, content, originUrl, url, coverImage, type, isOutSavePath, isShowDialog, isInsertDownLoadDB, isDeleteSourceFile, iCallBack, errorCallBack);
                    });
                } else {
                    // The same canDownload branching as inside the dialog callback, used when the
                    // permission is already granted.
                    if (!canDownload) {
                        AdHelper.loadRewardAd(activity, iRewardAdResult -> {
                                    startDownloadFile(context, name, content, originUrl, url, coverImage, type, isOutSavePath, isShowDialog, isInsertDownLoadDB, isDeleteSourceFile, iCallBack, errorCallBack);
                                }
                        );
                        return;
                    }
                    startDownloadFile(context, name, content, originUrl, url, coverImage, type, isOutSavePath, isShowDialog, isInsertDownLoadDB, isDeleteSourceFile, iCallBack, errorCallBack);
                }
            } else {
                // Without the permission step, canDownload is ignored and the download starts at
                // once.
                startDownloadFile(context, name, content, originUrl, url, coverImage, type, isOutSavePath, isShowDialog, isInsertDownLoadDB, isDeleteSourceFile, iCallBack, errorCallBack);
            }
        });
    }


    private static void startDownloadFile(Context context, String originName, String content, String originUrl, String url, String coverImage, String type, boolean isOutSavePath, boolean isShowDialog, boolean isInsertDownLoadDB, boolean isDeleteSourceFile, ICallBack iCallBack, ICallBack errorCallBack) {
        if (isShowDialog) {
            // The loader shown here is hidden again in completed or in error.
            ProgressLoadingUtils.showProgress(context);
        }
        String name = originName;
        // Only the first 10 characters are kept, and this shortened name is what appears in toasts
        // and in the DB row. For example, "Morning news brief" becomes "Morning ne".
        if (name.length() > 10) {
            name = name.substring(0, 10);
        }
        // The file name is the current millis, "_", the name with whitespace and full-width spaces
        // (U+3000) removed, "_", the MD5 hex of url, then "." and type. For example, "Morning ne"
        // with type mp4 gives "<millis>_Morningne_<md5>.mp4". The time prefix gives repeated
        // downloads of one URL different names unless they start in the same millisecond.
        String fileName = System.currentTimeMillis() + "_" + name.trim().replaceAll("\\s*|\t|\r|\n", "").replaceAll("\u3000", "").trim() + "_" + EncryptUtils.encryptMD5ToString(url) + "." + type;
        // An unrecognised type leaves this empty, and the file then goes directly into the
        // download directory.
        String floderName = "";
        if (TextUtils.equals(type, TYPE_MUSIC)) {
            floderName = "music";
        } else if (TextUtils.equals(type, TYPE_VIDEO)) {
            floderName = "video";
        } else if (TextUtils.equals(type, TYPE_IMAGE)) {
            floderName = "image";
        } else if (TextUtils.equals(type, TYPE_AUDIO)) {
            // The name is rebuilt with the mp3 extension and a fresh millis read. createFile and
            // copyFile then handle it by its .mp3 suffix.
            fileName = System.currentTimeMillis() + "_" + name.trim().replaceAll("\\s*|\t|\r|\n", "").replaceAll("\u3000", "").trim() + "_" + EncryptUtils.encryptMD5ToString(url) + "." + TYPE_MUSIC;
            floderName = "audio";
        } else if (TextUtils.equals(type, TYPE_SRT)) {
            floderName = "srt";
        }

        // For example: <app download path>/video/<fileName> for mp4, or <app download
        // path>/<fileName> for an unknown type.
        String userPath = TextUtils.isEmpty(floderName) ? PathUtils.getExternalAppDownloadPath() + File.separator + fileName : PathUtils.getExternalAppDownloadPath() + File.separator + floderName + File.separator + fileName;

        String downloadPath = userPath;
        FileDownloader.setup(context);
        DeviceUtil.Log("yxhadsfadsfadsf", "url=" + url);
        // Final copies so the anonymous listener below can capture them.
        String finalName = name;
        String finalFileName = fileName;
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(downloadPath);
        task.setListener(new FileDownloadListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                DeviceUtil.Log("yxhadsfadsfadsf", "pending");
            }

            @Override
            protected void started(BaseDownloadTask task) {
                DeviceUtil.Log("yxhadsfadsfadsf", "started");
                super.started(task);
                // The start toast appears only when the file will also be copied out and the
                // dialog is enabled.
                if (isOutSavePath && isShowDialog) {
                    DeviceUtil.showCustomToast(context, finalName + "开始下载");
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                DeviceUtil.Log("yxhadsfadsfadsf", "connected");
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The guard skips progress while the size is unknown, which avoids dividing by
                // zero. The float cast keeps the fraction: 512 of 2048 bytes gives 0.25, which
                // shows as 25.
                if (totalBytes > 0) {
                    ProgressLoadingUtils.setProgress(context, (int) (((float) soFarBytes / totalBytes) * 100));
                }
                DeviceUtil.Log("yxhadsfadsfadsf", "progress");
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                DeviceUtil.Log("yxhadsfadsfadsf", "blockComplete");
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Three outcomes: copy to public storage (with an optional DB row), DB row only,
                // or a plain callback with the app path.
                if (isOutSavePath) {
                    if (isShowDialog) {
                        DeviceUtil.showCustomToast(context, finalName + "下载完成");
                    }
                    //在app外部存储，保存到相册
                    copyFile(context, task.getPath(), finalFileName, originUrl, url, finalName, coverImage, type, content, isDeleteSourceFile, isInsertDownLoadDB, iCallBack, errorCallBack);
                } else {
                    if (isInsertDownLoadDB) {
                        noSaveAlbumButInsertDownloadDB(context, task.getPath(), originUrl, url, finalName, coverImage, type, content, iCallBack);
                    } else {
                        if (iCallBack != null) {
                            // This branch calls back synchronously and posts no
                            // DownloadFinishEvent.
                            iCallBack.callBack(task.getPath());
                        }
                    }
                }
                // The loader is hidden here right away, while copyFile or the DB insert may still
                // be running on the io thread.
                if (isShowDialog) {
                    ProgressLoadingUtils.hideProgress(context);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                DeviceUtil.Log("yxhadsfadsfadsf", "paused");
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                DeviceUtil.Log("yxhadsfadsfadsf", "e=" + e);
                if (isShowDialog) {
                    ProgressLoadingUtils.hideProgress(context);
                }

                if (isShowDialog) {
                    // The toast shows the exception's text next to the shortened name.
                    DeviceUtil.showCustomToast(context, finalName + "下载出错 e=" + e.toString());
                }

                if (errorCallBack != null) {
                    // The error callback always receives null; the exception itself only reaches
                    // the log and the toast.
                    errorCallBack.callBack(null);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            }
        }).start();
    }

    /**
     * Inserts an empty MediaStore entry chosen by file suffix and returns its URI. For example,
     * "x.mp4" goes to the Video collection as video/mp4. Any other suffix, such as srt, returns
     * null, and the caller then keeps the app copy.
     */
    private static Uri createFile(Context context, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
        if (fileName.endsWith(TYPE_MUSIC) || fileName.endsWith(TYPE_AUDIO)) {
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "audio/mpeg");
            return context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else if (fileName.endsWith(TYPE_VIDEO)) {
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "video/mp4");
            return context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else if (fileName.endsWith(TYPE_IMAGE)) {
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpeg");
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    /**
     * app外部存储的文件，保存到Music，Movies，Pictures
     */
    public static void copyFile(final Context context, final String inputPath, final String fileName, String originUrl, String url, String name, String coverImage, String type, String content, boolean isDeleteSourceFile, boolean isInsertDownLoadDB, final ICallBack iCallBack) {
        // This public overload passes a null error callback, so a failed copy is only printed.
        copyFile(context, inputPath, fileName, originUrl, url, name, coverImage, type, content, isDeleteSourceFile, isInsertDownLoadDB, iCallBack, null);
    }

    private static void copyFile(final Context context, final String inputPath, final String fileName, String originUrl, String url, String name, String coverImage, String type, String content, boolean isDeleteSourceFile, boolean isInsertDownLoadDB, final ICallBack iCallBack, final ICallBack errorCallBack) {
        // The Flowable emits exactly one output path, or one error.
        Flowable.create(new FlowableOnSubscribe<String>() {
                            @Override
                            public void subscribe(FlowableEmitter<String> e) throws Exception {
                                try {
                                    String outPath = "";
                                    // Below API 29 (Android 10), the file is copied by path into a
                                    // fixed subfolder of the public Music, Movies or Pictures
                                    // directory. From 29 on, it is written through a MediaStore
                                    // entry instead.
                                    if (Build.VERSION.SDK_INT < 29) {
                                        //保存到相册目录兼容安卓10以下
                                        if (fileName.endsWith(TYPE_MUSIC) || fileName.endsWith(TYPE_AUDIO)) {
                                            // For example: <Music path>/yituiwen/audio/<fileName>.
                                            outPath = String.format("%s/yituiwen/audio/%s", PathUtils.getExternalMusicPath(), fileName);
                                        } else if (fileName.endsWith(TYPE_VIDEO)) {
                                            outPath = String.format("%s/yituiwen/movie/%s", PathUtils.getExternalMoviesPath(), fileName);
                                        } else if (fileName.endsWith(TYPE_IMAGE)) {
                                            outPath = String.format("%s/yituiwen/picture/%s", PathUtils.getExternalPicturesPath(), fileName);
                                        }
                                        if (TextUtils.isEmpty(outPath)) {
                                            // No public folder for this suffix, e.g. srt: keep the app copy.
                                            outPath = inputPath;
                                        } else if (!com.blankj.utilcode.util.FileUtils.copy(inputPath, outPath)) {
                                            // A failed copy becomes an error here, so the
                                            // subscriber's error branch runs instead of iCallBack.
                                            throw new IOException("copy failed: " + outPath);
                                        } else {
                                            DeviceUtil.saveMediaToGallery(context, outPath);
                                        }
                                    } else {
                                        Uri uri = createFile(context, fileName);
                                        if (uri != null) {
                                            // writeFile deletes the new entry and throws unchecked
                                            // on any failure, which the catch below turns into
                                            // onError.
                                            writeFile(context, inputPath, uri);
                                            // The DB row stores the real path from the new entry.
                                            // It is the app copy's path when createFile returns null.
                                            outPath = DeviceUtil.getRealPathFromURI(context, uri);
                                            // The scan is asked for on the resolved path so the
                                            // new entry becomes visible.
                                            com.blankj.utilcode.util.FileUtils.notifySystemToScan(outPath);
                                        } else {
                                            outPath = inputPath;
                                        }
                                    }

                                    // insertDownloadDB catches its own exceptions as well, so a
                                    // failed insert still lets the path be emitted.
                                    if (isInsertDownLoadDB) {
                                        try {
                                            insertDownloadDB(context, originUrl, url, name, coverImage, type, content, outPath);
                                        } catch (Exception ex){

                                        }
                                    }
                                    // Reached only when nothing above threw. If it did throw,
                                    // an error is emitted instead: iCallBack never runs, the source file is
                                    // kept and no DownloadFinishEvent is posted.
                                    e.onNext(outPath);
                                } catch (Exception ex) {
                                    // Any failure in the copy step ends up here, including the
                                    // wrapped writeFile exception.
                                    e.onError(ex);
                                }
                            }
                        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String result) throws Exception {
                                   // The source is deleted only when the result differs from
                                   // inputPath. When outPath fell back to the app copy (srt, or a
                                   // null URI), that file is the result and is kept.
                                   if (isDeleteSourceFile) {
                                       File file = new File(inputPath);
                                       if (file.exists() && file.isFile() && !TextUtils.equals(result, inputPath)) {
                                           file.delete();
                                       }
                                   } else {
                                       // When the source is kept, its path is recorded in the
                                       // AssetUtils instance's voiceOutPath field.
                                       AssetUtils.getInstance().voiceOutPath = inputPath;
                                   }
                                   if (iCallBack != null) {
                                       iCallBack.callBack(result);
                                   }

                                   // The event is posted on the main thread after the success
                                   // callback, and only on this success path.
                                   EventBus.getDefault().post(new DownloadFinishEvent());
                               }
                           }, throwable -> {
                               // Failures reach errorCallBack with null; the public overload
                               // passes no error callback, so there they are only printed.
                               throwable.printStackTrace();
                               if (errorCallBack != null) {
                                   errorCallBack.callBack(null);
                               }
                           }
                );
    }

    /**
     * app外部存储的文件，不保存到Music，Movies，Pictures，只保存到app自己的目录
     */
    private static void noSaveAlbumButInsertDownloadDB(final Context context, final String inputPath, String originUrl, String url, String name, String coverImage, String type, String content, final ICallBack iCallBack) {
        // Records the app copy in the DB on the io thread, then reports the app path on the main
        // thread.
        Flowable.create(new FlowableOnSubscribe<String>() {
                            @Override
                            public void subscribe(FlowableEmitter<String> e) throws Exception {
                                try {
                                    // insertDownloadDB swallows its own exceptions, so the
                                    // callback below runs even if no row was stored.
                                    insertDownloadDB(context, originUrl, url, name, coverImage, type, content, inputPath);

                                    e.onNext(inputPath);
                                } catch (Exception ex) {

                                }
                            }
                        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String result) throws Exception {
                                   if (iCallBack != null) {
                                       // Passes inputPath, which is the same value emitted as
                                       // result.
                                       iCallBack.callBack(inputPath);
                                   }
                               }
                           }, throwable -> {
                               throwable.printStackTrace();
                           }
                );
    }

    /**
     * Builds a fresh Room database named "downloadCache-db" on every call and closes it in
     * finally. Both callers run this on the io scheduler, since Room rejects main-thread queries
     * by default.
     */
    private static void insertDownloadDB(final Context context, String originUrl, String url, String name, String coverImage, String type, String content, String finalOutPath) {
        DownloadCacheDB db = null;
        try {
            db = Room.databaseBuilder(
                    context,
                    DownloadCacheDB.class,
                    "downloadCache-db")
                    .build();
            DownloadCacheDao downloadCacheDao = db.downloadCacheDao();
            DownloadCache downloadCache = new DownloadCache();
            downloadCache.path = finalOutPath;
            downloadCache.name = name;
            downloadCache.type = type;
            // When originUrl is empty the row stores the download URL instead. The overloads that
            // go through the originUrl "" step therefore save url.
            downloadCache.url = TextUtils.isEmpty(originUrl) ? url : originUrl;
            downloadCache.cover = coverImage;
            downloadCache.content = content;
            File downloadFile = new File(finalOutPath);
            // Size is filled in only if the path is an existing regular file; otherwise the field
            // keeps its default.
            if (downloadFile.exists() && downloadFile.isFile()) {
                downloadCache.size = downloadFile.length();
            }
            downloadCacheDao.insertDownloadCache(downloadCache);
        } catch (Exception e) {

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Streams the downloaded file into the MediaStore entry at uri through a read-write
     * descriptor.
     */
    private static void writeFile(Context context, String inputPath, Uri uri) {
        try (AssetFileDescriptor descriptor = context.getContentResolver().
                openAssetFileDescriptor(uri, "rw");
             FileOutputStream fos = descriptor.createOutputStream();
             FileInputStream fis = new FileInputStream(inputPath)) {

            // Copies in 8192-byte chunks until read returns -1.
            byte[] buffer = new byte[1024 * 8];

            int size;
            while ((size = fis.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, size);
            }

            fos.close();
            fis.close();
        } catch (Exception e) {
            // Removes the partly written entry so no empty media item is left behind, then
            // rethrows unchecked so copyFile's catch emits an error.
            context.getContentResolver().delete(uri, null, null);
            throw new RuntimeException(e);
        }
    }
}
