/*
 * Room database with only the CollectCartoon table at schema version 1; exportSchema=false skips
 * writing a schema file at build time.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lanmelia.autozhtoword.model.CollectCartoon;

@Database(entities = {CollectCartoon.class}, version = 1, exportSchema = false)
public abstract class CollectCartoonDB extends RoomDatabase {
    public abstract CollectCartoonDao collectCartoonDao();
}
