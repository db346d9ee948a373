/*
 * Flat holder of a group name beside one track's name and url, while BackMusicModel nests its
 * tracks under a group.
 */
package com.lanmelia.autozhtoword.model;

public class BackMusicOriginModel {
    private String groupName;
    private String name;
    private String url;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
