/*
 * Describes a video by url, cover, screen type, original url and a local flag, through getters and
 * setters that store values unchanged.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

public class VideoModel implements Serializable {

    private String url;

    private String cover;

    private String screenType;

    private String originUrl;

    /**
     * Defaults to false; url and originUrl are separate fields, so marking an item local changes
     * neither url.
     */
    private boolean isLocal;

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
