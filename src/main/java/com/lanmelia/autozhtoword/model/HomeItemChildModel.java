/*
 * Serializable model for one list item, with int type constants 1 through 12 naming the kinds of
 * item. Six constructors fill different subsets of fields: a video form (cover, video url, default
 * video url, type), two jump-link forms (jump url, icon url, title, with or without a content
 * Intent), two icon forms (icon, title, description, flag, background, intents, with or without a
 * permission tip) and a no-argument form. Fields a constructor skips keep Java defaults, null, 0
 * or false, until a setter fills them.
 */
package com.lanmelia.autozhtoword.model;

import android.content.Intent;

import java.io.Serializable;

public class HomeItemChildModel implements Serializable {

    /**
     * 混剪视频
     */
    public static final int TYPE_MIXTURE_VIDEO = 1;
    /**
     * 混剪视频2
     */
    public static final int TYPE_MIXTURE_VIDEO_AGAIN = 2;
    /**
     * 聊天视频
     */
    public static final int TYPE_CHAT_VIDEO = 3;
    /**
     * 聊天语音
     */
    public static final int TYPE_CHAT_VOICE = 4;
    /**
     * 聊天转图片
     */
    public static final int TYPE_CHAT_PICTURE = 5;

    /**
     * 动态营销
     */
    public static final int TYPE_MARKET = 6;

    /**
     * 直播
     */
    public static final int TYPE_LIVE = 7;

    /**
     * 图片转视频
     */
    public static final int TYPE_PICTURE = 8;

    /**
     * 滚动视频
     */
    public static final int TYPE_SCROLL = 9;

    /**
     * 评论视频
     */
    public static final int TYPE_COMMENT = 10;

    /**
     * 校园回答
     */
    public static final int TYPE_ANSWER = 11;

    /**
     * 滚动长图
     */
    public static final int TYPE_SCROLL_LONG_PICTURE = 12;

    /**
     * Set only by the four-argument video constructor or its setter; the other constructors leave
     * it null.
     */
    private String videoDefaultUrl;

    private String videoUrl;

    /**
     * Holds one of the TYPE_ constants when built by the video constructor; otherwise it is 0,
     * which matches none of them.
     */
    private int type;

    private String coverUrl;

    //图标
    private int icon;

    //标题
    private String title;

    //描述
    private String desc;

    //标志
    private String flag;

    //背景
    private int background;

    //权限提示
    private String permissionTip;

    /**
     * Filled by the four-argument jump-link constructor and by both icon constructors; null from
     * the others.
     */
    private Intent contentIntent;

    /**
     * Only the two icon constructors set it; null otherwise.
     */
    private Intent flagIntent;

    //是否更多
    private boolean isMore;

    //图标url地址
    private String iconUrl;

    private String jumpUrl;

    /**
     * Video form; parameters arrive cover first while assignments start with the default url, an
     * order that has no effect on the result.
     */
    public HomeItemChildModel(String pCoverUrl, String pVideoUrl, String pVideoDefaultUrl, int pType) {
        videoDefaultUrl = pVideoDefaultUrl;
        coverUrl = pCoverUrl;
        videoUrl = pVideoUrl;
        type = pType;
    }

    /**
     * Same as the three-argument form plus a content Intent; icon, desc, type and the video fields
     * stay at their defaults.
     */
    public HomeItemChildModel(String pJumpUrl, String pIconUrl, String pTitle, Intent pContentIntent) {
        jumpUrl = pJumpUrl;
        iconUrl = pIconUrl;
        title = pTitle;
        contentIntent = pContentIntent;
    }

    /**
     * Jump-link form without an Intent, so contentIntent stays null.
     */
    public HomeItemChildModel(String jumpUrl, String iconUrl, String title) {
        this.jumpUrl = jumpUrl;
        this.iconUrl = iconUrl;
        this.title = title;
    }

    /**
     * No constructor sets isMore, so it is false until setMore(true) is called.
     */
    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    /**
     * The String iconUrl and the int icon are separate fields: jump-link constructors fill
     * iconUrl, icon constructors fill icon.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getVideoDefaultUrl() {
        return videoDefaultUrl;
    }

    public void setVideoDefaultUrl(String videoDefaultUrl) {
        this.videoDefaultUrl = videoDefaultUrl;
    }

    /**
     * Returns 0 for items not built by the video constructor unless setType was called.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Icon form with a permission tip; the int icon and background values are stored unchecked.
     */
    public HomeItemChildModel(int pIcon, String pTitle, String pDesc, String pFlag, int pBackground, String pPermissionTip, Intent pContentIntent, Intent pFlagIntent) {
        icon = pIcon;
        title = pTitle;
        desc = pDesc;
        flag = pFlag;
        background = pBackground;
        permissionTip = pPermissionTip;
        contentIntent = pContentIntent;
        flagIntent = pFlagIntent;
    }

    /**
     * Same as the eight-argument form but without the tip, so permissionTip stays null.
     */
    public HomeItemChildModel(int pIcon, String pTitle, String pDesc, String pFlag, int pBackground, Intent pContentIntent, Intent pFlagIntent) {
        icon = pIcon;
        title = pTitle;
        desc = pDesc;
        flag = pFlag;
        background = pBackground;
        contentIntent = pContentIntent;
        flagIntent = pFlagIntent;
    }


    /**
     * Leaves every field at its Java default; callers fill it through setters.
     */
    public HomeItemChildModel() {
    }

    /**
     * Null unless the eight-argument constructor or setPermissionTip supplied it.
     */
    public String getPermissionTip() {
        return permissionTip;
    }

    public void setPermissionTip(String permissionTip) {
        this.permissionTip = permissionTip;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public Intent getContentIntent() {
        return contentIntent;
    }

    public void setContentIntent(Intent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public Intent getFlagIntent() {
        return flagIntent;
    }

    public void setFlagIntent(Intent flagIntent) {
        this.flagIntent = flagIntent;
    }
}
