package com.lanmelia.autozhtoword.model;

/**
 * Public fields with no defaults, so id and content start null.
 */
public class CollectVideo {
    public String id;
    public String content;
}
