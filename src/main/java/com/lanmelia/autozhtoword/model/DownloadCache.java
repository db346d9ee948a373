package com.lanmelia.autozhtoword.model;

/**
 * Same fields and empty-string defaults as Download, kept as a separate type.
 */
public class DownloadCache {

    public String path = "";

    public long size;

    public String name = "";

    public String type = "";

    public String content = "";

    public String url = "";

    public String cover = "";

}
