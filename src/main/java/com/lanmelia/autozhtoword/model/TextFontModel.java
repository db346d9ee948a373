/*
 * Describes a font entry by name, url, path, id and a loading flag; name starts with a fixed
 * default label.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;

public class TextFontModel implements Serializable {

    public String name = "系统默认";
    public String url;
    public String path;
    public int id;
    public boolean isLoading;

}
