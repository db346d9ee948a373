package com.lanmelia.autozhtoword.model;

/**
 * String fields start empty rather than null, and size starts at 0.
 */
public class Download {

    public String path = "";

    public long size;

    public String name = "";

    public String type = "";

    public String content = "";

    public String url = "";

    public String cover = "";

}
