/*
 * Robolectric tests of the download list and collection screens, which read local Room databases.
 * Each test opens the database name the screen reads, inserts rows directly, then builds the
 * activity and polls its RecyclerView adapters. No backend or login is involved. download builds a
 * Download row from a path. count reads an adapter size, returning -1 while the list or its
 * adapter does not exist yet, so polling keeps waiting.
 */
package com.lanmelia.autozhtoword.jobs.account;

import static com.lanmelia.autozhtoword.AppTestSupport.startedBy;
import static com.lanmelia.autozhtoword.AppTestSupport.waitFor;
import static com.lanmelia.autozhtoword.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.GsonUtils;
import com.lanmelia.autozhtoword.R;
import com.lanmelia.autozhtoword.activity.CollectActivity;
import com.lanmelia.autozhtoword.activity.DownloadTaskActivity;
import com.lanmelia.autozhtoword.activity.PreviewVideoActivity;
import com.lanmelia.autozhtoword.db.CollectDB;
import com.lanmelia.autozhtoword.db.CollectVideoDB;
import com.lanmelia.autozhtoword.db.DownloadDB;
import com.lanmelia.autozhtoword.model.Collect;
import com.lanmelia.autozhtoword.model.CollectVideo;
import com.lanmelia.autozhtoword.model.Download;
import com.lanmelia.autozhtoword.model.VideoParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocalListJobsTest {

    /** Download tasks come from download-db, newest first; a tap on a video opens its preview; ⋯ 删除 removes file and row. */
    @Test
    public void downloadTasksNewestFirstOpenAndDelete() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("picture"), "a.jpeg");
        // Three bytes are enough, because the test checks only that the file is deleted, not what
        // it contains.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // Opened under the download-db name the list reads from. Main-thread queries let the test
        // insert and count rows without a worker.
        DownloadDB db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), DownloadDB.class, "download-db").allowMainThreadQueries().build();
        // The image row is inserted first and the video second, so newest first must put the video
        // at position 0.
        db.downloadDao().insertDownload(download(image.getPath(), "jpeg"));
        db.downloadDao().insertDownload(download("/sdcard/b.mp4", "mp4"));
        DownloadTaskActivity activity = Robolectric.buildActivity(DownloadTaskActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_download_task);
        // Both the adapter count and the laid-out children are awaited, because getChildAt below
        // needs bound rows.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2, 5000));
        assertEquals("视频", ((TextView) list.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        assertEquals("图片", ((TextView) list.getChildAt(1).findViewById(R.id.tv_type)).getText().toString());
        list.getChildAt(0).performClick();
        Intent preview = startedBy(activity);
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the stored path itself as its url extra.
        assertEquals("/sdcard/b.mp4", preview.getStringExtra("url"));

        // Row 1 is the image, whose file really exists, so its deletion can be checked on disk.
        list.getChildAt(1).findViewById(R.id.iv_more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_delete).performClick();
        assertTrue(waitForToast("删除成功", 5000));
        assertFalse(image.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // One row must remain in the table as well as in the adapter.
        assertEquals(1, db.downloadDao().queryDownloads().size());
        db.close();
    }

    /** The collection shows saved novels (collect-db) and, on the second tab, saved short dramas (collectVideo-db). */
    @Test
    public void collectionShowsNovelsAndDramas() {
        // Each database is closed before the activity starts, so the activity reads the rows
        // through its own connection.
        CollectDB collectDB = Room.databaseBuilder(RuntimeEnvironment.getApplication(), CollectDB.class, "collect-db").allowMainThreadQueries().build();
        Collect collect = new Collect();
        collect.url = "https://novel.example/1";
        collect.name = "雪中";
        collect.content = "第一章";
        collect.type = "1";
        collectDB.collectDao().insertCollect(collect);
        collectDB.close();
        CollectVideoDB videoDB = Room.databaseBuilder(RuntimeEnvironment.getApplication(), CollectVideoDB.class, "collectVideo-db").allowMainThreadQueries().build();
        for (String id : new String[]{"d1", "d2"}) {
            CollectVideo video = new CollectVideo();
            video.id = id;
            // An empty VideoParam serialized with Gson is enough content, because only the count
            // is checked.
            video.content = GsonUtils.toJson(new VideoParam());
            videoDB.collectVideoDao().insertCollectVideo(video);
        }
        videoDB.close();

        CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
        // The first tab's list must show the single novel row.
        assertTrue(waitFor(() -> count(activity.findViewById(R.id.rv_collect_tween)) == 1, 5000));
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The second tab's list is looked up on each poll, and -1 from count keeps waiting until
        // it exists and holds both rows.
        assertTrue(waitFor(() -> count(activity.findViewById(R.id.rv_collect_video)) == 2, 5000));
    }

    private static int count(RecyclerView list) {
        // -1 can never equal an expected count, so a missing list or adapter simply fails the
        // poll.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static Download download(String path, String type) {
        Download download = new Download();
        download.path = path;
        download.type = type;
        // The name is the part after the last slash. A path without a slash keeps its whole text,
        // because lastIndexOf gives -1.
        download.name = path.substring(path.lastIndexOf('/') + 1);
        download.size = 1024;
        return download;
    }
}
