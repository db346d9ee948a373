package com.lanmelia.autozhtoword.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.blankj.utilcode.util.Utils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/**
 * FileDownloader runs its download service in a separate process, which Robolectric doesn't start: this binds the
 * library's own service in this process, so FileDownloader's binder calls reach it directly.
 */
public final class DownloadServiceHost {

    private DownloadServiceHost() {
    }

    /** Binds the service once per test JVM (an earlier test's binding keeps serving, in this process). */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        // a device's shared storage is mounted (Robolectric starts with it removed, and the download path is then "")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // utilcodex keeps the first application it found (its download path comes from it); each test has its own
        Utils.init(app);
        FileDownloader.setup(app);
        if (FileDownloader.getImpl().isServiceConnected()) {
            return;
        }
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // the service sets the snapshot flow's receiver to itself; in one process the app side's receiver must stay
        Object appReceiver = receiver(null);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        if (appReceiver != null) {
            receiver(appReceiver);
        }
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }

    private static Object receiver(Object set) {
        try {
            Field field = MessageSnapshotFlow.class.getDeclaredField("receiver");
            field.setAccessible(true);
            if (set != null) {
                field.set(MessageSnapshotFlow.getImpl(), set);
            }
            return field.get(MessageSnapshotFlow.getImpl());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
