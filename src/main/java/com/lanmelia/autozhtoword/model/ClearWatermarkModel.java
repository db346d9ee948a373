/*
 * Holds a status string plus a DataBean payload with a url, a cover, a title and a list of image
 * strings. A separate TypeBean describes one item by an integer type, a url, content, a check flag
 * and two cover fields. Nothing in this class links TypeBean to DataBean; both are standalone
 * nested types.
 */
package com.lanmelia.autozhtoword.model;

import java.util.List;

public class ClearWatermarkModel {
    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String url;
        private String cover;
        private String title;
        /**
         * Null until setImages is called. There is no empty default here, unlike the children list
         * in CategoryVideoModel.
         */
        private List<String> images;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }
    }

    public static class TypeBean {
        private int type;
        private String url;
        private String content;
        private boolean check;
        /**
         * TypeBean keeps two distinct cover fields: this String cover and the boolean isCover.
         */
        private String cover;
        private boolean isCover;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public boolean isCover() {
            return isCover;
        }

        /**
         * Overloads setCover(String) above, and Java picks the method by argument type.
         * setCover(true) writes the boolean read by isCover(), while setCover with a String
         * argument writes the value read by getCover().
         */
        public void setCover(boolean cover) {
            isCover = cover;
        }
    }
}
