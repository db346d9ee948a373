/*
 * Room lookups of DownloadCache rows by either url or path, plus insert-with-replace and delete.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lanmelia.autozhtoword.model.DownloadCache;

@Dao
public interface DownloadCacheDao {
    /**
     * Each lookup returns the first matching row, or null when none matches.
     */
    @Query("SELECT * FROM DownloadCache WHERE url = :url LIMIT 1")
    DownloadCache findByUrl(String url);

    @Query("SELECT * FROM DownloadCache WHERE path = :path LIMIT 1")
    DownloadCache findByPath(String path);

    /**
     * A conflicting key replaces the old row, so at most one row is kept per key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDownloadCache(DownloadCache downloadCache);

    @Delete
    void deleteDownloadCache(DownloadCache downloadCache);
}
