/*
 * Pairs an int color with an isSelect flag that starts false.
 */
package com.lanmelia.autozhtoword.model;

/**
 * 水印颜色
 */

public class ColorModel {

    public boolean isSelect = false;
    public int color;

}
