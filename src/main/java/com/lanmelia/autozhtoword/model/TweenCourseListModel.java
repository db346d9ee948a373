/*
 * A titled section that holds TweenCourseModel entries in a list. The list starts empty and is
 * returned by reference, so callers can add entries to it directly.
 */
package com.lanmelia.autozhtoword.model;

import java.util.ArrayList;
import java.util.List;

public class TweenCourseListModel {
    private String title;
    private List<TweenCourseModel> contents = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TweenCourseModel> getContents() {
        return contents;
    }

    public void setContents(List<TweenCourseModel> contents) {
        this.contents = contents;
    }
}
