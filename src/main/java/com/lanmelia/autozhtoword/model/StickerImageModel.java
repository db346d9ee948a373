/*
 * Describes one sticker image that can be given by an int resourceId, a Drawable, a path or a url,
 * plus an album flag.
 */
package com.lanmelia.autozhtoword.model;

import android.graphics.drawable.Drawable;

public class StickerImageModel {
    /**
     * resourceId and drawable have getters but no setter or constructor here, so an instance built
     * with new keeps them at 0 and null.
     */
    private int resourceId;
    private Drawable drawable;
    private String imagePath;
    private String imageUrl;
    private boolean album;

    public int getResourceId() {
        return resourceId;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isAlbum() {
        return album;
    }

    public void setAlbum(boolean album) {
        this.album = album;
    }
}
