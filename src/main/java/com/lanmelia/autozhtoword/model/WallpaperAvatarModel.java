/*
 * Holder nested four levels deep: the top object has a ResBean, its avatar list holds AvatarBean
 * entries, and each AvatarBean has a thumb string and a UserBean with a name. None of these
 * classes is Serializable.
 */
package com.lanmelia.autozhtoword.model;

import java.util.List;

public class WallpaperAvatarModel {
    /**
     * res, avatar and user all start null, so reading a name through
     * getRes().getAvatar().get(i).getUser().getName() must check each step for null.
     */
    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public void setRes(ResBean res) {
        this.res = res;
    }

    public static class ResBean {
        private List<AvatarBean> avatar;

        public List<AvatarBean> getAvatar() {
            return avatar;
        }

        public void setAvatar(List<AvatarBean> avatar) {
            this.avatar = avatar;
        }

        public static class AvatarBean {
            private String thumb;
            private UserBean user;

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

            public static class UserBean {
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
