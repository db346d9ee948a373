/*
 * Neither ShortVideoModel nor DataBean holds fields; they nest BookListBean. Each BookListBean is
 * one book record: string id, name, abstract and thumbnail url, an int genre, a double score, and
 * a list of CategoriesBean that each carry only a category_name.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.List;

public class ShortVideoModel {
    public static class DataBean {
        /**
         * BookListBean and CategoriesBean both implement Serializable. A book and its categories
         * list can therefore go through Java serialization, provided the List stored is itself a
         * serializable implementation.
         */
        public static class BookListBean implements Serializable {
            private String book_id;
            private String book_name;
            private String book_abstract;
            private String thumb_url;
            /**
             * genre is an int here, while CommonCategoryModel stores its genre as a String, so
             * moving a value between the two needs explicit conversion.
             */
            private int genre;
            private double score;
            /**
             * Null until setCategories is called, with no empty default.
             */
            private List<CategoriesBean> categories;

            public String getBook_id() {
                return book_id;
            }

            public void setBook_id(String book_id) {
                this.book_id = book_id;
            }

            public String getBook_name() {
                return book_name;
            }

            public void setBook_name(String book_name) {
                this.book_name = book_name;
            }

            public String getBook_abstract() {
                return book_abstract;
            }

            public void setBook_abstract(String book_abstract) {
                this.book_abstract = book_abstract;
            }

            public String getThumb_url() {
                return thumb_url;
            }

            public void setThumb_url(String thumb_url) {
                this.thumb_url = thumb_url;
            }

            public int getGenre() {
                return genre;
            }

            public void setGenre(int genre) {
                this.genre = genre;
            }

            public double getScore() {
                return score;
            }

            public void setScore(double score) {
                this.score = score;
            }

            public List<CategoriesBean> getCategories() {
                return categories;
            }

            public void setCategories(List<CategoriesBean> categories) {
                this.categories = categories;
            }

            public static class CategoriesBean implements Serializable {
                private String category_name;

                public String getCategory_name() {
                    return category_name;
                }

                public void setCategory_name(String category_name) {
                    this.category_name = category_name;
                }
            }
        }
    }
}
