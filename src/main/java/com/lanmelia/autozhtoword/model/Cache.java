/*
 * Mutable record of a path, type and url, each starting as an empty string rather than null.
 */
package com.lanmelia.autozhtoword.model;

public class Cache {

    public String path ="";

    public String type = "";

    public String url = "";

}
