/*
 * Serializable bag of public fields for one content item: text, type, url, platform, author and
 * names, file path, image links, an id, a list index, and selection and expand flags.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

/**
 * 调用API的数据集合
 */
public class ContentModel implements Serializable {

    public String content;

    public String type;

    public String url;

    public String platform;

    public String contentAuthor;

    public String contentName;

    public String name;

    public String filePath;

    public String authorAvatar;

    public boolean isSelect;

    public int index;

    public boolean isExpand;

    public String imageUrl;

    public String id;

}
