/*
 * Room entity that stores a voice file path as its non-null primary key, along with content and
 * create-time strings.
 */
package com.lanmelia.autozhtoword.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Voice {

    @PrimaryKey
    @NonNull
    public String voicePath;
    public String voiceContent;
    public String createTime;


}
