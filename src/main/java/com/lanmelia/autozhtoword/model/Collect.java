package com.lanmelia.autozhtoword.model;

/**
 * Plain record with public fields. Every field starts null until assigned.
 */
public class Collect {
    public String content;
    public String type;
    public String platform;
    public String url;
    public String name;
    public String contentName;
    public String contentAuthor;
}
