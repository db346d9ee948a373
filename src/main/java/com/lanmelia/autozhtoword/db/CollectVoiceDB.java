/*
 * Room database with only the CollectVoice table at version 1; no schema file is exported.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lanmelia.autozhtoword.model.CollectVoice;

@Database(entities = {CollectVoice.class}, version = 1, exportSchema = false)
public abstract class CollectVoiceDB extends RoomDatabase {
    public abstract CollectVoiceDao collectVoiceDao();
}
