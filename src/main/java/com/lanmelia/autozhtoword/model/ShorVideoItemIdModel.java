/*
 * Neither the outer class nor DataBean has fields. They only nest ChapterListBean, which is
 * referenced as ShorVideoItemIdModel.DataBean.ChapterListBean.
 */
package com.lanmelia.autozhtoword.model;

public class ShorVideoItemIdModel {
    public static class DataBean {
        public static class ChapterListBean {
            private String chapter_name;
            private String item_id;
            /**
             * A boolean that defaults to false, with accessors that keep the underscore spelling
             * as isPay_info and setPay_info. chapter_name and item_id keep their spellings in the
             * same way.
             */
            private boolean pay_info;

            public String getChapter_name() {
                return chapter_name;
            }

            public void setChapter_name(String chapter_name) {
                this.chapter_name = chapter_name;
            }

            public String getItem_id() {
                return item_id;
            }

            public void setItem_id(String item_id) {
                this.item_id = item_id;
            }

            public boolean isPay_info() {
                return pay_info;
            }

            public void setPay_info(boolean pay_info) {
                this.pay_info = pay_info;
            }
        }
    }
}
