/*
 * Room entity for a downloaded item keyed by its path; every String field starts as an empty
 * string and size starts at zero.
 */
package com.lanmelia.autozhtoword.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Download {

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
