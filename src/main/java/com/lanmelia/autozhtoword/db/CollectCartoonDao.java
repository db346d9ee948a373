/*
 * Read-only Room access that returns every stored CollectCartoon row, or an empty list when the
 * table is empty.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Dao;
import androidx.room.Query;

import com.lanmelia.autozhtoword.model.CollectCartoon;

import java.util.List;

@Dao
public interface CollectCartoonDao {
    @Query("SELECT * FROM CollectCartoon")
    List<CollectCartoon> queryCollectCartoons();
}
