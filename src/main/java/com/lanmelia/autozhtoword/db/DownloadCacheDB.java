/*
 * Room database with only the DownloadCache table at version 1; no schema file is exported.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lanmelia.autozhtoword.model.DownloadCache;

@Database(entities = {DownloadCache.class}, version = 1, exportSchema = false)
public abstract class DownloadCacheDB extends RoomDatabase {
    public abstract DownloadCacheDao downloadCacheDao();
}
