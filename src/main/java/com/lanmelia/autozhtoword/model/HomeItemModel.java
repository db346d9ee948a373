/*
 * Holds one home-screen section: an int type from the TYPE_ constants, a title, a hasMore flag, a
 * top-banner flag and a list of child items, all reached through getters and setters that do no
 * checks.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeItemModel implements Serializable {

    /**
     * The TYPE_ constants run from 0 to 5, but setType accepts any int, so a value outside this
     * range is stored unchanged.
     */
    public static final int TYPE_GRID = 0;//小图

    public static final int TYPE_LONG = 1;

    public static final int TYPE_BANNER = 2;//轮播

    public static final int TYPE_CASE = 3;//故事卡片
    public static final int TYPE_TOOL = 4;
    public static final int TYPE_TITLE = 5;

    private int type;

    public boolean isTopBanner() {
        return isTopBanner;
    }

    public void setTopBanner(boolean topBanner) {
        isTopBanner = topBanner;
    }

    private boolean isTopBanner = false;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private boolean hasMore;

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    private String title;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Starts as an empty list, so getList returns a non-null list until setList replaces it; the
     * returned list is this same field, so changes to it change the section.
     */
    private ArrayList<HomeItemChildModel> list = new ArrayList<>();

    public ArrayList<HomeItemChildModel> getList() {
        return list;
    }

    public void setList(ArrayList<HomeItemChildModel> list) {
        this.list = list;
    }
}
