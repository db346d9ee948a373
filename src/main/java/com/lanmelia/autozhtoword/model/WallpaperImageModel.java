/*
 * Nested holder for a vertical-image listing: root, then ResBean, then a list of VerticalBean,
 * each with a full image string, a thumb string and a nested UserBean carrying a name. The
 * accessors do no checking, so res, vertical and user can each be null and must be tested by the
 * reader.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.List;

public class WallpaperImageModel {
    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public void setRes(ResBean res) {
        this.res = res;
    }

    public static class ResBean {
        private List<VerticalBean> vertical;

        public List<VerticalBean> getVertical() {
            return vertical;
        }

        public void setVertical(List<VerticalBean> vertical) {
            this.vertical = vertical;
        }

        /**
         * Only the entry and its UserBean are Serializable, not ResBean or the root, so a single
         * entry can travel in a Bundle or Intent as a serialized value but the wrapper cannot.
         */
        public static class VerticalBean implements Serializable {
            private String img;
            private String thumb;
            private UserBean user;

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public UserBean getUser() {
                return user;
            }

            public void setUser(UserBean user) {
                this.user = user;
            }

            /**
             * This must stay Serializable as well: serializing a VerticalBean whose user is
             * non-null throws NotSerializableException otherwise.
             */
            public static class UserBean implements Serializable {
                private String name;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }
    }
}
