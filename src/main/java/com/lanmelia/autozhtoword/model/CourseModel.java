/*
 * Page payload that joins a list of BannerModel entries with a list of TweenCourseListModel
 * sections. Both lists start empty rather than null, and their getters return the stored lists
 * themselves.
 */
package com.lanmelia.autozhtoword.model;

import java.util.ArrayList;
import java.util.List;

public class CourseModel {
    private List<BannerModel> banners = new ArrayList<>();
    private List<TweenCourseListModel> courses = new ArrayList<>();

    public List<BannerModel> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerModel> banners) {
        this.banners = banners;
    }

    public List<TweenCourseListModel> getCourses() {
        return courses;
    }

    public void setCourses(List<TweenCourseListModel> courses) {
        this.courses = courses;
    }
}
