/*
 * Room entity mapping a unique non-null path key to a content string.
 */
package com.lanmelia.autozhtoword.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class FetchText {

    @PrimaryKey
    @NonNull
    public String path;

    public String content;

}
