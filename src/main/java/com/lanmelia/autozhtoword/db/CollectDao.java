/*
 * Room access to Collect rows: list all, look one up by url, insert or overwrite, and delete.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lanmelia.autozhtoword.model.Collect;

import java.util.List;

@Dao
public interface CollectDao {
    @Query("SELECT * FROM Collect")
    List<Collect> queryCollects();

    /**
     * LIMIT 1 returns the first matching row, or null when no row has this url.
     */
    @Query("SELECT * FROM Collect WHERE url = :url LIMIT 1")
    Collect findByUrl(String url);

    /**
     * On a conflicting key, REPLACE removes the old row before inserting, so saving the same item
     * twice leaves one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCollect(Collect collect);

    /**
     * Room matches the row to delete by the entity's primary key; a missing row deletes nothing.
     */
    @Delete
    void deleteCollect(Collect collect);
}
