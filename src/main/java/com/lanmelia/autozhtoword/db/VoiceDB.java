/*
 * Room database with only the Voice table at version 1; no schema file is exported.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lanmelia.autozhtoword.model.Voice;

@Database(entities = {Voice.class}, version = 1, exportSchema = false)
public abstract class VoiceDB extends RoomDatabase {
    public abstract VoiceDao voiceDao();
}
