/*
 * Immutable entry that pairs an integer type and icon with a title and an other flag. The values
 * are fixed at construction because the class has no setters.
 */
package com.lanmelia.autozhtoword.model;

public class BottomSettingModel {
    private int type;
    private int icon;
    private String title;
    private boolean other;

    /**
     * Delegates to the four-argument constructor with other set to false.
     */
    public BottomSettingModel(int type, int icon, String title) {
        this(type, icon, title, false);
    }

    public BottomSettingModel(int type, int icon, String title, boolean other) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.other = other;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOther() {
        return other;
    }
}
