/*
 * Serializable value object for one chat entry: an int type, a content string and an int
 * leftRoleType, stored and returned unchecked; both ints read 0 until set.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

public class WechatContentModel implements Serializable {
    private int type;
    private String content;
    private int leftRoleType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLeftRoleType() {
        return leftRoleType;
    }

    public void setLeftRoleType(int leftRoleType) {
        this.leftRoleType = leftRoleType;
    }
}
