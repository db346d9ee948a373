/*
 * Event that carries a single content string, set in the constructor.
 */
package com.lanmelia.autozhtoword.model;

/**
 * 广播
 */

public class ContentEvent {

    public String content;

    public ContentEvent(String pContent) {
        this.content = pContent;
    }
}
