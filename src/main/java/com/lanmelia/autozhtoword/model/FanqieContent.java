/*
 * Holds a list of content item id strings, starting empty rather than null.
 */
package com.lanmelia.autozhtoword.model;

import java.util.ArrayList;
import java.util.List;

public class FanqieContent {

    public List<String> contentItemIds = new ArrayList<>();

}
