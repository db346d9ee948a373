/*
 * Flat record of ten String fields, each null until set and each with its own getter and setter.
 * No field is derived from another.
 */
package com.lanmelia.autozhtoword.model;

public class MusicModel {
    private String id;
    private String name;
    private String singer;
    private String album;
    private String cover;
    /**
     * url, file and path are three separate strings. Nothing here derives one from another or
     * keeps them in step, so each must be set on its own.
     */
    private String url;
    private String ext;
    private String file;
    private String path;
    /**
     * size is a String, so sorting or arithmetic on it needs parsing first. The class never parses
     * it or checks its format.
     */
    private String size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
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

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
