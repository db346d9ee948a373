/*
 * One image entry: a path string plus two independent boolean flags, selected and album, both
 * false until set. Nothing here keeps the two flags consistent with each other.
 */
package com.lanmelia.autozhtoword.model;

public class ImageModel {
    private String path;
    private boolean selected;
    private boolean album;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAlbum() {
        return album;
    }

    public void setAlbum(boolean album) {
        this.album = album;
    }
}
