/*
 * Public-field holder for a URL, an item id, a content tab number and a chapter name, plus a
 * nested list of further NovalModel entries.
 */
package com.lanmelia.autozhtoword.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NovalModel implements Serializable {


    public String url;
    public String itemId;
    public int content_tab;
    public String chapter_name;

    /**
     * Starts empty, so it is non-null until it is reassigned.
     */
    public List<NovalModel> novalModels = new ArrayList<>();
}
