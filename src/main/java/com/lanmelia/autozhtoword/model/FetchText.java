package com.lanmelia.autozhtoword.model;

/**
 * Pairs a path with its content. Both fields start null.
 */
public class FetchText {

    public String path;

    public String content;

}
