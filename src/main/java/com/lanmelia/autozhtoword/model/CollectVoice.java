package com.lanmelia.autozhtoword.model;

public class CollectVoice {
    public String id;
    public String name;
    public String content;
    public String avatar;
    public String url;
    /**
     * Starts true, so a new instance counts as collected until cleared.
     */
    public boolean isCollect = true;
}
