/*
 * Room entity that stores a content string under a unique, non-null id primary key.
 */
package com.lanmelia.autozhtoword.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class CollectCartoon {
    @PrimaryKey
    @NonNull
    public String id;
    public String content;
}
