/*
 * Room database with only the Download table at version 1; no schema file is exported.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lanmelia.autozhtoword.model.Download;

@Database(entities = {Download.class}, version = 1, exportSchema = false)
public abstract class DownloadDB extends RoomDatabase {
    public abstract DownloadDao downloadDao();
}
