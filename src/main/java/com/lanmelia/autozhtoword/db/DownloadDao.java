/*
 * Room access to Download rows: list all, find by path, insert with overwrite, and delete by
 * primary key.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lanmelia.autozhtoword.model.Download;

import java.util.List;

@Dao
public interface DownloadDao {
    @Query("SELECT * FROM Download")
    List<Download> queryDownloads();

    /**
     * Returns null when no row has this path; with several matches only the first comes back.
     */
    @Query("SELECT * FROM Download WHERE path = :path LIMIT 1")
    Download findByPath(String path);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDownload(Download download);

    @Delete
    void deleteDownload(Download download);
}
