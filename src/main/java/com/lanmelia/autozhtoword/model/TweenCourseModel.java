/*
 * Four strings for one course entry, each null until set and stored without checks.
 */
package com.lanmelia.autozhtoword.model;

public class TweenCourseModel {
    private String img;
    private String name;
    /**
     * play_size is a String, so it is handled as text; the class does no numeric parsing.
     */
    private String play_size;
    private String video_url;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlay_size() {
        return play_size;
    }

    public void setPlay_size(String play_size) {
        this.play_size = play_size;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
