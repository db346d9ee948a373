/*
 * Room database with only the CollectVideo table at version 1; no schema file is exported.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lanmelia.autozhtoword.model.CollectVideo;

@Database(entities = {CollectVideo.class}, version = 1, exportSchema = false)
public abstract class CollectVideoDB extends RoomDatabase {
    public abstract CollectVideoDao collectVideoDao();
}
