/*
 * Holds four strings from one login result, each null until its setter runs and stored without
 * checks.
 */
package com.lanmelia.autozhtoword.model;

public class QQLoginModel {
    private String openId;
    private String nickname;
    /**
     * The underscore in figureurl_qq carries into getFigureurl_qq and setFigureurl_qq, so all
     * three must be renamed together.
     */
    private String figureurl_qq;
    private String unionid;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFigureurl_qq() {
        return figureurl_qq;
    }

    public void setFigureurl_qq(String figureurl_qq) {
        this.figureurl_qq = figureurl_qq;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
