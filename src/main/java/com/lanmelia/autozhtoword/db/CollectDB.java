/*
 * Room database with only the Collect table at version 1; Room generates both the subclass and the
 * collectDao accessor.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lanmelia.autozhtoword.model.Collect;

@Database(entities = {Collect.class}, version = 1, exportSchema = false)
public abstract class CollectDB extends RoomDatabase {
    public abstract CollectDao collectDao();
}
