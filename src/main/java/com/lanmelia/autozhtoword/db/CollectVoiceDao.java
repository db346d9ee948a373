/*
 * Room access to CollectVoice rows: list all, insert with overwrite on a key conflict, and delete
 * a given row.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lanmelia.autozhtoword.model.CollectVoice;

import java.util.List;

@Dao
public interface CollectVoiceDao {
    @Query("SELECT * FROM CollectVoice")
    List<CollectVoice> queryCollectVoices();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCollectVoice(CollectVoice collectVoice);

    /**
     * The row is matched by its primary key, so the passed object only needs that key set.
     */
    @Delete
    void deleteCollectVoice(CollectVoice collectVoice);
}
