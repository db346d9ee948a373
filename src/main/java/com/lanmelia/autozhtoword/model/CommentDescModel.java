/*
 * Serializable parent record for comments: a title, a comment count kept as a String, a dark-style
 * flag, and a CommentModel list that starts empty.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 评论父级实体
 */

public class CommentDescModel implements Serializable{
    public String titleContent;
    public String commentNumber;
    public ArrayList<CommentModel> commentModels = new ArrayList<>();
    public boolean isDarkStyle;
}
