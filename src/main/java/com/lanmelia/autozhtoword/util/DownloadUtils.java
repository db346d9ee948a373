/*
 * Downloads a remote file into the app's external download folder, then optionally copies it into
 * the shared media collections and records it in a Room table. Every public download overload
 * fills in defaults and ends in the fifteen-argument one. That one may check storage permission
 * and show a reward ad on the activity's UI thread before calling startDownloadFile.
 * startDownloadFile builds a unique file name, starts a FileDownloader task, and on completion
 * hands off to copyFile, to noSaveAlbumButInsertDownloadDB or straight to the callback. Copying
 * and database writes run on an IO thread and report back on the main thread.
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
import com.lanmelia.autozhtoword.db.DownloadDB;
import com.lanmelia.autozhtoword.db.DownloadDao;
import com.lanmelia.autozhtoword.model.Download;
import com.lanmelia.autozhtoword.model.DownloadFinishEvent;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;

public class DownloadUtils {
    /**
     * These type strings serve as the file extension of the downloaded name and as the keys that
     * choose the target subfolder and media collection.
     */
    public static final String TYPE_MUSIC = "mp3";
    public static final String TYPE_VIDEO = "mp4";
    public static final String TYPE_IMAGE = "jpeg";
    public static final String TYPE_SRT="srt";

    /**
     * Unlike the other types, "audio" is not used as an extension: such downloads go to the audio
     * subfolder but are named with the mp3 extension, and the permission check treats them like
     * music.
     */
    public static final String TYPE_AUDIO = "audio";
    /**
     * Shortest form: copies to the album, shows the progress dialog, checks permission, shows the
     * reward ad first, records the download, deletes the private copy after copying, and has no
     * callbacks.
     */
    public static void download(Context context, String title, String content, String fileUrl, String coverUrl, String type) {
        download(context, title, content, fileUrl, coverUrl, type, true, null);
    }
    public static void download(Context context, String title, String content, String fileUrl, String coverUrl, String type, ICallBack callBack) {
        download(context, title, content, fileUrl, coverUrl, type, true, callBack);
    }

    public static void download(Context context, String title, String content, String fileUrl, String coverUrl, String type, boolean isSaveAlbum, ICallBack callBack) {
        download(context, title, content, fileUrl, coverUrl, type, isSaveAlbum, true, callBack);
    }

    public static void download(Context context, String title, String content, String fileUrl, String coverUrl, String type, boolean isSaveAlbum, boolean isShowDialog, ICallBack callBack) {
        download(context, title, content, fileUrl, coverUrl, type, isSaveAlbum, isShowDialog, false, callBack);
    }

    /**
     * @param canDownload 是否可直接下载（否则先加载激励广告）
     */
    public static void download(Context context, String title, String content, String fileUrl, String coverUrl, String type, boolean isSaveAlbum, boolean isShowDialog, boolean canDownload, ICallBack callBack) {
        download(context, title, content, fileUrl, coverUrl, type, isSaveAlbum, isShowDialog, canDownload, callBack, null);
    }

    /**
     * @param canDownload 是否可直接下载（否则先加载激励广告）
     */
    public static void download(Context context, String title, String content, String fileUrl, String coverUrl, String type, boolean isSaveAlbum, boolean isShowDialog, boolean canDownload, ICallBack callBack, ICallBack errorCallBack) {
        // Passes an empty originUrl, which insertDownloadDB later replaces with fileUrl when it
        // stores the record.
        download(context, title, content, "", fileUrl, coverUrl, type, isSaveAlbum, isShowDialog, canDownload, true, callBack, errorCallBack);
    }

    /**
     * @param canDownload 是否可直接下载（否则先加载激励广告）
     */
    public static void download(Context context, String title, String content, String originUrl, String fileUrl, String coverUrl, String type, boolean isSaveAlbum, boolean isShowDialog, boolean canDownload, boolean insertDownloadDB, ICallBack callBack, ICallBack errorCallBack) {
        download(context, title, content, originUrl, fileUrl, coverUrl, type, isSaveAlbum, isShowDialog, canDownload, insertDownloadDB, true, callBack, errorCallBack);
    }

    /**
     * @param canDownload 是否可直接下载（否则先加载激励广告）
     */
    public static void download(Context context, String title, String content, String originUrl, String fileUrl, String coverUrl, String type, boolean isSaveAlbum, boolean isShowDialog, boolean canDownload, boolean insertDownloadDB, boolean isNeedPermission, ICallBack callBack, ICallBack errorCallBack) {
        download(context, title, content, originUrl, fileUrl, coverUrl, type, isSaveAlbum, isShowDialog, canDownload, insertDownloadDB, isNeedPermission, true, callBack, errorCallBack);
    }

    /**
     * Uses fileUrl as originUrl and coverUrl too, and turns off the album copy, dialog, ad,
     * database row and permission check. On success the callback receives the downloaded file's
     * private path.
     */
    public static void download(Context context, String title, String content, String fileUrl, String type, ICallBack callBack, ICallBack errorCallBack) {
        download(context, title, content, fileUrl, fileUrl, fileUrl, type, false, false, true, false, false, true, callBack, errorCallBack);
    }

    /**
     * Entry point that every overload reaches; canDownload only matters when isNeedPermission is
     * true, because the branch without the permission step starts the download directly.
     */
    public static void download(Context context, String title, String content, String originUrl, String fileUrl, String coverUrl, String type, boolean isSaveAlbum, boolean isShowDialog, boolean canDownload, boolean insertDownloadDB, boolean isNeedPermission, boolean isDeleteOriginPath, ICallBack callBack, ICallBack errorCallBack) {
        // Dialogs, toasts and ads need an Activity, so any other context makes the call a silent
        // no-op with no callback.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;

        // Runs on the UI thread so that the permission dialog and ad loading work even when this
        // method is called from a background thread.
        activity.runOnUiThread(() -> {
            // Music and "audio" types share the audio permission check and the audio dialog text.
            boolean isAudio= TextUtils.equals(type,TYPE_MUSIC)||TextUtils.equals(type,TYPE_AUDIO);
            //这里要先判断 手机是否给了权限
            if (isNeedPermission) {
                if (!WordHelper.checkPermissionResult(activity, isAudio)) {
                    //显示弹窗说明文案
                    WordHelper.showPermissionDialog(activity, isAudio ? "用户保存音频到相册" : TextUtils.equals(type, TYPE_IMAGE) ? "用于保存图片到相册" : "用于保存视频到相册", o -> {
                        if (canDownload) {
                            startDownloadFile(context, title, content, originUrl, fileUrl, coverUrl, type, isSaveAlbum, isShowDialog, insertDownloadDB, isDeleteOriginPath, callBack, errorCallBack);

                        } else {
                            //加载广告
                            AdHelper.loadRewardAd(activity, o1 -> {
                                startDownloadFile(context, title, content, originUrl, fileUrl, coverUrl, type, isSaveAlbum, isShowDialog, insertDownloadDB, isDeleteOriginPath, callBack, errorCallBack);

                            });
                        }
                    });
                } else {
                    if (canDownload) {
                        startDownloadFile(context, title, content, originUrl, fileUrl, coverUrl, type, isSaveAlbum, isShowDialog, insertDownloadDB, isDeleteOriginPath, callBack, errorCallBack);
                    } else {
                        AdHelper.loadRewardAd(activity, o -> {
                            startDownloadFile(context, title, content, originUrl, fileUrl, coverUrl, type, isSaveAlbum, isShowDialog, insertDownloadDB, isDeleteOriginPath, callBack, errorCallBack);
                        });
                    }
                }
            } else {

                startDownloadFile(context, title, content, originUrl, fileUrl, coverUrl, type, isSaveAlbum, isShowDialog, insertDownloadDB, isDeleteOriginPath, callBack, errorCallBack);
            }


        });
    }

    /**
     * Starts the actual transfer; the title must be non-null because it is measured and cut for
     * the file name and the toasts.
     */
    private static void startDownloadFile(Context context, String title, String content, String originUrl, String fileUrl, String coverUrl, String type, boolean isSaveAlbum, boolean isShowDialog, boolean insertDownloadDB, boolean isDeleteOriginPath, ICallBack callBack, ICallBack errorCallBack) {


        if (isShowDialog) {
            ProgressLoadingUtils.showProgress(context);
        }


        String finalTitle;
        // Keeps at most the first 10 characters of the title for both the file name and the start,
        // finish and error toasts.
        if (title.length() > 10) {
            finalTitle = title.substring(0, 10);
        } else {
            finalTitle = title;
        }
        long l = System.currentTimeMillis();
        // Name is millis_title_md5(fileUrl).type. For example, title "My Song Title" is cut to "My
        // Song Ti" and loses all whitespace, giving "<millis>_MySongTi_<md5>.mp3". The second
        // replace removes the full-width space, which Java's \s does not match.
        String outName = l + "_" + (finalTitle.trim().replaceAll("\\s*|\t|\r|\n", "").replaceAll("　", "").trim()) + "_" + EncryptUtils.encryptMD5ToString(fileUrl) + "." + type;

        String destFileDir = "";
        if (TextUtils.equals(type, TYPE_MUSIC)) {
            destFileDir = "music";
        } else if (TextUtils.equals(type, TYPE_VIDEO)) {
            destFileDir = "video";
        } else if (TextUtils.equals(type, TYPE_IMAGE)) {
            destFileDir = "image";
        }else if(TextUtils.equals(type,TYPE_AUDIO)){
            destFileDir="audio";

            // The audio type rebuilds the name with a fresh timestamp and the mp3 extension, so
            // copyFile and createFile recognise it as music by its ending.
            outName = System.currentTimeMillis() + "_" + (finalTitle.trim().replaceAll("\\s*|\t|\r|\n", "").replaceAll("　", "").trim()) + "_" + EncryptUtils.encryptMD5ToString(fileUrl) + "." + TYPE_MUSIC;

        } else if (TextUtils.equals(type, TYPE_SRT)) {
            destFileDir = "srt";
        }

        String outDir;
        // A type not listed above is saved directly in the download folder, with no subfolder.
        if (TextUtils.isEmpty(destFileDir)) {
            outDir = PathUtils.getExternalAppDownloadPath() + File.separator + outName;
        } else {
            outDir = PathUtils.getExternalAppDownloadPath() + File.separator + destFileDir + File.separator + outName;
        }

        // FileDownloader must be set up with a context before getImpl is used; here setup runs
        // again on every download.
        FileDownloader.setup(context);
        DeviceUtil.Log("yxhadsfadsfadsf", "url=" + fileUrl);
        BaseDownloadTask task = FileDownloader.getImpl().create(fileUrl).setPath(outDir);
        String finalOutName = outName;
        // The listener's callbacks drive the dialog, the toasts and the post-download routing;
        // start() queues the task right after the listener is attached.
        task.setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                DeviceUtil.Log("yxhadsfadsfadsf", "pending");

            }

            @Override
            protected void started(BaseDownloadTask task) {
                DeviceUtil.Log("yxhadsfadsfadsf", "started");

                super.started(task);
                // The start toast appears only when both album saving and the dialog are on.
                if (isSaveAlbum && isShowDialog) {
                    DeviceUtil.showCustomToast(context, finalTitle + "开始下载");
                }

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                DeviceUtil.Log("yxhadsfadsfadsf", "connected");

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Fraction of bytes received, shown as a whole percent; for example 512 of 2048
                // bytes gives 0.25 and progress 25. Unknown totals (zero or less) skip the update.
                float v = (float) soFarBytes / totalBytes;
                if (totalBytes > 0) {
                    ProgressLoadingUtils.setProgress(context, (int) (v * 100));
                }
                DeviceUtil.Log("yxhadsfadsfadsf", "progress");

            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                DeviceUtil.Log("yxhadsfadsfadsf", "blockComplete");

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Routing on completion: album saving goes to copyFile; otherwise either a
                // database row is written or the callback receives the private path at once.
                if (isSaveAlbum) {
                    if (isShowDialog) {
                        DeviceUtil.showCustomToast(context, finalTitle + "下载完成");
                    }
                    copyFile(context, task.getPath(), finalOutName, originUrl, fileUrl, finalTitle, coverUrl, type, content, isDeleteOriginPath, insertDownloadDB, callBack);

                } else {
                    if (insertDownloadDB) {
                        noSaveAlbumButInsertDownloadDB(context, task.getPath(), originUrl, fileUrl, finalTitle, coverUrl, type, content, callBack);

                    } else {
                        if (callBack != null) {
                            callBack.callBack(task.getPath());
                        }
                    }
                }
                // The dialog is hidden right after routing, before the asynchronous copy or
                // database write has finished.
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
                // On failure the dialog closes and the error callback always receives null, not
                // the exception.
                if (isShowDialog) {
                    ProgressLoadingUtils.hideProgress(context);
                }
                if (isShowDialog) {
                    DeviceUtil.showCustomToast(context, finalTitle + "下载出错 e=" + e.toString());
                }
                if (errorCallBack != null) {
                    errorCallBack.callBack(null);
                }
            }


            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }

        }).start();

    }



    /**
     * 在媒体库中按文件类型创建对应的条目，类型不支持时返回 null
     */
    private static Uri createFile(Context context, String name) {
        Uri uri = null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Chooses the collection from the name's ending; names ending in anything else, such as
        // srt, get no entry and null is returned.
        if (name.endsWith(TYPE_MUSIC)||name.endsWith(TYPE_AUDIO)) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else if (name.endsWith(TYPE_VIDEO)) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else if (name.endsWith(TYPE_IMAGE)) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    /**
     * Copies a finished download into public media storage, then optionally records it, and on the
     * main thread deletes or keeps the private copy, calls back with the public path, and posts
     * DownloadFinishEvent.
     */
    public static void copyFile(Context context, String originPath, String originName, String originUrl, String fileUrl, String title, String coverUrl, String type, String content, boolean isDeleteOriginPath, boolean insertDb, ICallBack callBack) {
        Flowable.create((FlowableOnSubscribe<String>) emitter -> {
            try {
                String outPath = "";
                // Below Android 10 (Q) the file is copied into a fixed subfolder of the public
                // music, movies or pictures directory and then added to the gallery. From Q
                // onwards it is written through a MediaStore entry instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (originName.endsWith(TYPE_MUSIC)||originName.endsWith(TYPE_AUDIO)) {
                        //音乐
                        outPath = String.format("%s/yituiwen/audio/%s", PathUtils.getExternalMusicPath(),
                                originName);
                    } else if (originName.endsWith(TYPE_VIDEO)) {
                        //视频
                        outPath = String.format("%s/yituiwen/movie/%s", PathUtils.getExternalMoviesPath(),
                                originName);
                    } else if (originName.endsWith(TYPE_IMAGE)) {
                        //图片
                        outPath = String.format("%s/yituiwen/picture/%s", PathUtils.getExternalPicturesPath(),
                                originName);
                    }
                    // If the copy fails, nothing is emitted, so the callback, the deletion and the
                    // event never happen.
                    if (!com.blankj.utilcode.util.FileUtils.copy(originPath, outPath)) {
                        return;
                    }
                    DeviceUtil.saveMediaToGallery(context, outPath);
                } else {
                    Uri uri = createFile(context, originName);
                    if (uri != null) {
                        writeFile(context, originPath, uri);
                        // The reported path is the one resolved from the MediaStore URI, not the
                        // private download path.
                        outPath = DeviceUtil.getRealPathFromURI(context, uri);
                        com.blankj.utilcode.util.FileUtils.notifySystemToScan(uri.getPath());
                    }
                }
                // An empty path means the type has no media folder (for example srt), or on Q and
                // later createFile returned null. The flow then ends without emitting.
                if (TextUtils.isEmpty(outPath)) {
                    return;
                }


                // Database failures are swallowed here, so a successful copy is still reported.
                if (insertDb) {
                    try {
                        insertDownloadDB(context, originUrl, fileUrl, title, coverUrl, type, content, outPath);
                    } catch (Exception e) {
                    }
                }

                // Emits exactly one path. Any exception above, including the RuntimeException from
                // writeFile, is caught within the block, so the error handler below is not reached
                // from it.
                emitter.onNext(outPath);
            } catch (Exception e) {
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(outPath -> {
                    // The private copy is deleted only after a successful copy. Otherwise its path
                    // is kept in AssetUtils.voiceOutPath.
                    if (isDeleteOriginPath) {
                        File file = new File(originPath);
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                    }else{
                        AssetUtils.getInstance().voiceOutPath = originPath;
                    }
                    if (callBack != null) {
                        callBack.callBack(outPath);
                    }
                    // Posted after every successful copy, whether or not a database row was
                    // written.
                    EventBus.getDefault().post(new DownloadFinishEvent());
                }, throwable -> {
                    throwable.printStackTrace();
                });

    }

    /**
     * Records a download that stays in the app's private folder. Because insertDownloadDB catches
     * its own exceptions, the callback is reached with the private path whether or not the row was
     * stored.
     */
    private static void noSaveAlbumButInsertDownloadDB(Context context, String outPath, String originUrl, String fileUrl, String title, String coverUrl, String type, String content, ICallBack callBack) {
        Flowable.create((FlowableOnSubscribe<String>) emitter -> {
            try {
                insertDownloadDB(context, originUrl, fileUrl, title, coverUrl, type, content, outPath);
                emitter.onNext(outPath);
            } catch (Exception e) {
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(finalOutPath -> {
                    if (callBack != null) {
                        callBack.callBack(outPath);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Opens a new Room database named "download-db" on each call and closes it in the finally
     * block. It therefore runs only off the main thread, where Room allows queries by default. Any
     * failure is silently dropped.
     */
    private static void insertDownloadDB(Context context, String originUrl, String fileUrl, String title, String coverUrl, String type, String content, String finalOutPath) {
        try {
            DownloadDB db = Room
                    .databaseBuilder(context, DownloadDB.class, "download-db")
                    .build();
            try {
            DownloadDao dao = db.downloadDao();
            Download download = new Download();
            download.path = finalOutPath;
            download.name = title;
            download.type = type;
            // Overloads that pass an empty originUrl get the download URL stored as the record's
            // url.
            if (TextUtils.isEmpty(originUrl)) {
                originUrl = fileUrl;
            }

            download.url = originUrl;
            download.cover = coverUrl;
            download.content = content;
            File file = new File(finalOutPath);
            // If the file is missing, size keeps the Download model's default value.
            if (file.exists() && file.isFile()) {
                download.size = file.length();
            }
            dao.insertDownload(download);
            } finally {
                db.close();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Opens the MediaStore entry in "rw" mode and streams the private file into it. Checked and
     * unchecked exceptions are rethrown wrapped in a RuntimeException.
     */
    private static void writeFile(Context context, String path, Uri uri) {
        try {
            // Copies the downloaded file into the media store entry in 8 KB chunks. Errors are
            // passed on to the caller.
            try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "rw");
                 FileOutputStream fo = descriptor.createOutputStream();
                 FileInputStream fi = new FileInputStream(path)) {
            int count;
            byte[] buf = new byte[8192];
            // read returns -1 at end of file. Each pass writes only the count actually read, so
            // the final partial chunk is not padded.
            while ((count = fi.read(buf, 0, buf.length)) != -1) {
                fo.write(buf, 0, count);
            }
            fo.close();
            fi.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
