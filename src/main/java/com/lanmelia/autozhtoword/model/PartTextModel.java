/*
 * Groups a type number with a list of PartTextBean entries, each holding one piece of text and its
 * display settings as ints. The bean keeps colors, size, line count, style, font and mark settings
 * behind plain getters and setters. The outer model's list starts empty and getList hands out that
 * same list, so callers add and remove beans on the shared list.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PartTextModel implements Serializable {

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int type;

    /**
     * Static nested bean, so it can be created and serialized without an outer PartTextModel
     * instance.
     */
    public static class PartTextBean implements Serializable {


        /**
         * Starts as an empty string, so getContent does not return null unless setContent(null) is
         * called.
         */
        private String content = "";
        //标记框的类型
        private int textBlurMarkStyle;
        //标记框的大小
        private int textBlurMarkSize;
        //文字背景色
        private int textBgColor;
        //文字颜色
        private int textColor;
        //文字大小
        private int textSize;
        //文字行数
        private int textLine;
        //文字样式
        private int textStyle;
        //文字字体
        private int textFont;


        /**
         * The value set here stays in the field only: getTextBlurMarkStyle ignores it and always
         * returns 1, so setting 0 or 2 changes nothing that is read through the getter.
         */
        public void setTextBlurMarkStyle(int textBlurMarkStyle) {
            this.textBlurMarkStyle = textBlurMarkStyle;
        }

        //标记框类型固定为 1
        public int getTextBlurMarkStyle() {
            return 1;
        }

        public int getTextBlurMarkSize() {
            return textBlurMarkSize;
        }

        public void setTextBlurMarkSize(int textBlurMarkSize) {
            this.textBlurMarkSize = textBlurMarkSize;
        }

        public int getTextSize() {
            return textSize;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public int getTextLine() {
            return textLine;
        }

        public void setTextLine(int textLine) {
            this.textLine = textLine;
        }

        public int getTextStyle() {
            return textStyle;
        }

        public void setTextStyle(int textStyle) {
            this.textStyle = textStyle;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public int getTextFont() {
            return textFont;
        }

        public void setTextFont(int textFont) {
            this.textFont = textFont;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getTextBgColor() {
            return textBgColor;
        }

        public void setTextBgColor(int textBgColor) {
            this.textBgColor = textBgColor;
        }

    }

    /**
     * Empty at construction; getList returns this same list object.
     */
    private ArrayList<PartTextBean> list = new ArrayList<>();

    public ArrayList<PartTextBean> getList() {
        return list;
    }

    public void setList(ArrayList<PartTextBean> list) {
        this.list = list;
    }

}
