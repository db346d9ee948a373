/*
 * Immutable entry of an int icon, a title and a url, all fixed by the only constructor because the
 * class has no setters.
 */
package com.lanmelia.autozhtoword.model;

public class TutorialModel {
    private int icon;
    private String title;
    private String url;

    public TutorialModel(int icon, String title, String url) {
        this.icon = icon;
        this.title = title;
        this.url = url;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
