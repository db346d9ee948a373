/*
 * Nested holder for a video-wallpaper listing: the root wraps a ResBean whose videowp list holds
 * entries with an image string, a name and a video string. The accessors only store and return, so
 * an unset level reads as null.
 */
package com.lanmelia.autozhtoword.model;

import java.util.List;

public class WallpaperDynamicModel {
    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public void setRes(ResBean res) {
        this.res = res;
    }

    public static class ResBean {
        private List<VideowpBean> videowp;

        public List<VideowpBean> getVideowp() {
            return videowp;
        }

        public void setVideowp(List<VideowpBean> videowp) {
            this.videowp = videowp;
        }

        /**
         * Unlike VerticalBean in the image listing, this entry does not implement Serializable, so
         * it cannot be put into a Bundle or Intent as a serialized value.
         */
        public static class VideowpBean {
            private String img;
            private String name;
            private String video;

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getVideo() {
                return video;
            }

            public void setVideo(String video) {
                this.video = video;
            }
        }
    }
}
