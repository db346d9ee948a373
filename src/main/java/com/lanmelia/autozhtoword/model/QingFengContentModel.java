/*
 * Paged list payload: the top object holds a DataBean, which holds a rows list of RowsBean entries
 * and a separate integer total. Each RowsBean is a flat set of two ints and seven strings, all
 * stored without checks.
 */
package com.lanmelia.autozhtoword.model;

import java.util.List;

public class QingFengContentModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Starts null, so code that reads getData().getRows() must check both data and rows for
         * null.
         */
        private List<RowsBean> rows;
        /**
         * total is stored independently of rows, and nothing here keeps it equal to rows.size(). A
         * DataBean may hold 20 rows with total 45, or total 0 while rows is still null.
         */
        private int total;

        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public static class RowsBean {
            private int id;
            /**
             * platform_id and id are separate ints, both 0 until set. A fresh row therefore cannot
             * be told apart from one explicitly given 0.
             */
            private int platform_id;
            private String bid;
            private String bookurl;
            private String bookname;
            private String bookauther;
            /**
             * Kept as the raw string it was set with; the class never parses or validates it.
             */
            private String bookupdatetimestr;
            private String cover;
            private String tag;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getPlatform_id() {
                return platform_id;
            }

            public void setPlatform_id(int platform_id) {
                this.platform_id = platform_id;
            }

            public String getBid() {
                return bid;
            }

            public void setBid(String bid) {
                this.bid = bid;
            }

            public String getBookurl() {
                return bookurl;
            }

            public void setBookurl(String bookurl) {
                this.bookurl = bookurl;
            }

            public String getBookname() {
                return bookname;
            }

            public void setBookname(String bookname) {
                this.bookname = bookname;
            }

            public String getBookauther() {
                return bookauther;
            }

            public void setBookauther(String bookauther) {
                this.bookauther = bookauther;
            }

            public String getBookupdatetimestr() {
                return bookupdatetimestr;
            }

            public void setBookupdatetimestr(String bookupdatetimestr) {
                this.bookupdatetimestr = bookupdatetimestr;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }
        }
    }
}
