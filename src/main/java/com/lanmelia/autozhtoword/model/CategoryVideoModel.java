/*
 * A named group that holds a list of ChildrenDTO entries. The group itself is not Serializable
 * while each ChildrenDTO is, so single entries can pass through Java serialization on their own
 * but the whole group cannot.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryVideoModel {
    private String name;
    /**
     * Starts as an empty ArrayList, so getChildren() on a fresh instance can be iterated without a
     * null check. setChildren replaces the list outright and can also set it to null.
     */
    private List<ChildrenDTO> children = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so adding or removing through the result changes this model.
     */
    public List<ChildrenDTO> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenDTO> children) {
        this.children = children;
    }

    public static class ChildrenDTO implements Serializable {
        private String categoryName;
        private String typeName;
        private String imgUrl;
        private int screenType;
        private String hours;
        private int totalSize;

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public int getScreenType() {
            return screenType;
        }

        public void setScreenType(int screenType) {
            this.screenType = screenType;
        }

        public String getHours() {
            return hours;
        }

        public void setHours(String hours) {
            this.hours = hours;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(int totalSize) {
            this.totalSize = totalSize;
        }
    }
}
