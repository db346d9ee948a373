/*
 * Mutable record for one banner entry: an image string, a needVip flag, an integer type, a title
 * and a url, each read and written through its own getter and setter.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the JVM computes one from the class
 * shape. Adding or removing a field makes earlier serialized copies unreadable.
 */
public class BannerModel implements Serializable {
    private String image;
    private boolean needVip;
    private int type;
    private String title;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isNeedVip() {
        return needVip;
    }

    public void setNeedVip(boolean needVip) {
        this.needVip = needVip;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
