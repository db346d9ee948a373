/*
 * Room access that saves a Voice, overwriting on a key conflict, and lists every stored row.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lanmelia.autozhtoword.model.Voice;

import java.util.List;

@Dao
public interface VoiceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertVoice(Voice voice);

    @Query("SELECT * FROM Voice")
    List<Voice> queryVoices();
}
