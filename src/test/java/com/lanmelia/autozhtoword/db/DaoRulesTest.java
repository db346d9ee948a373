/*
 * Checks the lookup, replace and delete rules of three Room DAOs. Each test builds its own
 * in-memory database through db, inserts entities, then looks them up, replaces or deletes them
 * and checks what remains.
 */
package com.lanmelia.autozhtoword.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.room.Room;

import com.lanmelia.autozhtoword.model.Collect;
import com.lanmelia.autozhtoword.model.CollectVideo;
import com.lanmelia.autozhtoword.model.DownloadCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plain Application takes the app's application class's place, so these tests start nothing
 * beyond Room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoRulesTest {

    /**
     * Each call builds a new, empty in-memory database, so tests share no rows. Main-thread
     * queries are allowed because the tests call the DAOs on the test thread.
     */
    private <T extends androidx.room.RoomDatabase> T db(Class<T> cls) {
        return Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), cls).allowMainThreadQueries().build();
    }

    @Test
    public void downloadCacheFindsByUrlAndPathAndReplacesByPath() {
        DownloadCacheDao dao = db(DownloadCacheDB.class).downloadCacheDao();
        DownloadCache cache = new DownloadCache();
        cache.path = "/cache/a.mp3";
        cache.url = "md5audio";
        dao.insertDownloadCache(cache);
        assertEquals("/cache/a.mp3", dao.findByUrl("md5audio").path);
        assertEquals("md5audio", dao.findByPath("/cache/a.mp3").url);
        assertNull(dao.findByUrl("md5srt"));

        // A second row with the same path but a new url takes the first one's place. Afterwards
        // the old url finds nothing and the new one finds the path, so the insert replaces on a
        // path conflict.
        DownloadCache again = new DownloadCache();
        again.path = "/cache/a.mp3";
        again.url = "md5srt";
        dao.insertDownloadCache(again);
        assertNull(dao.findByUrl("md5audio"));
        assertEquals("/cache/a.mp3", dao.findByUrl("md5srt").path);

        // The row passed to delete is the one read back from the database, so it carries the key
        // Room matches on.
        dao.deleteDownloadCache(dao.findByPath("/cache/a.mp3"));
        assertNull(dao.findByPath("/cache/a.mp3"));
    }

    @Test
    public void collectVideoToggleByBookId() {
        CollectVideoDao dao = db(CollectVideoDB.class).collectVideoDao();
        CollectVideo video = new CollectVideo();
        video.id = "v1";
        video.content = "{\"video_id\":\"v1\"}";
        dao.insertCollectVideo(video);
        assertEquals("{\"video_id\":\"v1\"}", dao.findCollectVideoByBookId("v1").content);
        assertNull(dao.findCollectVideoByBookId("v2"));
        // Deleting by id is checked twice: a lookup finds nothing, and the full list is empty.
        dao.deleteCollectVideoByBookId("v1");
        assertNull(dao.findCollectVideoByBookId("v1"));
        assertEquals(0, dao.queryCollectVideos().size());
    }

    @Test
    public void collectFindByUrlAndDelete() {
        CollectDao dao = db(CollectDB.class).collectDao();
        Collect first = new Collect();
        first.url = "https://a";
        first.contentName = "A";
        Collect second = new Collect();
        second.url = "https://b";
        dao.insertCollect(first);
        dao.insertCollect(second);
        assertEquals("A", dao.findByUrl("https://a").contentName);
        // The test expects queryCollects to return rows in insertion order, so the second insert
        // is at index 1.
        assertEquals("https://b", dao.queryCollects().get(1).url);
        dao.deleteCollect(dao.findByUrl("https://a"));
        assertNull(dao.findByUrl("https://a"));
        assertEquals(1, dao.queryCollects().size());
    }
}
