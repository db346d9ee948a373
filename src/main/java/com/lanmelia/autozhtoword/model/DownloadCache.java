/*
 * Room entity with the same fields as Download, keyed by path; String fields start empty and size
 * starts at zero.
 */
package com.lanmelia.autozhtoword.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class DownloadCache {

    @PrimaryKey
    @NonNull
    public String path = "";

    public long size;

    public String name = "";

    public String type = "";

    public String content = "";

    public String url = "";

    public String cover = "";

}
