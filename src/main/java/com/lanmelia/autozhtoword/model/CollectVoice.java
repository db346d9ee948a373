/*
 * Room entity keyed by a unique non-null id, holding name, content, avatar and url strings plus a
 * flag.
 */
package com.lanmelia.autozhtoword.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class CollectVoice {
    @PrimaryKey
    @NonNull
    public String id;
    public String name;
    public String content;
    public String avatar;
    public String url;
    /**
     * True for every new instance unless changed.
     */
    public boolean isCollect = true;
}
