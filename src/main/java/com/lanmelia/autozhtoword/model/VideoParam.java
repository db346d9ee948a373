/*
 * Serializable set of six video_-prefixed strings describing one video. Each getter and setter
 * repeats the underscore name, for example getVideo_id and setVideo_id.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

/**
 * Only String fields are declared, so serialization needs nothing else to be Serializable. With no
 * serialVersionUID, adding or renaming a field changes the computed id, and earlier serialized
 * copies then fail to load.
 */
public class VideoParam implements Serializable {
    private String video_id;
    private String video_name;
    private String video_author;
    private String video_content;
    private String video_cover;
    private String video_tag;

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getVideo_author() {
        return video_author;
    }

    public void setVideo_author(String video_author) {
        this.video_author = video_author;
    }

    public String getVideo_content() {
        return video_content;
    }

    public void setVideo_content(String video_content) {
        this.video_content = video_content;
    }

    public String getVideo_cover() {
        return video_cover;
    }

    public void setVideo_cover(String video_cover) {
        this.video_cover = video_cover;
    }

    public String getVideo_tag() {
        return video_tag;
    }

    public void setVideo_tag(String video_tag) {
        this.video_tag = video_tag;
    }
}
