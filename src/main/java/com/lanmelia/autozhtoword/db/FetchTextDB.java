/*
 * Room database with only the FetchText table at version 1; no schema file is exported.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lanmelia.autozhtoword.model.FetchText;

@Database(entities = {FetchText.class}, version = 1, exportSchema = false)
public abstract class FetchTextDB extends RoomDatabase {
    public abstract FetchTextDao fetchTextDao();
}
