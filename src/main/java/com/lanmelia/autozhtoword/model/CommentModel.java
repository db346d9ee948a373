/*
 * Serializable comment record with author, avatar, time, address, content, like count and boolean
 * markers; its own commentModels list holds further CommentModel entries, so comments nest as a
 * tree.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 评论数据实体
 */

public class CommentModel implements Serializable{

    public String picture;
    public String name;

    public boolean isAuthorPublish;

    public boolean isCommentTop;

    public boolean isMainComment;

    public boolean isAuthorLike;

    public boolean isAuthorComment;

    public boolean isFirstComment;
    public boolean isLastComment;
    public String avatar;
    public String time;
    public String address;
    public String content;

    /**
     * Kept as a String, not a number, so any counting must parse it first.
     */
    public String likeNumber;
    public boolean isLike;
    //来自自己平台的名字
    public String platformName;

    public String toName;

    public ArrayList<CommentModel> commentModels = new ArrayList<>();


}
