/*
 * Room entity for a saved item; url is the primary key, so every row needs a non-null url unique
 * among rows.
 */
package com.lanmelia.autozhtoword.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Collect {
    public String content;
    public String type;
    public String platform;
    @PrimaryKey
    @NonNull
    public String url;
    public String name;
    public String contentName;
    public String contentAuthor;
}
