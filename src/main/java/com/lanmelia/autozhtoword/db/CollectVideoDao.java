/*
 * Room access to CollectVideo rows, keyed for lookup and deletion by the id column.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lanmelia.autozhtoword.model.CollectVideo;

import java.util.List;

@Dao
public interface CollectVideoDao {
    @Query("SELECT * FROM CollectVideo")
    List<CollectVideo> queryCollectVideos();

    /**
     * The query filters on the id column; it returns null when nothing matches, and the first row
     * otherwise.
     */
    @Query("SELECT * FROM CollectVideo WHERE id = :id LIMIT 1")
    CollectVideo findCollectVideoByBookId(String id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCollectVideo(CollectVideo collectVideo);

    /**
     * Removes every row with this id; an unknown id changes nothing.
     */
    @Query("DELETE FROM CollectVideo WHERE id = :id")
    void deleteCollectVideoByBookId(String id);
}
