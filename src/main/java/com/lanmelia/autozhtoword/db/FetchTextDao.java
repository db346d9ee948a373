/*
 * Read-only Room access listing all FetchText rows; an empty table gives an empty list.
 */
package com.lanmelia.autozhtoword.db;

import androidx.room.Dao;
import androidx.room.Query;

import com.lanmelia.autozhtoword.model.FetchText;

import java.util.List;

@Dao
public interface FetchTextDao {
    @Query("SELECT * FROM FetchText")
    List<FetchText> queryFetchTexts();
}
