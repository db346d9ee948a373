/*
 * Serializable set of five category strings, each null until its setter runs and stored without
 * checks.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

public class CommonCategoryModel implements Serializable {
    private String categoryName;
    private String genre;
    /**
     * sort_key is the only snake_case name here, and its accessors repeat it exactly as
     * getSort_key and setSort_key. A rename must change the field and both accessors together.
     */
    private String sort_key;
    private String category;
    private String gender;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getSort_key() {
        return sort_key;
    }

    public void setSort_key(String sort_key) {
        this.sort_key = sort_key;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
