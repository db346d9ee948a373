/*
 * Nested holder for a category listing. The root wraps a ResBean, which holds a list of
 * CategoryBean entries. Each entry has two separate id fields, a name and two image strings. Every
 * member only stores or returns its field with no checks, so res, category and any entry field
 * stay null until set, and callers must test each level before reading the next.
 */
package com.lanmelia.autozhtoword.model;

import java.util.List;

public class WallpaperCategoryModel {
    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public void setRes(ResBean res) {
        this.res = res;
    }

    public static class ResBean {
        private List<CategoryBean> category;

        public List<CategoryBean> getCategory() {
            return category;
        }

        public void setCategory(List<CategoryBean> category) {
            this.category = category;
        }

        /**
         * id and _id are independent fields with their own accessors. Nothing copies one into the
         * other, so setting one leaves the other as it was.
         */
        public static class CategoryBean {
            private String id;
            private String _id;
            private String name;
            private String cover;
            private String img;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }
        }
    }
}
