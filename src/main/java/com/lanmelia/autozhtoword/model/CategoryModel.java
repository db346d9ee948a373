/*
 * Serializable tree node: a name and platform plus a list of child CategoryModel nodes, empty
 * rather than null by default.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryModel implements Serializable {
    public List<CategoryModel> list = new ArrayList<>();
    public String name;
    public String platform;
}
